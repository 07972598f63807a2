/*
 * Lists users matching a keyword, fetched in pages of DATA_MAX with pull-to-refresh and load-more.
 * init wires the refresh view listeners and reads the keyword from the intent; onLoadViewFinish
 * sends the first refreshData, and the search button sends another with a new keyword. Each
 * refresh restarts at offset 0 and each load-more asks from the current dataStart; after a
 * successful server result setNoLoadMore advances dataStart by one page and turns load-more off
 * once it reaches total. The Named and ViewBinding annotations carry response key names for total,
 * the users list and each row.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Ignored;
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
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

public class SearchUserResultListActivity extends BaseActivity {

    /**
     * Page size, used as the request count and as the step added to dataStart after each
     * successful page.
     */
    private static final int DATA_MAX = 15;
    /**
     * Intent extra key under which callers pass the search keyword; it is read once in init.
     */
    public static final String SEARCH_KEY_WORD = "keyWord";

    // 搜索用关键字
    private String keyWord = "";

    private View emptyContainerView;

    @ViewMapClickable
    private TextView searchTextView;

    private EditText searchEditText;

    private String userNickName;

    /*
     * 总条数
     */
    @Named(name = "total")
    int total;

    /*
     * 目标用户ID
     */
    Long userId;
    /**
     * Filled from the logged-in user in init, and stays null when Properties.getUser() returns
     * null.
     */
    Long targetUserId;

    /**
     * Offset of the next page to request; refreshData resets it to 0 and setNoLoadMore advances
     * it.
     */
    int dataStart = 0;

    /*
     * 刷新器
     */
    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
    /**
     * Pull-to-refresh restarts the list from the first page; cancelling cancels the pending
     * network requests.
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

    @Override
    protected void init() {

        userListView.setSelector(R.drawable.transparent_bg_shape);

        topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
        topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);

        // 记录当前登录用户ID
        User user = Properties.getUser();
        if (user != null) {
            targetUserId = user.getId();
        }
        Intent i = getIntent();
        if (i != null) {
            keyWord = i.getStringExtra(SEARCH_KEY_WORD);
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.search_user_result_list_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.searchTextView:
                // A blank entry keeps the previous keyword and only shows a toast. A non-blank
                // entry replaces keyWord before refreshData runs; if a refresh is still pending,
                // refreshData does nothing and the next request uses the new keyword.
                if (!TextUtils2.isBlank(searchEditText.getText().toString())) {
                    keyWord = searchEditText.getText().toString();
                    refreshData();
                } else {
                    showToast("关键字为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return "查找用户";
    }

    @Override
    protected void onLoadViewFinish() {
        // The first search is sent from this hook rather than from init.
        refreshData();
    }

    @InheritedActionMarker
    private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
        // A total of 0 shows the empty placeholder and any other value hides it; true is returned
        // either way.
        if (total == 0) {
            emptyContainerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainerView.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * 判断子列表元素是否已经完全加载了
     */
    final void setNoLoadMore() {
        // 增加记录条数，大于总条数认为全部取完
        dataStart = dataStart + DATA_MAX;
        // Example with total 40: the first page moves dataStart to 15 and keeps load-more on, the
        // second moves it to 30, and the third to 45, which is at least 40, so load-more turns off
        // and the end footer is added. With total 0 the first page already ends the list.
        if (dataStart >= total) {
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            // The footer is inflated once and reused, and the count check keeps it from being
            // added twice.
            if (listViewFooter == null) {
                listViewFooter = getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            }
            if (userListView.getFooterViewsCount() == 0) {
                userListView.addFooterView(listViewFooter);
            }
        } else {
            // Removal applies only when the footer was created earlier, for example when a new
            // keyword yields more results than the last one.
            if (listViewFooter != null) {
                if (userListView.getFooterViewsCount() > 0) {
                    userListView.removeFooterView(listViewFooter);
                }
            }
            this.topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
        }
    }

    private View listViewFooter;

    // 加载更多
    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progress) {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelTask() {

        }

        @Override
        public void onPostResultFromCache(NetworkResult result) {
        }

        @Override
        public void onPostResultFormServer(NetworkResult result) {
            // Load-more ends with the result's success flag; on failure dataStart stays, so the
            // next attempt asks for the same page.
            topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());
            if (result.isSuccess()) {
                // Scrolls before setNoLoadMore advances the offset: with dataStart 15 it scrolls
                // to position 16, the second row of the page just loaded, and then dataStart
                // becomes 30.
                userListView.smoothScrollToPosition(dataStart + 1);
                setNoLoadMore();
            }
        }
    };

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

    /**
     * Read through isListViewDataReplaceable(), the method named in the ViewBinding on
     * userListView; true while a refresh is pending or after one failed, false after a successful
     * refresh.
     */
    boolean isListViewDataReplaceable = true;

    boolean isListViewDataReplaceable() {
        return isListViewDataReplaceable;
    }

    // 根据条件刷新
    boolean isRefreshing;

    public void refreshData() {
        // The flag blocks overlapping refreshes; it is cleared by the server result, by
        // cancellation, or at once when the keyword is blank.
        if (!isRefreshing) {
            // Load-more stays off until the refresh result runs setNoLoadMore.
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            isRefreshing = true;

            isListViewDataReplaceable = true;

            dataStart = 0;

            if (!TextUtils2.isBlank(keyWord)) {
                sendNetworkRequestOnHorizontalProgress(RequestFactory.searchUsersRequest(keyWord, 1, null, dataStart, DATA_MAX), refreshNetworkCallback,
                        isFirstLoadData);
            } else {
                showToast("关键字为空");
                isRefreshing = false;
            }

            // Cleared after the first attempt even when the keyword was blank, so only that first
            // request gets true as its last argument.
            isFirstLoadData = false;
        }

    }

    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

        @Override
        public void onProgressUpdate(ProgressStep progress) {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onCancelTask() {
            // Cancelling must clear the flag, or every later refreshData call would be ignored.
            isRefreshing = false;
        }

        @Override
        public void onPostResultFromCache(NetworkResult result) {

        }

        @Override
        public void onPostResultFormServer(NetworkResult result) {

            // A null result takes this branch too; the refresh counts as the first page, so
            // setNoLoadMore moves dataStart from 0 to DATA_MAX and decides load-more from total.
            if (result == null || result.isSuccess()) {
                topRefreshBottomLoadMoreView.finishRefresh(true);
                isListViewDataReplaceable = false;
                topRefreshBottomLoadMoreView.setRefreshEnable(true);
                setNoLoadMore();

                if (userId != null && targetUserId != null) {
                    if (userId == targetUserId) {
                        Properties.getUser().setFollowCount(total);
                    }
                }
            } else {
                // On failure pull-to-refresh is disabled, and load-more stays off as refreshData
                // left it.
                topRefreshBottomLoadMoreView.finishRefresh(false);
                isListViewDataReplaceable = true;
                topRefreshBottomLoadMoreView.setRefreshEnable(false);
            }
            isRefreshing = false;
        }
    };

    private boolean isFirstLoadData = true;

    final void loadMoreData() {
        // Has no isRefreshing check; load-more is switched off in refreshData until setNoLoadMore
        // turns it back on.
        sendNetworkRequestOnHorizontalProgress(RequestFactory.searchUsersRequest(keyWord, 1, null, dataStart, DATA_MAX), loadMoreNetworkCallback,
                isFirstLoadData);
    }

    /**
     * The ViewBinding attributes name the row layout, the holder type, and the methods
     * setupConvertViewMethod, onItemClick and isListViewDataReplaceable.
     */
    @Named(name = "users")
    @ViewBinding(target = ViewHolder.class, id = R.layout.search_user_result_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
    ListView userListView;

    public void setupConvertViewMethod(final JsonBaseAdapter adapter, ViewHolder holder, String dataTitle, int position,
            // JSON
            @Named(name = "userAddress/province/desc") @TextOptions(readonly = true) String addressProvice,
            @Named(name = "userAddress/city/desc") @TextOptions(readonly = true) String addressCity,
            @Named(name = "userAddress/district/desc") @TextOptions(readonly = true) String addressDistrict

    ) {

        // 设置地址的显示
        if (TextUtils.isEmpty(addressProvice) && TextUtils.isEmpty(addressCity) && TextUtils.isEmpty(addressDistrict)) {
            // With no province, city or district, the icon is removed while the text keeps its
            // space as INVISIBLE.
            holder.addressImageView.setVisibility(View.GONE);
            holder.addressTextView.setVisibility(View.INVISIBLE);
        } else {
            holder.addressImageView.setVisibility(View.VISIBLE);
            holder.addressTextView.setVisibility(View.VISIBLE);
            // The three parts are each passed through trimNullable and joined with no separator.
            holder.addressTextView.setText(new StringBuilder(TextUtils2.trimNullable(addressProvice)).append(TextUtils2.trimNullable(addressCity)).append(TextUtils2.trimNullable(addressDistrict)).toString());
        }
        holder.addressTextView.setText(new StringBuilder(TextUtils2.trimNullable(addressProvice)).append(TextUtils2.trimNullable(addressCity)).append(TextUtils2.trimNullable(addressDistrict)).toString());
    }

    public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder, View view, int position,
            @Named(name = "userId") long id) {
        // An id of 0 gets an error toast instead of opening the user detail screen.
        if (id == 0) {
            showToast("抱歉！系统错误");
        } else {
            AppHelper.showUserFileDetailActivity(this, id);
        }

    }

    class ViewHolder {

        @Named(name = "userHeader")
        @Ignored
        @ImageLayout(rows = R.drawable.icon_title_default_user_normal)
        private AbRoundImageView userHeaderAbRoundImageView;

        @Named(name = "userNickName")
        private TextView userNickNameTextView;

        @Named(name = "userIntroduction")
        private TextView userIntroductionTextView;

        @Named(name = "userGender")
        @ArrayOptions(names = { "1", "2" }, indices = { R.drawable.icon_male, R.drawable.icon_female, R.drawable.transparent_bg_shape })
        private ImageView userGenderImageView;

        /**
         * The address views carry no Named key, so only setupConvertViewMethod fills them.
         */
        private ImageView addressImageView;
        private TextView addressTextView;

        @Named(name = "userCredit")
        @Formatted(precision = 2, mode = Formatted.Mode.PERCENTAGE)
        private TextView userCreditTextView;
    }
}
