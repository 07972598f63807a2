/*
 * Shows a paged, pull-to-refresh list of pet-status push messages and opens a pet's detail screen
 * when a row is tapped. The @ViewBinding on listView names setupConvertView, listViewItemClick and
 * isReplaceData by string, and ViewHolder's @Named paths point into each message's JSON. Pages are
 * fetched with a cursor: an empty string for the first page, then pageLastId. Refresh and the
 * first load set isReplaceData to true, and load-more sets it to false. The two callbacks read
 * pageLastId to decide whether to show the end-of-list footer and whether to keep load-more
 * enabled.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.JsonFormatException;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.JsonType;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.util.Logger;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessagesPetStatusActivity extends BaseActivity {

    /**
     * Page length sent with every request; it matches the index 9 in pageLastId's path, which is
     * the last slot of a full page.
     */
    private static final int PAGE_SIZE = 10;


    private static class ViewHolder {
        ImageView newMessageImageView;

        @Named(name = "_id")
        String messageId;
        @Named(name = "desc")
        TextView messageDescTextView;

        TextView petAddress;

        @Named(name = "extra/target/pet/petHeader")
        @Ignored
        @ImageLayout(rows = R.drawable.icon_default_pet_header, columns = R.drawable.icon_default_pet_header)
        ImageView petFileHeaderImageView;
        @Named(name = "extra/target/pet/petDesc")
        @TextOptions(readonly = true)
        TextView petFileDescTextView;
        TextView petFileNameTextView;

        @Named(name = "extra/target/pet/petPurpose/purposeDesc")
        TextView petFileStatusTextView;
    }

    @Override
    protected void onBack() {
        // Every back press reports RESULT_OK to the caller, whatever was loaded.
        setResult(Activity.RESULT_OK);
        finish();
    }

    View listViewFooter;
    public static final String UNREAD_COUNT = "unreadCount";

    /**
     * The prefix, suffix and description strings must stay equal to the method names
     * setupConvertView, listViewItemClick and isReplaceData, so renaming any of those methods
     * means changing these strings too.
     */
    @Named(name = "")
    @ViewBinding(target = ViewHolder.class, id = R.layout.file_status_item, prefix = "setupConvertView", suffix = "listViewItemClick", description = "isReplaceData")
    ListView listView;

    /**
     * Taken from element 9 of the latest response. It stays null when the page has fewer than
     * PAGE_SIZE items, and the callbacks treat null as the end of the list.
     */
    @FieldFlag
    @Named(name = "[9]/_id") String pageLastId;

    TopRefreshBottomLoadMoreView loadMoreView;

    @Override
    protected void init() {

        // Inflated once and reused. The callbacks always remove it before adding it, so it is
        // never attached twice.
        listViewFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.no_load_more_list_footer, null);

        loadMoreView.setOnRefreshListener(onRefreshListener);
        loadMoreView.setOnLoadMoreListener(onLoadMoreListener);

        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, unreadCount stays 0 and no row shows the new-message marker.
            unreadCount = intent.getIntExtra(UNREAD_COUNT, 0);
        }

    }

    @Override
    protected void onLoadViewFinish() {
        super.onLoadViewFinish();
        isReplaceData = true;

        // An empty cursor requests the first page. Its reply goes through the load-more callback,
        // so the footer logic is the same as for later pages.
        sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.PET_STATUS.value, "", PAGE_SIZE), loadMoreFollowListcallback, isFirstLoad);
        isFirstLoad = false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.file_status_activity;
    }

    @Override
    protected void onWidgetClick(View view) {

    }

    @Override
    protected String getTitleText() {
        return "档案状态";
    }

    boolean isFirstLoad = true;

    private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {
        @Override
        public boolean onLoad() {

            // Re-enables load-more, which an earlier end-of-list reply may have disabled, and
            // restarts from the empty cursor so the list is replaced.
            isReplaceData = true;
            loadMoreView.setLoadMoreEnable(true);
            sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.PET_STATUS.value, "", PAGE_SIZE), refreshFollowListcallback, isFirstLoad);

            return true;
        }

        @Override
        public boolean onCancel() {

            cancelNetworkRequests();

            return true;
        }
    };

    private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {
        @Override
        public boolean onLoad() {
            // Appends the next page, using the id of the last item of the previous page as the
            // cursor.
            isReplaceData = false;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.pushMessagesRequest(PushMessageTopic.PET_STATUS.value, pageLastId, PAGE_SIZE), loadMoreFollowListcallback, isFirstLoad);
            return true;
        }

        @Override
        public boolean onCancel() {
            cancelNetworkRequests();
            return true;
        }
    };

    DefaultObjectTaskCallback loadMoreFollowListcallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            // A null result counts as success for the spinner. The footer decision below depends
            // only on pageLastId.
            if (result == null || result.isSuccess()) {
                loadMoreView.finishLoadMore(true);
            } else {
                loadMoreView.finishLoadMore(false);
            }
            // No cursor means no further page: show the "no more" footer and stop load-more. With
            // a cursor, load-more stays on and the footer is removed.
            if (pageLastId == null) {
                listView.removeFooterView(listViewFooter);
                listView.addFooterView(listViewFooter);
                loadMoreView.setLoadMoreEnable(false);
            } else {
                loadMoreView.setLoadMoreEnable(true);
                listView.removeFooterView(listViewFooter);
            }
        }
    };

    DefaultObjectTaskCallback refreshFollowListcallback = new DefaultObjectTaskCallback() {
        @Override
        public void onPostResultFormServer(NetworkResult result) {
            if (result == null || result.isSuccess()) {
                loadMoreView.finishRefresh(true);
            } else {
                loadMoreView.finishRefresh(false);
            }
            if (pageLastId == null) {
                listView.removeFooterView(listViewFooter);
                listView.addFooterView(listViewFooter);
                loadMoreView.setLoadMoreEnable(false);
            } else {
                // Load-more is not re-enabled here because onLoad already enabled it before
                // sending the request.
                listView.removeFooterView(listViewFooter);
            }
        }
    };

    /**
     * petId is read from the tapped message's extra/target/pet/petId path and passed on with the
     * flag true.
     */
    public void listViewItemClick(JsonBaseAdapter adapter, PushMessagesPetStatusActivity.ViewHolder holder, View convertView, int position, @Named(name = "extra/target/pet/petId") long petId) {

        AppHelper.showPetFileDetailActivity(this, petId, true);

    }

    /**
     * Called for each row with values read from the row's JSON. It fills the address text and the
     * age-prefixed breed, and marks the first unreadCount rows as new.
     */
    public void setupConvertView(JsonBaseAdapter adapter, PushMessagesPetStatusActivity.ViewHolder holder, String messageId, int position, @Named(name = "extra/target/pet/petAddress/province/desc") @TextOptions(readonly = true) String province, @Named(name = "extra/target/pet/petAddress/city/desc") @TextOptions(readonly = true) String city, @Named(name = "extra/target/pet/petAddress/district/desc") @TextOptions(readonly = true) String district, @Named(name = "extra/target/pet/petBirth") @TextOptions(readonly = true) long petBirth, @Named(name = "extra/target/pet/petBreed/breedDesc") @TextOptions(readonly = true) String petBreed, @Named(name = "type") @TextOptions(readonly = true) int messageType) {

        holder.petAddress.setText(province + city + district);

        // Both dates are formatted with the default time zone. Only the year and month parts are
        // compared below, so the day of the month is ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");

        String currentTime = format.format(new Date());
        String currentYear = currentTime.split("/")[0];
        String currentMonth = currentTime.split("/")[1];
        String petBirthStr = format.format(new Date(petBirth));
        String petBirthYear = petBirthStr.split("/")[0];
        String petBirthMonth = petBirthStr.split("/")[1];

        BigDecimal currentYearBigDecimal = new BigDecimal(currentYear);
        BigDecimal currentMonthBigDecimal = new BigDecimal(currentMonth);
        BigDecimal petBirthYearBigDecimal = new BigDecimal(petBirthYear);
        BigDecimal petBirthMonthBigDecimal = new BigDecimal(petBirthMonth);

        // Prefix the breed with the pet's age in months or years
        int disparityYear = currentYearBigDecimal.subtract(petBirthYearBigDecimal).intValue();
        int disparityMonth = currentMonthBigDecimal.subtract(petBirthMonthBigDecimal).intValue();
        // Worked cases: the same year and month gives the "just born" prefix; the same year with a
        // month difference of 4 gives 4 months. The same year with a negative month difference, or
        // a birth year after the current one, leaves the breed without a prefix.
        if (disparityYear == 0) {
            if (disparityMonth >= 0) {
                if (disparityMonth == 0) {
                    petBreed = "刚出生的" + petBreed;
                } else {
                    petBreed = disparityMonth + "个月的" + petBreed;
                }
            }
        } else if (disparityYear > 0) {
            // One calendar year apart with a negative month difference is under a year: current
            // month 3 and birth month 5 give 12 + (3 − 5) = 10 months. Otherwise the age shows as
            // 1 year.
            if (disparityYear == 1) {
                if (disparityMonth < 0) {
                    petBreed = (12 + disparityMonth) + "个月的" + petBreed;
                } else {
                    petBreed = disparityYear + "岁的" + petBreed;
                }
            } else {
                // Two or more years apart, one year is taken off when this year's birth month is
                // still ahead. For example, 3 years apart with a month difference of −1 shows 2
                // years.
                petBreed = (disparityMonth < 0 ? disparityYear - 1 : disparityYear) + "岁的" + petBreed;
            }
        }

        holder.petFileNameTextView.setText(petBreed);

        // Rows at positions 0 to unreadCount − 1 get the marker. All later rows hide it, which
        // also clears it on recycled views.
        if (position < unreadCount) {
            holder.newMessageImageView.setVisibility(View.VISIBLE);
        } else {
            holder.newMessageImageView.setVisibility(View.GONE);
        }
    }

    private View emptyTipsView;

    @InheritedActionMarker
    public void onJsonMap(@Named(name="")JsonNode jn){
        // Only a replacing load (first load or refresh) changes the empty tip. Appending pages
        // leaves it as it is.
        if (isReplaceData) {
            try {
                // A missing root, a JSON null, or an array of length 0 all count as empty. If
                // getArrayLength throws, the exception is logged and the visibility is left
                // unchanged.
                if (jn == null ||
                        jn.type == JsonType.NULL ||
                        (jn.type == JsonType.ARRAY && jn.getArrayLength() == 0)) {
                    emptyTipsView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipsView.setVisibility(View.GONE);
                }
            } catch (JsonFormatException e) {
                Logger.printStackTrace(e);
            }
        }
    }
    boolean isReplaceData = false;

    public boolean isReplaceData() {
        return isReplaceData;
    }

    private int unreadCount = 0;
}
