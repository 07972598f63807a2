/*
 * Shows this month's reports as a paged list with pull-to-refresh, load-more and per-row
 * like/unlike buttons. refreshData resets dataStart to 0 and requests DATA_MAX rows. loadMoreData
 * requests from the current dataStart. Each successful response moves dataStart forward through
 * setNoLoadMore, which compares it with total to switch load-more and the end footer. The
 * ViewBinding annotation on listView fills it from "reports" and sends row setup, clicks and the
 * replaceable check to the methods named in it. Successful likes and unlikes are kept in two id
 * lists so rows can show the updated counts, and the scroll direction shows or hides the host's
 * bottom part.
 */
package com.fenvivex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.ComplainActivity;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.json.JsonBaseAdapter;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class ComplaintsThisMonthFragment extends BaseFragment implements
        AbsListView.OnScrollListener {

    /**
     * Page size. With total 40, requests start at 0, 15 and 30, and after the third response
     * dataStart is 45, which is at least 40, so load-more is turned off.
     */
    private static final int DATA_MAX = 15;

    TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
    /**
     * Rows come from the "reports" field and are inflated from complaints_list_item into
     * ViewHolder. The prefix, suffix and description strings match the names of
     * setupConvertViewMethod, onItemClick and isListViewDataReplaceable below, so renaming any of
     * those methods breaks the binding.
     */
    @Named(name = "reports")
    @ViewBinding(
            target = ViewHolder.class,
            id = R.layout.complaints_list_item,
            prefix = "setupConvertViewMethod",
            suffix = "onItemClick",
            description = "isListViewDataReplaceable"
    )
    ListView listView;
    /**
     * Offset of the next page to request. refreshData sets it to 0, and setNoLoadMore adds
     * DATA_MAX only after a successful response, so a failed load-more asks for the same page
     * again.
     */
    int dataStart = 0;
    /**
     * Filled from the response's "total" field. setNoLoadMore compares it with dataStart to decide
     * whether more pages exist.
     */
    @Named(name = "total")
    private int total;

    /**
     * Stops overlapping refreshes. It is cleared when a refresh response arrives or the refresh
     * task is cancelled.
     */
    boolean isRefreshing;

    /**
     * Ids of reports liked or unliked in this session. Rows in these lists are drawn with the
     * server count plus one, and both lists are cleared after a successful refresh.
     */
    private ArrayList<Long> likedList = new ArrayList<Long>();
    private ArrayList<Long> unLikedList = new ArrayList<Long>();

    /**
     * Inflated once, on the first time the end of data is reached, then reused for every later add
     * and remove.
     */
    private View listViewFooter;
    private boolean scrollFlag = false;
    /**
     * Passed as the last argument of every request. Only the first refreshData call sends true;
     * later calls, including load-more, send false.
     */
    private boolean isFirstLoadData = true;

    /**
     * The callback is kept so onScroll can reach it.
     */
    public ComplaintsThisMonthFragment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
        this.iShowOrHideBottomPart = iShowOrHideBottomPart;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.complaints_this_month_fragment;
    }

    @Override
    protected void onWidgetClick(View v) {

    }

    @Override
    protected void initView(View v) {
        listView.setSelector(R.drawable.transparent_bg_shape);
        // Registers this fragment as the scroll listener, so onScroll below receives the list's
        // scroll events.
        listView.setOnScrollListener(this);

        topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
        topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Cleared before super runs, so a refresh left unfinished by an earlier run of this
        // fragment cannot make refreshData ignore new calls.
        isRefreshing = false;
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onLoad starts a refresh; onCancel cancels the fragment's network requests.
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

    public void refreshData() {
        if (!isRefreshing) {

            // Load-more stays off until the response arrives, so a page cannot be requested while
            // dataStart is being reset.
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            isRefreshing = true;
            isListViewDataReplaceable = true;
            dataStart = 0;
            sendNetworkRequestOnHorizontalProgress(RequestFactory.monthReportsRequest(
                    dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);

            isFirstLoadData = false;
        }
    }

    /**
     * Has no isRefreshing guard. The offset only moves in the success callback.
     */
    final void loadMoreData() {
        sendNetworkRequestOnHorizontalProgress(RequestFactory.monthReportsRequest(
                dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
    }

    private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onProgressUpdate(ProgressStep progressStep) {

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

            topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());

            if (result.isSuccess()) {
                // dataStart still holds the start of the page that just arrived. With dataStart 15
                // the list scrolls to position 16, and setNoLoadMore then moves the offset to 30.
                listView.smoothScrollToPosition(dataStart + 1);
                setNoLoadMore();
            }

        }
    };
    private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
        @Override
        public void onProgressUpdate(ProgressStep progressStep) {

        }

        @Override
        public void onPreExecute() {

        }

        // Clearing the flag lets the next pull start a new refresh after a cancel.
        @Override
        public void onCancelTask() {

            isRefreshing = false;

        }

        @Override
        public void onPostResultFromCache(NetworkResult result) {

        }

        @Override
        public void onPostResultFormServer(NetworkResult result) {

            // A null result takes the success branch. On failure refresh is disabled and the data
            // stays marked replaceable.
            if (result != null && !result.isSuccess()) {
                topRefreshBottomLoadMoreView.finishRefresh(false);

                isListViewDataReplaceable = true;
                topRefreshBottomLoadMoreView.setRefreshEnable(false);
            } else {

                topRefreshBottomLoadMoreView.finishRefresh(true);
                likedList.clear();
                unLikedList.clear();

                // After a successful refresh the flag is false, and it stays false for load-more
                // results until the next refreshData.
                isListViewDataReplaceable = false;
                topRefreshBottomLoadMoreView.setRefreshEnable(true);
                setNoLoadMore();
            }

            // Cleared on both success and failure.
            isRefreshing = false;
        }
    };

    final void setNoLoadMore() {
        // The offset moves before the check. With total 20, the refresh makes it 15 (less than
        // 20), so load-more stays on; the next page makes it 30, which turns load-more off and
        // shows the footer. With total 0, the first response already reaches the end.
        dataStart += DATA_MAX;


        if (dataStart >= total) {
            topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
            if (listViewFooter == null) listViewFooter = getBaseActivity()
                    .getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
            // Checking the footer count keeps the footer from being added twice.
            if (listView.getFooterViewsCount() == 0) listView.addFooterView(listViewFooter);

        } else {

            // Removed when a refresh finds more data than before, so the end marker does not stay
            // on a list that can grow.
            if (listViewFooter != null && listView.getFooterViewsCount() > 0)
                listView.removeFooterView(listViewFooter);

            topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
        }
    }

    // Looked up by name through the list binding annotation on listView
    boolean isListViewDataReplaceable = true;

    boolean isListViewDataReplaceable() {
        return isListViewDataReplaceable;
    }


    public void setupConvertViewMethod(final JsonBaseAdapter jsonListAdapter, final ViewHolder viewHolder,
                                       String position, int index,
                                       @Named(name = "likedCount") long likedCount,
                                       @Named(name = "unlikedCount") long unlikedCount,
                                       @Named(name = "reportId") final long reportId) {

        if (likedList.contains(reportId)) {
            viewHolder.loveImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_like_already));
            viewHolder.likedCountTextView.setText(String.valueOf(likedCount + 1));
        } else {
            viewHolder.loveImageView.setImageResource(R.drawable.icon_complaint_like_normal);
        }

        if (unLikedList.contains(reportId)) {
            viewHolder.hateImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
            viewHolder.unlikedCountTextView.setText(String.valueOf(unlikedCount + 1));
        } else {
            viewHolder.hateImageView.setImageResource(R.drawable.icon_complaint_unlike_normal);
        }


    }

    public void onItemClick(final JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, View view, int index,
                            @Named(name = "reportId") final long reportId) {

        // Only the two @ViewMapClickable layouts are handled. Clicks on other views do nothing.
        switch (view.getId()) {

            case R.id.likedCountLinearLayout:
                // The callback gets the id and the adapter so it can mark the row and redraw it on
                // success.
                getBaseActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likeReportRequest(reportId), new LikeCommonNetworkCallback(reportId, jsonListAdapter), "点赞中");

                break;
            case R.id.unlikedCountLinearLayout:
                getBaseActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikeReportRequest(reportId), new UnLikeCommonNetworkCallback(reportId, jsonListAdapter), "点踩中");
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private int lastVisibleItemPosition = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The list moving down (first visible position rising) hides the bottom part, and moving
        // up shows it. Going from 3 to 5 hides it and stores 5. An equal position returns early
        // without storing anything.
        if (firstVisibleItem > lastVisibleItemPosition) {


            iShowOrHideBottomPart.showOrHideBottomPart(false);

        } else if (firstVisibleItem < lastVisibleItemPosition) {

            iShowOrHideBottomPart.showOrHideBottomPart(true);
        } else {

            return;
        }

        lastVisibleItemPosition = firstVisibleItem;
    }

    private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;

    class ViewHolder {

        @Named(name = "userNickName")
        private TextView userNickNameTextView;

        @Named(name = "likedCount")
        private TextView likedCountTextView;

        @Named(name = "unlikedCount")
        private TextView unlikedCountTextView;

        private ImageView loveImageView;
        private ImageView hateImageView;

        @Named(name = "content")
        private TextView contentTextView;

        @Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
        @Named(name = "createTime")
        private TextView createTimeTextView;

        @ViewMapClickable
        private LinearLayout likedCountLinearLayout;
        @ViewMapClickable
        private LinearLayout unlikedCountLinearLayout;

        private long likedCount;
        private long unlikedCount;

    }

    /**
     * On success it shows a toast, adds the id to likedList and calls notifyDataSetChanged, so
     * setupConvertViewMethod draws the liked icon and the raised count. On failure it shows the
     * server's detail message in a dialog.
     */
    private class LikeCommonNetworkCallback extends DefaultObjectTaskCallback {

        long reportId;
        JsonBaseAdapter jsonListAdapter;

        public LikeCommonNetworkCallback(long reportId, JsonBaseAdapter jsonListAdapter) {
            this.reportId = reportId;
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
        public void onPostResultFromCache(NetworkResult result) {

        }

        @Override
        public void onPostResultFormServer(NetworkResult result) {
            if (result.isSuccess()) {
                getBaseActivity().showToast("点赞成功");

                likedList.add(reportId);
                jsonListAdapter.notifyDataSetChanged();

            } else {

                getBaseActivity().showTitleTipsDialog("出错了", result.getDetail());
            }
        }
    }

    /**
     * Works the same way as the like callback, but records the id in unLikedList, which raises the
     * unlike count by one.
     */
    private class UnLikeCommonNetworkCallback extends DefaultObjectTaskCallback {
        long reportId;
        JsonBaseAdapter jsonListAdapter;

        public UnLikeCommonNetworkCallback(long reportId, JsonBaseAdapter jsonListAdapter) {
            this.reportId = reportId;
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
        public void onPostResultFromCache(NetworkResult result) {

        }

        @Override
        public void onPostResultFormServer(NetworkResult result) {
            if (result.isSuccess()) {
                getBaseActivity().showToast("点踩成功");

                unLikedList.add(reportId);
                jsonListAdapter.notifyDataSetChanged();

            } else {
                getBaseActivity().showTitleTipsDialog("出错了", result.getDetail());
            }
        }
    }
}
