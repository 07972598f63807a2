/*
 * Shows one pet blog post, built from a JsonNode passed in the launch bundle, above a paged
 * comment list, and reports back to the caller whether the post was liked, disliked or deleted.
 * init reads the extras, maps the JSON onto the annotated fields and decides which label,
 * location, photo grid or video frame is visible. onLoadViewFinish then installs the scroll
 * listener, sets the starting scroll position and mounts PetBlogCommentListSegment; the listener
 * asks that segment for more comments each time the bottom is reached. Clicks on photos, the play
 * button, like and dislike go through onWidgetClick. Like, dislike and delete are network requests
 * whose callbacks update the counters and the three flags that finish4Result hands back.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.activity.base.BaseSegmentActivity;
import com.fenvivex.datamodel.Address;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datamodel.Labels;
import com.fenvivex.datamodel.Petbo;
import com.fenvivex.datamodel.VideoDownloadAttach;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.dialog.InputPasswordDialog;
import com.fenvivex.dialog.callback.InputCallback;
import com.fenvivex.json.JsonException;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedTargetMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.segment.PetBlogCommentListSegment;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.ObservableScrollView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.videoplayer.MediaHelp;

import java.util.ArrayList;

/**
 * 宠博的评论列表
 * 
 */
public class PetBlogCommentListActivity extends BaseSegmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Keys for the launch bundle read in getIntentExtras. Callers must put both booleans and the
	 * JsonNode under these keys, because init and onLoadViewFinish unbox the Boolean values and a
	 * missing one would throw NullPointerException.
	 */
	public static final String REQUEST_IS_MINE_KEY = "isMine";
	public static final String REQUEST_IS_CLICK_COMMENT_KEY = "isClickCommet";
	public static final String REQUEST_PETBO_JSON_KEY = "petboJson";
	/**
	 * Keys of the result Intent built by finish4Result; each one carries a boolean flag.
	 */
	public static final String RESULT_IS_REFRESH_KEY = "isRefresh";
	public static final String RESULT_IS_CLICK_LIKE_KEY = "isClickLike";
	public static final String RESULT_IS_CLICK_UNLIKE_KEY = "isClickUnlike";

	/**
	 * Boxed flag from the launch bundle; when true, onLoadViewFinish scrolls past the post header
	 * so the comments open at the top of the screen.
	 */
	private Boolean isClickComment;

	/**
	 * Video frame: init gives it a 4:3 size and shows it only when the post has a video, hiding
	 * the photo grid in that case.
	 */
	private FrameLayout fatherLayout;
	@Named(name = "healthLabel")
	private Labels healthLabel;
	private TextView locationTextView;

	// 宠博点赞
	@Named(name = "petboLikedCount")
	private int likedCount;
	/**
	 * Starts from petboUnlikedCount; UnlikeCommonNetworkCallback adds one for each successful
	 * dislike and writes the new value to unlikedCountTextView.
	 */
	@Named(name = "petboUnlikedCount")
	private int unlikedCount;

	/**
	 * Location parts; init prints them only when province, city and district are all non-null.
	 */
	@Named(name = "petboAddress")
	private Address petboAddress;
	private TextView labelTextView;
	private ImageView petboTagImageView;
	// petbo
	@Named(name = "")
	private Petbo petbo;
	// 视频
	@Named(name = "petboVideoScreenshot")
	@ImageLayout(rows = R.drawable.icon_default_null_pattern, columns = R.drawable.icon_default_null_pattern)
	private ImageView picImageView;

	/**
	 * The nine photo views sit on petboPhotos slots 0 to 8. prepareConvertViewMethod shows the
	 * first n of them for n photos, and onWidgetClick opens the image viewer at the same slot
	 * index.
	 */
	@Named(name = "petboPhotos[0]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView1;

	@Named(name = "petboPhotos[1]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView2;

	@Named(name = "petboPhotos[2]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView3;

	@Named(name = "petboPhotos[3]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView4;

	@Named(name = "petboPhotos[4]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView5;

	@Named(name = "petboPhotos[5]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView6;

	@Named(name = "petboPhotos[6]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView7;

	@Named(name = "petboPhotos[7]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView8;

	@Named(name = "petboPhotos[8]")
	@ImageLayout(rows = R.drawable.icon_default_pet_header)
	@ViewMapClickable
	private ImageView picImageView9;

	/**
	 * Grid holding the nine photo views; init shows it only when the post has photos and no video.
	 */
	private LinearLayout pictureLinearLayout;
	@ViewMapClickable
	private ImageView playVideoImageView;
	@Named(name = "petboDesc")
	private TextView descTextView;
	/**
	 * Displays likedCount, which is read from the same petboLikedCount key and rewritten after
	 * each successful like.
	 */
	@Named(name = "petboLikedCount")
	private TextView likedCountTextView;

	@Named(name = "petboUnlikedCount")
	private TextView unlikedCountTextView;
	/**
	 * The like callback switches this view to the already-liked drawable on success;
	 * unlikedImageView does the same for dislikes.
	 */
	private ImageView likedImageView;
	private ImageView unlikedImageView;
	@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
	@NullableString(text = "宠博创建时间异常")
	@Named(name = "petboCreateTime")
	private TextView petboCreateTimeTextView;

	/**
	 * Visible only when the post's real-time flag is true; setRealTimeTag leaves it as it is when
	 * the post or the flag is null.
	 */
	private ImageView realTimeTag;

	// 宠博点赞/点踩相关
	@ViewMapClickable
	private View likedWidget;
	@ViewMapClickable
	private LinearLayout likedCountLinearLayout;
	@ViewMapClickable
	private LinearLayout unlikeddCountLinearLayout;
	@ViewMapClickable
	private View unlikedWidget;

	// 投诉
	@ViewMapClickable
	private TextView reportTextView;

	/**
	 * Used only to set descTextView's visibility in init: a null or empty value hides it.
	 */
	private String petboDesc;
	@Named(name = "petboLabel")
	private String petboLabel;
	/**
	 * Post id sent in the delete, like and dislike requests and used to build the comment segment.
	 */
	@Named(name = "petboId")
	long petboId;
	/**
	 * Whole photo list handed to the image viewer together with the index of the tapped slot.
	 */
	@FieldFlag
	private ArrayList<ImageDownloadAttach> petboPhotos;
	/**
	 * Its url and duration go to the full-screen player; when it is null, tapping play does
	 * nothing.
	 */
	@FieldFlag
	private VideoDownloadAttach petboVideo;
	/**
	 * Filled by prepareConvertViewMethod. Nothing in this class clears it, so every call to that
	 * method appends the full photo list again.
	 */
	private ArrayList<ImageDownloadAttach> picUrlList = new ArrayList<ImageDownloadAttach>();

	private Boolean isMine;
	private JsonNode petboJson;
	/**
	 * One third of the screen width that is left after 100 dp; the video frame is three of these
	 * wide.
	 */
	private int itemWidth;
	/**
	 * Assigned in the same onLoadViewFinish call that installs the scroll listener, which calls
	 * loadMoreData on it.
	 */
	PetBlogCommentListSegment petBlogCommentListSegment;

	/**
	 * Post header; its height is the scroll offset that brings the comment area to the top.
	 */
	LinearLayout petboHeadLinearLayout;
	ObservableScrollView scrollView;
	@TypeMarker
	private MyActivityResultCallback myActivityResultCallback;
	/**
	 * Set to true by the like and dislike callbacks on success and returned by finish4Result;
	 * nothing here sets them back to false.
	 */
	private boolean isClickLike = false;
	private boolean isClickUnlike = false;

	/**
	 * Set only after a successful delete; finish4Result returns it as isRefresh.
	 */
	private boolean isFreshPetbo = false;
	/**
	 * Its height is subtracted from the screen height when the comment list's minimum height is
	 * worked out.
	 */
	private LinearLayout commentHeaderLinearLayout;

	/**
	 * Back navigation goes through finish4Result, so the caller receives the like, dislike and
	 * refresh flags however the screen is left.
	 */
	@Override
	protected void onBack() {
		finish4Result();
	}

	/**
	 * Finishes with RESULT_OK and the three flags. It is used both for back and after a deletion,
	 * so a deleted post returns isRefresh true.
	 */
	private void finish4Result() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_IS_CLICK_LIKE_KEY, isClickLike);
		intent.putExtra(RESULT_IS_CLICK_UNLIKE_KEY, isClickUnlike);
		intent.putExtra(RESULT_IS_REFRESH_KEY, this.isFreshPetbo);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * For a post with n photos, where n is 1 to 9, shows picImageView1 to picImageView n and hides
	 * the rest. A null post or photo list returns at once, and a count of 0 or more than 9 matches
	 * no branch, so visibility stays as it was. Only picImageView1 changes size: wrap_content
	 * capped at the screen width for a single photo, and a 95 dp square for two or more.
	 * Afterwards the photos are appended to picUrlList.
	 */
	@InheritedTargetMarker
	public void prepareConvertViewMethod(@Named(name = "") Petbo petbo) {

		if (petbo == null || petbo.getPetboPhotos() == null) {
			return;
		}

		if (petbo.getPetboPhotos().size() == 1) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.width = LayoutParams.WRAP_CONTENT;
			picImageView1.setLayoutParams(lp);
			// Screen width times 10 divided by 10 is the full width, e.g. 1080 stays 1080, so a
			// lone photo keeps its own size up to the screen edge.
			picImageView1.setMaxWidth(DisplayUtil.getScreenWidthPx() * 10 / 10);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.GONE);
			picImageView3.setVisibility(View.GONE);
			picImageView4.setVisibility(View.GONE);
			picImageView5.setVisibility(View.GONE);
			picImageView6.setVisibility(View.GONE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 2) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			// Converts 95 dp to pixels using the display density, e.g. 285 px at density 3; with 2
			// to 9 photos, picImageView1 gets this fixed square size.
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.GONE);
			picImageView4.setVisibility(View.GONE);
			picImageView5.setVisibility(View.GONE);
			picImageView6.setVisibility(View.GONE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 3) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.GONE);
			picImageView5.setVisibility(View.GONE);
			picImageView6.setVisibility(View.GONE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}
		if (petbo.getPetboPhotos().size() == 4) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.GONE);
			picImageView6.setVisibility(View.GONE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 5) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.VISIBLE);
			picImageView6.setVisibility(View.GONE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 6) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.VISIBLE);
			picImageView6.setVisibility(View.VISIBLE);
			picImageView7.setVisibility(View.GONE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 7) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.VISIBLE);
			picImageView6.setVisibility(View.VISIBLE);
			picImageView7.setVisibility(View.VISIBLE);
			picImageView8.setVisibility(View.GONE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 8) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.VISIBLE);
			picImageView6.setVisibility(View.VISIBLE);
			picImageView7.setVisibility(View.VISIBLE);
			picImageView8.setVisibility(View.VISIBLE);
			picImageView9.setVisibility(View.GONE);
		}

		if (petbo.getPetboPhotos().size() == 9) {
			LayoutParams lp = (LayoutParams) picImageView1.getLayoutParams();
			lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, this.getBaseContext().getResources().getDisplayMetrics());
			picImageView1.setLayoutParams(lp);
			picImageView1.setVisibility(View.VISIBLE);
			picImageView2.setVisibility(View.VISIBLE);
			picImageView3.setVisibility(View.VISIBLE);
			picImageView4.setVisibility(View.VISIBLE);
			picImageView5.setVisibility(View.VISIBLE);
			picImageView6.setVisibility(View.VISIBLE);
			picImageView7.setVisibility(View.VISIBLE);
			picImageView8.setVisibility(View.VISIBLE);
			picImageView9.setVisibility(View.VISIBLE);
		}

		// Copies the photos in order, so picUrlList index i matches the photo view in slot i.
		for (int i = 0; i < petbo.getPetboPhotos().size(); i++) {
			picUrlList.add(petbo.getPetboPhotos().get(i));
		}

	}

	@Override
	protected void init() {
		// Must run first, because isMine and petboJson are read straight afterwards.
		getIntentExtras();

		// Only the owner gets the trash button. It asks for a password and sends it, together with
		// petboId, in the delete request.
		if (this.isMine) {
			Logger.info(tag,"添加删除按钮");
			// 显示删除按钮
			this.addTitleImageFunction(R.drawable.delete_selector, new BaseActivity.OnTitleWidgetClickCallback() {

				@Override
				public void onClick(View v, int widgetIndex) {
					Logger.info(tag,"垃圾桶");
					InputPasswordDialog.getInputPasswordDialog(PetBlogCommentListActivity.this, "确定删除宠博？", "请输入密码", new InputCallback() {

						@Override
						public void onInputFinish(String data) {
							// The typed password goes into the delete request under a progress
							// dialog; DeletePetboCommonNetworkCallback receives the result.
							sendNetworkRequestOnDialogProgress(RequestFactory.deletePetboRequest(data, petboId), new DeletePetboCommonNetworkCallback(), "删除中");
						}

						// Cancelling the dialog sends no request.
						@Override
						public void onInputCancel(String cancelValue) {
						}
					}).show();
				}
			});
		}

		// Fills the annotated fields from petboJson. A JsonException is only logged, so fields not
		// yet reached keep their defaults and the steps below still run. petboJson must be
		// non-null, because a failure in toString is not the caught exception type.
		try {
			Logger.info(tag,petboJson.toString());
			JsonMapper.fillFields(petboJson, this);
		} catch (JsonException e2) {
			Logger.printStackTrace(e2);
		}
		if (TextUtils.isEmpty(petboDesc)) {
			descTextView.setVisibility(View.GONE);
		} else {
			descTextView.setVisibility(View.VISIBLE);
		}

		// A post label takes precedence over the health label; when neither is present, both the
		// icon and the text are hidden.
		if (petboLabel != null) {
			if (petboTagImageView.getVisibility() != View.VISIBLE) {
				petboTagImageView.setVisibility(View.VISIBLE);
			}
			if (labelTextView.getVisibility() != View.VISIBLE) {
				labelTextView.setVisibility(View.VISIBLE);
			}
			petboTagImageView.setImageResource(R.drawable.icon_pet_blog_tag);
			labelTextView.setText(petboLabel);

		} else if (healthLabel != null && healthLabel.getLabelDesc() != null) {
			if (petboTagImageView.getVisibility() != View.VISIBLE) {
				petboTagImageView.setVisibility(View.VISIBLE);
			}
			if (labelTextView.getVisibility() != View.VISIBLE) {
				labelTextView.setVisibility(View.VISIBLE);
			}
			petboTagImageView.setImageResource(R.drawable.icon_pet_blog_healthy);
			labelTextView.setText(healthLabel.getLabelDesc().toString());
		} else {
			petboTagImageView.setVisibility(View.GONE);
			labelTextView.setVisibility(View.GONE);
		}
		// The detail string is appended straight after the district name, with no separator.
		if (locationTextView != null && petboAddress != null && petboAddress.getProvince() != null && petboAddress.getCity() != null
				&& petboAddress.getDistrict() != null) {
			this.locationTextView.setText("拍摄地点：" + petboAddress.getProvince().getDesc() + petboAddress.getCity().getDesc() + petboAddress.getDistrict().getDesc()
					+ petboAddress.getDetail());
		}
		setRealTimeTag(petbo);
		// A video takes precedence over photos: the frame is shown and the grid hidden. When the
		// post has neither, both views keep the visibility set by the layout.
		if (petbo != null && petbo.getPetboVideo() != null) {
			// 视频
			itemWidth = (((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DisplayUtil.dpToPx(100)) / 3;
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(itemWidth * 3,
					itemWidth * 3 * 3 / 4);

			fatherLayout.setLayoutParams(param);
			fatherLayout.setVisibility(View.VISIBLE);
			pictureLinearLayout.setVisibility(View.GONE);
		} else if (petbo != null && petbo.getPetboPhotos() != null) {
			// 图片
			pictureLinearLayout.setVisibility(View.VISIBLE);
			fatherLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Times of the last handled bottom reach and of the latest one, used to debounce loadMoreData.
	 */
	Long oldReachBottomTime = null;
	Long reachBottomTime = null;
	Long ANTI_SHAKE_MAX = 500l;// 毫秒，该时间段内滚动到底，只允许触发一次滚动到底

	private ObservableScrollView.OnScroolListener onScroolListener = new ObservableScrollView.OnScroolListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
			// The last child is the scrolled content. Its bottom minus the visible bottom edge is
			// 0 exactly when the view is scrolled all the way down.
			View contentView = scrollView.getChildAt(scrollView.getChildCount() - 1);
			int result = contentView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
			if (result == 0) {// 滚动到底
				Logger.info(tag, "滚动到底");
				reachBottomTime = System.currentTimeMillis();
				// On the first reach both fields point to the same Long object, so the identity
				// test below passes and the first load happens at once.
				if (oldReachBottomTime == null) {
					oldReachBottomTime = reachBottomTime;
				}
				// Example: a first reach at 1000 ms loads. A reach at 1300 ms is only 300 ms
				// later, so it is skipped and the mark stays at 1000. A reach at 1600 ms is 600 ms
				// later, so it loads and moves the mark to 1600. The == compares the Long objects
				// by identity, which holds only after one field was assigned from the other.
				if (reachBottomTime - oldReachBottomTime >= ANTI_SHAKE_MAX || reachBottomTime == oldReachBottomTime) {// 和上次滚动到底的时间间隔大于最大时间间隔才触发滚动到底的真正回调
					Logger.info(tag, "滚动到底最终");
					oldReachBottomTime = reachBottomTime;
					petBlogCommentListSegment.loadMoreData();
				}
			}
		}
	};

	@Override
	protected void onLoadViewFinish() {
		// 滚动监听
		scrollView.setOnScroolListener(onScroolListener);

		// The delayed runnable reads petboHeadLinearLayout's height when it runs, after the
		// comment segment below has been mounted, not at this point.
		if (this.isClickComment) {
			// 如果点击评论过来，则直接显示评论CommentListSegment
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// 让滑动框自动上移,移到CommentListSegment位置
					int y = petboHeadLinearLayout.getHeight();
					scrollView.smoothScrollTo(0, y);
				}
			}, 350);

		} else {
			// 否则让滑动框自动移到首位置
			scrollView.smoothScrollToYPosition(0, 0);
		}
		// Created with petboId and mounted into its container; the scroll listener installed above
		// depends on this field being set.
		petBlogCommentListSegment = new PetBlogCommentListSegment(petboId);
		petBlogCommentListSegment.appear(this, R.id.petFileCommenListSegmentContainerView);

		// 设置CommentListSegment的最小高度
		int filerHeight = DisplayUtil.getScreenHeightPx() - DisplayUtil.getTitleBarHeight() - commentHeaderLinearLayout.getHeight();
		// Example: a 1920 px screen minus a 150 px title bar and a 120 px comment header gives
		// 1650. COMPLEX_UNIT_PX returns the value unchanged, so the comment list is at least 1650
		// px tall.
		petBlogCommentListSegment.getCommentListLinearLayout().setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, filerHeight, this.getBaseContext().getResources().getDisplayMetrics()));
	}

	/**
	 * A caller that stores another type under these keys causes a ClassCastException; an absent
	 * key yields null.
	 */
	private void getIntentExtras() {
		this.isMine = (Boolean) this.getBindle().get(REQUEST_IS_MINE_KEY);
		this.isClickComment = (Boolean) this.getBindle().get(REQUEST_IS_CLICK_COMMENT_KEY);
		this.petboJson = (JsonNode) this.getBindle().get(REQUEST_PETBO_JSON_KEY);
	}

	/**
	 * A null post or a null real-time flag leaves the tag's visibility unchanged.
	 */
	private void setRealTimeTag(Petbo petBo) {
		if (petBo != null && petBo.isPetboRealTime() != null) {
			if (petBo.isPetboRealTime() == true) {
				realTimeTag.setVisibility(View.VISIBLE);
			} else {
				realTimeTag.setVisibility(View.GONE);

			}
		}

	}

	private void cancelRealTimeTag() {
		if (realTimeTag.getVisibility() == View.VISIBLE) {
			realTimeTag.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.pet_file_comment_activity;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.playVideoImageView:
			myActivityResultCallback = new MyActivityResultCallback();
			if (myActivityResultCallback != null && petboVideo != null) {

				// Playback starts at position 0; the callback releases MediaHelp when the player
				// reports back.
				AppHelper.showFullVideoActivity(this, myActivityResultCallback, petboVideo.getUrl(), petboVideo.getDuration(), 0);
			}
			break;
		// Like and dislike both send petboId under a progress dialog; the counters and icons
		// change only in the callbacks, after a successful response.
		case R.id.likedWidget:
			// 宠博点赞
			sendNetworkRequestOnDialogProgress(RequestFactory.likePetboRequest(petboId), new LikeCommonNetworkCallback(), "点赞中");

			break;
		case R.id.unlikedWidget:
			// 宠博踩
			sendNetworkRequestOnDialogProgress(RequestFactory.unlikePetboRequest(petboId), new UnlikeCommonNetworkCallback(), "点赞中");

			break;
		// Each photo view passes its zero-based slot, so picImageView1 opens photo 0 and
		// picImageView9 opens photo 8.
		case R.id.picImageView1:
			AppHelper.showImagesActivitiy(this, petboPhotos, 0);
			break;
		case R.id.picImageView2:
			AppHelper.showImagesActivitiy(this, petboPhotos, 1);
			break;
		case R.id.picImageView3:
			AppHelper.showImagesActivitiy(this, petboPhotos, 2);
			break;
		case R.id.picImageView4:
			AppHelper.showImagesActivitiy(this, petboPhotos, 3);
			break;
		case R.id.picImageView5:
			AppHelper.showImagesActivitiy(this, petboPhotos, 4);
			break;
		case R.id.picImageView6:
			AppHelper.showImagesActivitiy(this, petboPhotos, 5);
			break;
		case R.id.picImageView7:
			AppHelper.showImagesActivitiy(this, petboPhotos, 6);
			break;
		case R.id.picImageView8:
			AppHelper.showImagesActivitiy(this, petboPhotos, 7);
			break;
		case R.id.picImageView9:
			AppHelper.showImagesActivitiy(this, petboPhotos, 8);
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "宠博详情";
	}

	/**
	 * 删除宠博的网络回调
	 * 
	 */
	class DeletePetboCommonNetworkCallback extends DefaultObjectTaskCallback {

		/**
		 * Only the server result matters here; the start, progress, cancel and cached-result hooks
		 * are left empty.
		 */
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		/**
		 * On success it sets isFreshPetbo and leaves through finish4Result, so the caller learns
		 * of the deletion. On failure it shows the server's detail and stays on the screen.
		 */
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("删除宠博成功");
				isFreshPetbo = true;
				finish4Result();
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}

		}
	}

	/**
	 * 点赞网络回调
	 * 
	 */
	private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		/**
		 * Each success adds one to likedCount before showing it, e.g. 4 becomes 5, and sets
		 * isClickLike for the result Intent.
		 */
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("点赞成功");
				likedImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_like_already));
				likedCountTextView.setText(new StringBuilder(String.valueOf(++likedCount)).toString());
				isClickLike = true;
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}

		}
	}

	/**
	 * 点踩主题内容网络回调
	 * 
	 */
	private class UnlikeCommonNetworkCallback extends DefaultObjectTaskCallback {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(ProgressStep progressStep) {
		}

		@Override
		public void onCancelTask() {
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		/**
		 * Each success adds one to unlikedCount before showing it, e.g. 2 becomes 3, and sets
		 * isClickUnlike for the result Intent.
		 */
		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				showToast("点踩成功");
				unlikedImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
				unlikedCountTextView.setText(new StringBuilder(String.valueOf(++unlikedCount)).toString());
				isClickUnlike = true;
			} else {
				showTitleTipsDialog("出错了", result.getDetail());
			}

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * Returning false tells MediaPlayer that the error was not handled, which leads it to call
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Releases the shared player whenever an activity started from here returns, including the
	 * full-screen video.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.release();
	}

	/**
	 * Callback handed to the full-screen video screen; it releases MediaHelp when that screen
	 * reports its result.
	 */
	@TypeMarker
	public class MyActivityResultCallback implements ActivityResultCallback {

		@Override
		public void onResultCallback(int resultUniqueCode, int resultCode, Intent data) {
			MediaHelp.release();
		}
	}
}
