/*
 * Shows the basic-information panel of one pet's file and handles its taps: collecting, liking,
 * disliking, sharing, showing a QR code, reporting, and opening the owner's or parents' files.
 * Most fields carry annotations that pair a view or value with a key path in the pet data, plus
 * label, format and empty-text options. jsonOnMap then sets the visibility and texts those
 * annotations do not cover. onWidgetClick sends network requests whose results go to four inner
 * callbacks. Those callbacks update the shared petCollected flag and the counter fields and views,
 * and the collect button reads that flag on its next tap to choose between collecting and
 * removing.
 */
package com.fenvivex.segment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Location;
import com.fenvivex.datamodel.PetPurpose;
import com.fenvivex.datamodel.User;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.dialog.QRCodeDialog;
import com.fenvivex.dialog.ShareDialog;
import com.fenvivex.dialog.callback.ShareDialogCallBack;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PetRecommendationWhite;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.QrUtils;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.TagCloudLayout;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.zxing.QRCodeEncoder;

public class PetFileDetailBasicInfoSegment extends BaseSegment
{
    

    /**
     * Handles the result of a collect request. On success it flips the segment into the collected
     * state, and on failure it leaves every field and view as it was.
     */
    private class CollectCommonNetworkCallback extends DefaultObjectTaskCallback
    {

        /**
         * Cancel, cache, pre-execute and progress events are ignored; only the server result
         * changes anything.
         */
        @Override
        public void onCancelTask()
        {
        }

        @Override
        public void onPostResultFormServer(NetworkResult result)
        {
            // The success branch updates the local state without reloading the pet, so the icon,
            // the counter and petCollected must all change together. If they drift apart, the next
            // tap on the collect button sends the wrong request.
            if (result.isSuccess())
            {
                getBaseSegmentActivity().showToast("\u6536\u85CF\u6210\u529F");
                topCollectImageView.setImageResource(R.drawable.pet_file_detail_top_collected_selector);
                TextView textView = topCollectedCountTextView;
                // The pre-increment stores the new count and shows it in one step; a count of 4
                // becomes 5 in both petCollectCount and the top counter.
                StringBuilder countBuilder = new StringBuilder(String.valueOf(++petCollectCount));
                textView.setText(countBuilder.toString());
                petCollected = true;
                // callback is used without a null check, so the constructor must receive a
                // non-null callback. The owner is told only after this segment has updated its own
                // views.
                callback.onCollectSuccess();
            } else
            {
                // On failure the server's detail text is shown in a titled dialog.
                getBaseSegmentActivity().showTitleTipsDialog("\u51FA\u9519\u4E86", result.getDetail());
            }
        }

        @Override
        public void onPostResultFromCache(NetworkResult result)
        {
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public void onProgressUpdate(ProgressStep progress)
        {
        }

        private CollectCommonNetworkCallback()
        {
        }

    }

    /**
     * Lets the owner of this segment react after a collect or an uncollect succeeds. Each method
     * is called only from the matching network callback's success branch.
     */
    public static interface CollectProcessSuccessCallback
    {

        public abstract void onCollectSuccess();

        public abstract void onDeleteCollectSuccess();
    }

    /**
     * Mirror of CollectCommonNetworkCallback for removing a collection. It resets the icon, lowers
     * the count and clears petCollected.
     */
    private class DeleteCollectCommonNetworkCallback extends DefaultObjectTaskCallback
    {

        @Override
        public void onCancelTask()
        {
        }

        @Override
        public void onPostResultFormServer(NetworkResult result)
        {
            if (result.isSuccess())
            {
                getBaseSegmentActivity().showToast("\u53D6\u6D88\u6536\u85CF\u6210\u529F");
                topCollectImageView.setImageResource(R.drawable.pet_file_detail_top_uncollected_selector);
                TextView textView = topCollectedCountTextView;
                // The pre-decrement lowers the stored count before it is shown; 5 becomes 4.
                StringBuilder countBuilder = new StringBuilder(String.valueOf(--petCollectCount));
                textView.setText(countBuilder.toString());
                petCollected = false;
                callback.onDeleteCollectSuccess();
            } else
            {
                getBaseSegmentActivity().showTitleTipsDialog("\u51FA\u9519\u4E86", result.getDetail());
            }
        }

        @Override
        public void onPostResultFromCache(NetworkResult result)
        {
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public void onProgressUpdate(ProgressStep progress)
        {
        }

        private DeleteCollectCommonNetworkCallback()
        {
        }

    }

    /**
     * Holder for one tag in the label cloud, named as target in the ViewBinding annotation on
     * tagTextLayout.
     */
    private class LabelViewHolder
    {
        @ViewMapClickable
        @Named(name="")
        private TextView labelTextView;

        private LabelViewHolder()
        {
        }

    }

    /**
     * Handles a like result. It swaps in the already-liked icon and shows one more than the mapped
     * likeCount.
     */
    private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback
    {

        @Override
        public void onCancelTask()
        {
        }

        @Override
        public void onPostResultFormServer(NetworkResult result)
        {
            if (result.isSuccess())
            {
                getBaseSegmentActivity().showToast("\u70B9\u8D5E\u6210\u529F");
                likeImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(com.fenvivex.R.drawable.icon_complaint_like_already));
                // The text is likeCount + 1 computed on the spot. With likeCount 7 the view shows
                // 8, while the likeCount field keeps 7.
                likeCountTextView.setText((new StringBuilder(String.valueOf(likeCount + 1L))).toString());
            } else
            {
                getBaseSegmentActivity().showTitleTipsDialog("\u51FA\u9519\u4E86", result.getDetail());
            }
        }

        @Override
        public void onPostResultFromCache(NetworkResult result)
        {
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public void onProgressUpdate(ProgressStep progress)
        {
        }

        private LikeCommonNetworkCallback()
        {
        }

    }

    /**
     * Same as LikeCommonNetworkCallback but for dislikes, using unlikeCount and the dislike views.
     */
    private class UnlikeCommonNetworkCallback extends DefaultObjectTaskCallback
    {

        @Override
        public void onCancelTask()
        {
        }

        @Override
        public void onPostResultFormServer(NetworkResult result)
        {
            if (result.isSuccess())
            {
                getBaseSegmentActivity().showToast("\u70B9\u8E29\u6210\u529F");
                unlikeImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(com.fenvivex.R.drawable.icon_complaint_unlike_already));
                // Shows unlikeCount + 1 without storing it; with unlikeCount 3 the view shows 4.
                unlikeCountTextView.setText((new StringBuilder(String.valueOf(unlikeCount + 1L))).toString());
            } else
            {
                getBaseSegmentActivity().showTitleTipsDialog("\u51FA\u9519\u4E86", result.getDetail());
            }
        }

        @Override
        public void onPostResultFromCache(NetworkResult result)
        {
        }

        @Override
        public void onPreExecute()
        {
        }

        @Override
        public void onProgressUpdate(ProgressStep progress)
        {
        }

        private UnlikeCommonNetworkCallback()
        {
        }

    }

    private TextView createAddressTextView;
    /**
     * Holds the same key, label and date pattern as createTimeTextView, keeping the creation time
     * as a String value.
     */
    @TextOptions(label="\u5efa\u6863\u65f6\u95f4:")
    @Wrapper(target=DateFormatPattern.YEAR4_DASH_MONTH2_DASH_DAY2)
    @Named(name="petCreateTime")
    private String petCreateTime;
    @ViewMapClickable
    @Named(name="petHeader")
    private ImageView petHeaderImageView;
    @ViewMapClickable
    private View collectLinearLayout;
    @ViewMapClickable
    private ImageView qrCodeImageView;
    @ViewMapClickable
    private ImageView reportImageView;
    @ViewMapClickable
    private View likeWidget;
    @ViewMapClickable
    private View unlikeWidget;
    /**
     * Share link for this pet. initView sets it from petId, and both the QR code and the share
     * dialog read it.
     */
    @TypeMarker
    private String petShareUrl;
    /**
     * Avatar data for the pet. The image viewer and the QR dialog use it, and the share dialog
     * builds its icon URL from it.
     */
    @Named(name="petHeader")
    private ImageDownloadAttach petHeader;
    @Named(name="petNickName")
    private String nickName;
    @Named(name="petNickName")
    private TextView nickNameTextView;
    @Named(name="petGender")
    private int petGender;
    @Named(name="petAddress")
    private Address address;
    @Named(name="petLocation")
    private Location location;
    @Named(name="petDesc")
    private String petDesc;
    private long petId;
    @Named(name="petLikedCount")
    private long likeCount;
    @Named(name="petUnlikedCount")
    private long unlikeCount;
    @ViewMapClickable
    private ImageView shareImageView;
    private FrameLayout petFileDetailBasicInfoFrameLayout;
    /**
     * The prefix and suffix strings equal the names of setLabelItemConvertView and
     * onLabelItemClick, and label_text_widget is the item layout. If a method is renamed, this
     * annotation must change too.
     */
    @ViewBinding(suffix="onLabelItemClick", id=R.layout.label_text_widget, prefix="setLabelItemConvertView", target=LabelViewHolder.class)
    @Named(name="petLabel")
    private TagCloudLayout tagTextLayout;
    @ViewMapClickable
    private View userWidget;
    @Named(name="petOwner")
    private User owner;
    @Named(name="petOwner/userNickName")
    private TextView userNameTextView;
    @Named(name="petOwner/userHeader")
    private ImageView userHeaderImageView;
    /**
     * The annotation asks for a percentage with one decimal place, shown after a label.
     */
    @Named(name="petOwner/userCredit")
    @Formatted(precision=1, mode=com.fenvivex.json.annotation.Formatted.Mode.PERCENTAGE)
    @TextOptions(label="\u4fe1\u8a89: ")
    private TextView creditTextView;
    /**
     * Price shown with two decimals after a currency label. jsonOnMap hides it when the purpose
     * code is 1.
     */
    @Named(name="petPrice")
    @Formatted(precision=2, mode=com.fenvivex.json.annotation.Formatted.Mode.DECIMAL)
    @TextOptions(label="\uFFE5")
    private TextView priceTextView;
    private TextView purposeTextView;
    
    @Named(name="petDesc")
    @NullableString(text="没有填写简介")
    @TextOptions(hidden=true)
    private TextView descTextView;
    @Named(name="petCollectCount")
    private int petCollectCount;
    private TextView relationTextView;
    @TextOptions(label="\u6392\u540d:\u8d85\u8fc7", hint="\u7684\u6863\u6848")
    @Formatted(precision=1, mode=com.fenvivex.json.annotation.Formatted.Mode.PERCENTAGE)
    @Named(name="petRanking")
    private TextView petRankingTextView;
    /**
     * True when the current user has collected this pet. It starts from the constructor argument
     * and changes only in the collect and uncollect success branches.
     */
    private boolean petCollected = false;
    /**
     * The names "1" and "2" pair with the first two drawables. The third, a transparent shape,
     * matches the fallback that showQRCodeDialog uses for any other gender value.
     */
    @Named(name="petGender")
    @ArrayOptions(names={
        "1", "2"
    }, indices={
        R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape
    })
    private ImageView genderImageView;
    @Named(name="petRecommendation") 
    @ArrayOptions(elementType=PetRecommendationWhite.class)
    private ImageView recommendationImageView;
    @TextOptions(label="\u5efa\u6863\u65f6\u95f4:")
    @Wrapper(target=DateFormatPattern.YEAR4_DASH_MONTH2_DASH_DAY2)
    @Named(name="petCreateTime")
    private TextView createTimeTextView;
    @Wrapper(target=DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN)
    @NullableString(text="\u5c1a\u672a\u586b\u5199\u51fa\u751f\u65e5\u671f")
    @Named(name="petBirth")
    @TextOptions(label="\u51fa\u751f:")
    private TextView birthTextView;
    @NullableString(text="\u672a\u586b\u5199\u80a9\u9ad8\u6570\u636e")
    @Named(name="petHeight")
    @TextOptions(label="\u80a9\u9ad8: ", hint="cm")
    private TextView heightTextView;
    @NullableString(text="\u672a\u586b\u5199\u8eab\u957f\u6570\u636e")
    @Named(name="petLength")
    @TextOptions(label="\u8eab\u957f: ", hint="cm")
    private TextView lengthTextView;
    @NullableString(text="\u672a\u586b\u5199\u4f53\u91cd\u6570\u636e")
    @Named(name="petWeight")
    @TextOptions(label="\u4f53\u91cd: ", hint="g")
    private TextView weightTextView;
    private ImageView topCollectImageView;
    private ImageView likeImageView;
    private ImageView unlikeImageView;
    @Named(name="petCollectCount")
    private TextView topCollectedCountTextView;
    @Named(name="petLikedCount")
    private TextView likeCountTextView;
    @Named(name="petUnlikedCount")
    private TextView unlikeCountTextView;
    private TextView noLabelTextView;
    /**
     * A father id of 0 or less means no father is recorded, and jsonOnMap then hides the father's
     * views.
     */
    @Named(name="petFather/petHeader")
    private ImageView petFatherHeaderImageView;
    @Named(name="petFather/petId")
    private long petFatherId;
    @Named(name="petFather/petRecommendation")
    @ArrayOptions(elementType=PetRecommendationWhite.class)
    private ImageView petFatherRecommendationImageView;
    @Named(name="petMother/petHeader")
    private ImageView petMotherHeaderImageView;
    @Named(name="petMother/petId")
    private long petMotherId;
    @Named(name="petMother/petRecommendation")
    @ArrayOptions(elementType=PetRecommendationWhite.class)
    private ImageView petMotherRecommendationImageView;
    @TextOptions(label="\u5065\u5EB7:")
    @Formatted(precision=1, mode=com.fenvivex.json.annotation.Formatted.Mode.PERCENTAGE)
    @Named(name="petHealth")
    private TextView petHealthTextView;
    @TextOptions(label="\u8be6\u7ec6:")
    @Formatted(precision=1, mode=com.fenvivex.json.annotation.Formatted.Mode.PERCENTAGE)
    @Named(name="petHolonmy")
    private TextView petHolonmyTextView;
    @ViewMapClickable
    private View petFatherContentView;
    @ViewMapClickable
    private View petMotherContentView;
    @Named(name="petFather/petNickName")
    private TextView petFatherNickNameTextView;
    @Named(name="petMother/petNickName")
    private TextView petMotherNickNameTextView;
    /**
     * Receives collect and uncollect notifications. It is set only in the constructor.
     */
    private CollectProcessSuccessCallback callback;
    /**
     * Built on the first QR tap and reused after that.
     */
    QRCodeDialog qrCodeDialog;
    /**
     * Replaced on every share tap in onWidgetClick, so dismissShareDialog always acts on the
     * latest one.
     */
    ShareDialog shareDialog;

    /**
     * petCollected sets the first state of the collect icon and decides which request the first
     * collect tap sends.
     */
    public PetFileDetailBasicInfoSegment(long petId, boolean petCollected, CollectProcessSuccessCallback callback)
    {
        super(DisappearPattern.INHERENT);
        this.petId = petId;
        this.petCollected = petCollected;
        this.callback = callback;
    }

    /**
     * Returns the panel's current height, which is 0 until the frame layout has been laid out.
     */
    public int getPetFileDetailBasicInfoFrameLayoutHeight()
    {
        return petFileDetailBasicInfoFrameLayout.getHeight();
    }

    /**
     * Runs with the purpose value found under petPurpose and sets the views whose content depends
     * on several fields at once. It expects tagTextLayout, address and address's province and city
     * to be set, because it dereferences them without null checks. It always returns true.
     */
    @InheritedActionMarker
    private boolean jsonOnMap(@Named(name="petPurpose")
    @ParamMarker
    PetPurpose purpose)
    {
        if (owner != null && Properties.getUser() != null)
        {
            owner.getId();
            Properties.getUser().getId();
        }
        // A missing adapter and an empty one are treated the same: the tag cloud is hidden and
        // the no-label text is shown.
        if (tagTextLayout.getAdapter() == null || tagTextLayout.getAdapter().getCount() <= 0)
        {
            tagTextLayout.setVisibility(View.GONE);
            noLabelTextView.setVisibility(View.VISIBLE);
        } else
        {
            tagTextLayout.setVisibility(View.VISIBLE);
            noLabelTextView.setVisibility(View.GONE);
        }
        // Restores the collect icon from petCollected, which can differ from the default icon in
        // the layout.
        if (petCollected)
            topCollectImageView.setImageResource(R.drawable.pet_file_detail_top_collected_selector);
        else
            topCollectImageView.setImageResource(R.drawable.pet_file_detail_top_uncollected_selector);
        // Joins the province and city descriptions directly after the label, with no separator
        // between them.
        createAddressTextView.setText((new StringBuilder("\u5efa\u6863\u4f4d\u7f6e:")).append(address.getProvince().getDesc()).append(address.getCity().getDesc()).toString());
        // Purpose code 1 hides the price and shows the plain description. Any other code shows the
        // price, with the description followed by a colon, so description X becomes "X:" next to
        // the price.
        if (purpose.getPurposeCode() == 1)
        {
            priceTextView.setVisibility(View.GONE);
            purposeTextView.setText(purpose.getPurposeDesc());
        } else
        {
            priceTextView.setVisibility(View.VISIBLE);
            purposeTextView.setText((new StringBuilder(String.valueOf(purpose.getPurposeDesc()))).append(":").toString());
        }
        if (petFatherId <= 0L)
            petFatherContentView.setVisibility(View.GONE);
        else
            petFatherContentView.setVisibility(View.VISIBLE);
        if (petMotherId <= 0L)
            petMotherContentView.setVisibility(View.GONE);
        else
            petMotherContentView.setVisibility(View.VISIBLE);
        // The relation text uses the "none submitted" wording only when both parent ids are 0 or
        // less. If either parent exists, only the bare label is shown, followed by the parent
        // views.
        if (petFatherId <= 0L && petMotherId <= 0L)
            relationTextView.setText("\u5173\u7CFB:\u6682\u672A\u63D0\u4EA4\u4EFB\u4F55\u8840\u7F18\u5173\u7CFB");
        else
            relationTextView.setText("\u5173\u7CFB:");
        return true;
    }

    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.pet_file_detail_basic_info_segment;
    }

    /**
     * Computes the share link here so it is ready before any QR or share tap reads it.
     */
    @Override
    protected void initView(View view)
    {
        petShareUrl = QrUtils.getPetQrUrl(petId);
    }

    /**
     * Sends the collect request behind a progress dialog. The result reaches
     * CollectCommonNetworkCallback.
     */
    public void collect()
    {
        getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.collectPetRequest(petId), new CollectCommonNetworkCallback(), "\u6536\u85CF\u4E2D");
    }

    /**
     * Sends the uncollect request behind a progress dialog. The result reaches
     * DeleteCollectCommonNetworkCallback.
     */
    public void deleteCollect()
    {
        getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.deleteCollectionRequest(petId), new DeleteCollectCommonNetworkCallback(), "\u53D6\u6D88\u6536\u85CF\u4E2D");
    }

    /**
     * Safe to call before any share dialog exists, because the null check skips it. Every
     * share-target callback calls it.
     */
    public void dismissShareDialog()
    {
        if (shareDialog != null)
            shareDialog.dismiss();
    }

    /**
     * Sends each tap to its action by the tapped view's id; ids without a case do nothing.
     */
    @Override
    protected void onWidgetClick(View view)
    {
        switch (view.getId())
        {
        default:
            break;

        case R.id.petHeaderImageView: 
            AppHelper.showImageActivity(getBaseSegmentActivity(), nickName, petHeader);
            break;

        case R.id.qrCodeImageView: 
            // QR code is square: screen width minus 50dp
            int qrCodeSize = ((WindowManager)getBaseSegmentActivity().getSystemService("window")).getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(50F);
            // A blank share link means no QR code is built and nothing is shown.
            if (!TextUtils2.isBlank(petShareUrl))
            {
                Bitmap bitmap = (new QRCodeEncoder()).encode(petShareUrl, qrCodeSize, qrCodeSize);
                // A null bitmap means encoding failed, and the user gets a toast in place of the
                // dialog.
                if (bitmap != null)
                {
                    showQRCodeDialog(bitmap);
                    break;
                } else
                {
                    getBaseSegmentActivity().showToast("\u751F\u6210\u4E8C\u7EF4\u7801\u5931\u8D25");
                    break;
                }
            }
            break;

        case R.id.shareImageView: 
            String shareUrl = "http://www.app.example/images/shareicon.png";
            String iconUrl;
            // The avatar URL gets "/200/200" appended. Without an avatar, the fixed default icon
            // address is used.
            if (petHeader != null)
                iconUrl = (new StringBuilder(String.valueOf(petHeader.getUrl()))).append("/200/200").toString();
            else
                iconUrl = shareUrl;

            // Unlike showShareDialog, this branch builds a new dialog on every tap and stores it
            // in shareDialog. Each target callback only closes that dialog.
            shareDialog = ShareDialog.getInstance(getBaseSegmentActivity()
                    ,new ShareDialogCallBack() {
                        
                        @Override
                        public void weChatFriends() {
                            dismissShareDialog();
                            
                        }
                        
                        @Override
                        public void sinaBlog() {
                            dismissShareDialog();
                            
                        }
                        
                        @Override
                        public void copy() {
                            dismissShareDialog();
                            
                        }
                        
                        @Override
                        public void circleOfFriends() {
                            dismissShareDialog();
                            
                        }
                        
                        @Override
                        public void QQZone() {
                            dismissShareDialog();
                            
                        }
                        
                        @Override
                        public void QQ() {
                            dismissShareDialog();
                            
                        }
                    },
                    nickName, petShareUrl, petDesc, iconUrl);
            shareDialog.show();
            break;

        case R.id.locationLayout: 
            getBaseSegmentActivity().showToast("R.id.locationLayout");
            break;

        case R.id.reportImageView: 
            AppHelper.showReportPetFileActivity(getBaseSegmentActivity(), petId);
            break;

        case R.id.likeWidget: 
            getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likePetRequest(petId), new LikeCommonNetworkCallback(), "\u70B9\u8D5E\u4E2D");
            break;

        case R.id.unlikeWidget: 
            getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikePetRequest(petId), new UnlikeCommonNetworkCallback(), "\u70B9\u8E29\u4E2D");
            break;

        case R.id.collectLinearLayout: 
            // petCollected decides whether a tap adds or removes the collection, so it must stay
            // in step with the server through the two callbacks.
            if (petCollected)
                deleteCollect();
            else
                collect();
            break;

        case R.id.userWidget: 
            // Dereferences owner, so it needs the petOwner data to be present.
            AppHelper.showUserFileDetailActivity(getBaseSegmentActivity(), owner.getId());
            break;

        case R.id.petFatherContentView: 
            // Opens the father's file with the same activity, passing true as the extra flag. The
            // view is only visible when petFatherId is positive.
            AppHelper.showPetFileDetailActivity(getBaseSegmentActivity(), petFatherId, Boolean.valueOf(true));
            break;

        case R.id.petMotherContentView: 
            AppHelper.showPetFileDetailActivity(getBaseSegmentActivity(), petMotherId, Boolean.valueOf(true));
            break;

        case R.id.healthLayout: 
            getBaseSegmentActivity().showToast("R.id.healthLayout");
            break;
        }
    }

    /**
     * Builds the dialog on first use with this bitmap, the avatar, the name, a gender icon and the
     * address text. Later calls reuse that dialog and ignore their bitmap argument.
     */
    protected void showQRCodeDialog(Bitmap bitmap)
    {
        // Gender 1 picks the male icon, 2 the female icon, and any other value the transparent
        // shape. It needs address to be set.
        if (qrCodeDialog == null)
            qrCodeDialog = QRCodeDialog.getInstance(getBaseSegmentActivity(), bitmap, petHeader, nickName, petGender != 1 ? petGender != 2 ? R.drawable.transparent_bg_shape : R.drawable.icon_female : R.drawable.icon_male, address.getProvinceCityDistrict().toString());
        qrCodeDialog.show();
    }

    /**
     * Lazily creates the share dialog with the given callback and the same icon rule as the share
     * tap, then shows it. A later call reuses the first dialog and callback.
     */
    protected void showShareDialog(ShareDialogCallBack shareDialogCallBack)
    {
        if (shareDialog == null)
        {
            String iconUrl = "http://www.app.example/images/shareicon.png";
            if (petHeader != null)
                iconUrl = (new StringBuilder(String.valueOf(petHeader.getUrl()))).append("/200/200").toString();
            shareDialog = ShareDialog.getInstance(getBaseSegmentActivity(), shareDialogCallBack, nickName, petShareUrl, petDesc, iconUrl);
        }
        shareDialog.show();
    }

    /**
     * Click handler named by the ViewBinding suffix on tagTextLayout. Its body is empty, so
     * tapping a tag does nothing.
     */
    public void onLabelItemClick(JsonBaseAdapter adapter, LabelViewHolder holder, View view, int position, 
            @Named(name="")
            String label)
    {
    }

    /**
     * Item setup hook named by the ViewBinding prefix. Its body is empty, so item views are left
     * as the layout defines them.
     */
    public void setLabelItemConvertView(JsonBaseAdapter adapter, LabelViewHolder holder, String item, int position, 
            @Named(name="")
            String label)
    {
    }



}
