/*
 * Shows a paged list of the users that a given user id follows, fetched in pages of DATA_MAX
 * through RequestFactory.followsRequest. refreshData resets the offset to 0 and sends the first
 * page with refreshNetworkCallback. loadMoreData sends the page at the current offset with
 * loadMoreNetworkCallback. Both callbacks call setNoLoadMore, which advances the offset and
 * compares it with total to switch load-more off and add an end footer. Each row shows its address
 * and, only when the listed id equals the logged-in user's id, a cancel button whose success
 * triggers a fresh refresh.
 */
package com.fenvivex.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.User;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.TextUtils2;
import com.fenvivex.view.AbRoundImageView;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

/**
 * 关注列表
 */
public class FollowListActivity extends BaseActivity {
    /**
     * Bundle keys read in init; the value under the user id key must be a Long, because init casts
     * it.
     */
    public static final String REQUEST_USER_NICK_NAME_KEY = "userNickName";
    public static final String REQUEST_USER_ID_KEY = "userId";
    /**
     * Page size: the count sent with each request and also the step that setNoLoadMore adds to
     * dataStart.
     */
    private static final int DATA_MAX = 15;

    /**
     * Assigned in init from the inflated list header, not from the activity layout.
     */
    @Named(name = "total")
    @TextOptions(label = "关注人数：")
    @ViewMapIgnore
    private TextView totalTextView;

    /**
     * 底视图
     */
    private View listViewFooter;

    /**
     * 空视图
     */
    private View emptyContainerView;

    /**
     * setNoLoadMore compares the advanced offset with this, and a successful refresh of the user's
     * own list copies it into the stored user's follow count.
     */
    @Named(name = "total")
    int total;

    /**
     * The strings in this annotation match the names of setupConvertViewMethod, onItemClick and
     * isListViewDataReplaceable below, so renaming any of those methods needs the same change
     * here.
     */
    @Named(name = "users")
    @ViewBinding(target = ViewHolder.class, id = R.layout.follow_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
    ListView listView;

    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

    /**
     * 请求开始位置
     */
    int dataStart = 0;

    /**
     * 个人ID
     */
    Long userId;

    /**
     * Id of the logged-in user from Properties; it stays null when Properties has no user, which
     * keeps every cancel button hidden.
     */
    Long targetUserId;

    /**
     * 个人昵称
     */
    private String userNickName;

    @Override
    protected void init() {
        // The header takes list position 0, so item i sits at position i + 1; the load-more scroll
        // relies on this offset.
        View headerView = getLayoutInflater().inflate(R.layout.follow_list_header, null);
        listView.addHeaderView(headerView);
        totalTextView = (TextView) headerView.findViewById(R.id.totalTextView);
        listView.setSelector(R.drawable.transparent_bg_shape);
        topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
        topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
        User user = Properties.getUser();
        if (user != null) {
            targetUserId = user.getId();
        }
        // Precondition: the bundle must hold a Long under REQUEST_USER_ID_KEY, or the cast and
        // unboxing here fail.
        userId = ((Long) getBindle().get(REQUEST_USER_ID_KEY)).longValue();
        userNickName = (String) getBindle().get(REQUEST_USER_NICK_NAME_KEY);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.follow_list_activity;
    }

    @Override
    protected void onWidgetClick(View v) {
    }

    @Override
    protected String getTitleText() {
        // For example, a nickname "Amy" gives "Amy的关注", while a null or blank nickname gives
        // "我的关注".
        return !TextUtils2.isBlank(userNickName) ? userNickName + "的关注" : "我的关注";
    }

    @Override
    protected void onLoadViewFinish() {
        // The first page is requested only once the views are ready, because refreshData touches
        // topRefreshBottomLoadMoreView.
        refreshData();
    }

    @InheritedActionMarker
    private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
        if (total == 0) {
            emptyContainerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainerView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Pull-down starts refreshData and cancelling drops every pending request; both handlers
     * report true.
     */
    private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new TopRefreshBottomLoadMoreView.OnRefreshListener() {
        @Override
        public boolean onLoad() {
            refreshData();
            return true;
        }

        @Override
        public boolean onCancel() {
            cancelNetworkRequests();
            return true;
        }
    };
    /**
     * Pull-up appends the next page, and cancelling also drops all pending requests.
     */
    private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener() {

        @Override
        public boolean onLoad() {
            loadMoreData();
            return true;
        }

        @Override
        public boolean onCancel() {
            cancelNetworkRequests();
            return true;
        }
    };

    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(ProgressStep pregressStep) {
        }

        @Override
        public void onCancelTask() {
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            // The loading indicator is ended on both success and failure; dataStart advances only
            // on success, so a failed page is asked for again from the same offset.
            topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
            if (networkResult.isSuccess()) { //判断上拉加载更多时，是否有更多数据
                // dataStart still holds the offset of the page just received, and +1 skips the
                // header; with dataStart 15 this scrolls to position 16, the first new row.
                listView.smoothScrollToPosition(dataStart + 1);
                setNoLoadMore();
            }
        }
    };

    /**
     * Does nothing while userId is null; the offset sent is dataStart, which setNoLoadMore moved
     * forward after the previous page.
     */
    final void loadMoreData() {
        if (userId != null) {
            if (userId == targetUserId) {
                sendNetworkRequestOnHorizontalProgress(RequestFactory.followsRequest(targetUserId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
            } else {
                sendNetworkRequestOnHorizontalProgress(RequestFactory.followsRequest(userId, dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
            }
        }
    }

    /**
     * Worked example with total 32: the refresh sets dataStart to 15, more is enabled; the next
     * page gives 30, still enabled; the next gives 45 ≥ 32, so load-more is disabled and the
     * footer shown. With total 0, the first call already gives 15 ≥ 0 and shows the footer.
     */
    final void setNoLoadMore() {
        dataStart += DATA_MAX;
        if (dataStart >= total) {
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            // The footer is inflated once and reused, and it is added only while the list has no
            // footer, so repeated calls never stack it.
            if (listViewFooter == null) {
                listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            }
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(listViewFooter);
            }

        } else {
            if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(listViewFooter);
            }
            topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
        }
    }

    /**
     * True from the start of refreshData and after a failed refresh; false after a successful one,
     * and so during the load-more pages that follow it.
     */
    boolean isListViewDataReplaceable = true;

    boolean isListViewDataReplaceable() {
        return isListViewDataReplaceable;
    }

    /**
     * True only for the first refreshData call, whose request gets this as its third argument;
     * later calls pass false.
     */
    private boolean isFirstLoadData = true;
    /**
     * Set by refreshData and cleared on cancel or on any server result; while it is set, further
     * refreshData calls are ignored.
     */
    boolean isRefreshing;
    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(ProgressStep progressStep) {
        }

        @Override
        public void onCancelTask() {
            isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            // Only a non-null, unsuccessful result counts as a failure; a failure also turns
            // pull-down refresh off.
            if (networkResult != null && !networkResult.isSuccess()) { //判断下拉刷新时，是否加载数据成功
                topRefreshBottomLoadMoreView.finishRefresh(false);
                isListViewDataReplaceable = true;
                topRefreshBottomLoadMoreView.setRefreshEnable(false);
            } else {
                topRefreshBottomLoadMoreView.finishRefresh(true);
                isListViewDataReplaceable = false;
                topRefreshBottomLoadMoreView.setRefreshEnable(true);
                setNoLoadMore();
                // When the list is the logged-in user's own, the stored user's follow count is
                // kept in step with total.
                if (userId != null && targetUserId != null) {
                    if (userId.equals(targetUserId)) {
                        User user = Properties.getUser();
                        user.setFollowCount(total);
                    }
                }
            }
            isRefreshing = false;
        }
    };

    /**
     * Load-more is switched off first so that no page request starts while page 0 is loading, and
     * dataStart returns to 0 before the request is built.
     */
    public void refreshData() {
        if (!isRefreshing) {
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            isRefreshing = true;
            isListViewDataReplaceable = true;
            dataStart = 0;
            if (userId != null) {
                if (targetUserId != null && userId == targetUserId) {
                    sendNetworkRequestOnHorizontalProgress(RequestFactory.followsRequest(targetUserId, dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
                } else {
                    sendNetworkRequestOnHorizontalProgress(RequestFactory.followsRequest(userId, dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
                }
            }
            // Cleared even when userId is null and no request was sent.
            isFirstLoadData = false;
        }
    }

    /**
     * Callback for one unfollow request: success shows a toast and reloads the list from page 0,
     * and failure shows the server's detail text in a dialog.
     */
    private class unfollowNetworkCallback extends DefaultObjectTaskCallback {
        JsonBaseAdapter jsonListAdapter;

        public unfollowNetworkCallback(JsonBaseAdapter jsonListAdapter) {
            this.jsonListAdapter = jsonListAdapter;
        }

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
        public void onPostResultFromCache(NetworkResult networkResult) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult networkResult) {
            if (networkResult.isSuccess()) {
                showToast("取消关注成功");
                refreshData();
            } else {
                showTitleTipsDialog("出错了", networkResult.getDetail());
            }
        }
    }

    class ViewHolder {
        @Named(name = "userHeader")
        @Ignored
        @ImageLayout(rows = R.drawable.icon_title_default_user_normal)
        private AbRoundImageView userHeaderAbRoundImageView;

        @Named(name = "userNickName")
        private TextView userNickNameTextView;

        @Named(name = "userGender")
        @ArrayOptions(names = {"1", "2"}, indices = {R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape})
        private ImageView userGenderImageView;

        @Named(name = "userCredit")
        @Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
        private TextView userCreditTextView;

        private TextView addressTextView;

        private ImageView addressImageView;

        @Named(name = "userIntroduction")
        private TextView userIntroductionTextView;

        /**
         * The only view that onItemClick tells apart by its id; a click anywhere else opens the
         * user's detail page.
         */
        @ViewMapClickable
        private TextView cancelFollowTextView;
    }

    /**
     * Per-row setup that receives the three address parts (province, city, district) and shows or
     * hides the cancel button.
     */
    public void setupConvertViewMethod(
            JsonBaseAdapter jsonListAdapter,
            ViewHolder viewHolder,
            String convertViewId,
            int position,
            @Named(name = "userAddress/province/desc") @TextOptions(readonly = true) String province,
            @Named(name = "userAddress/city/desc") @TextOptions(readonly = true) String city,
            @Named(name = "userAddress/district/desc") @TextOptions(readonly = true) String district) {

        //地址
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(district)) {
            // With all three parts empty, the icon is removed but the text stays INVISIBLE, so it
            // still holds its space in the row.
            viewHolder.addressImageView.setVisibility(View.GONE);
            viewHolder.addressTextView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.addressImageView.setVisibility(View.VISIBLE);
            viewHolder.addressTextView.setVisibility(View.VISIBLE);
            viewHolder.addressTextView.setText(TextUtils2.trimNullable(province) + TextUtils2.trimNullable(city) + TextUtils2.trimNullable(district));
        }
        viewHolder.addressTextView.setText(TextUtils2.trimNullable(province) + TextUtils2.trimNullable(city) + TextUtils2.trimNullable(district));

        // The button shows only when viewing one's own list; while userId is null, the row keeps
        // whatever visibility it had before.
        if (userId != null) {
            if (targetUserId != null && userId.equals(targetUserId)) {
                viewHolder.cancelFollowTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cancelFollowTextView.setVisibility(View.GONE);
            }
        }
    }

    public void onItemClick(
            JsonBaseAdapter jsonListAdapter,
            ViewHolder viewHolder,
            View clickView,
            int position,
            @Named(name = "userId") long id) {

        // A tap on the cancel button sends cancelFollowRequest for this row's user id under a
        // dialog progress; a tap anywhere else on the row opens the detail page for the same id.
        if (clickView.getId() == R.id.cancelFollowTextView) {
            sendNetworkRequestOnDialogProgress(RequestFactory.cancelFollowRequest(Long.valueOf(id)), new unfollowNetworkCallback(jsonListAdapter), "取消关注中");
        } else {
            AppHelper.showUserFileDetailActivity(this, id);
        }
    }

}
