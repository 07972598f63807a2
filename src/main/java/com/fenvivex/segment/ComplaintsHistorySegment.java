/*
 * Shows a paged list of complaint reports with pull-to-refresh, load-more, and per-row like and
 * unlike buttons. refreshData and loadMoreData request pages of 15 from offset dataStart. Their
 * callbacks call setNoLoadMore, which advances dataStart and turns load-more off once it reaches
 * the bound total. Like and unlike results are kept in local id lists, which
 * setupConvertViewMethod reads when drawing rows, and a successful refresh clears them. The scroll
 * callbacks tell the host, through iShowOrHideBottomPart, to hide its bottom part when scrolling
 * down and show it when scrolling up or back at the top.
 */
package com.fenvivex.segment;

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
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

//历史热点
public class ComplaintsHistorySegment extends BaseSegment implements AbsListView.OnScrollListener{
	/**
	 * Report count bound from the "total" key; setNoLoadMore compares dataStart with it to decide
	 * whether more pages exist.
	 */
	@Named(name = "total")
	private int total;
	/**
	 * Rows are built from the "reports" array with ViewHolder and the item layout; the annotation
	 * names the replaceability query, row setup and click methods below.
	 */
	@Named(name = "reports")
	@ViewBinding(target = ViewHolder.class, id = R.layout.complaints_list_item, description = "isListViewDataReplaceable", prefix = "setupConvertViewMethod", suffix = "onItemClick")
	ListView listView;
	private View emptyContainerView;
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
	private static final int DATA_MAX = 15;
	int dataStart = 0;
	private View listViewFooter;
	/**
	 * Report ids liked or unliked in this screen since the last successful refresh, so rows can
	 * show the action before the next reload.
	 */
	private ArrayList<Long> likedList = new ArrayList<Long>();
	private ArrayList<Long> unLikedList = new ArrayList<Long>();
	private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;

	public ComplaintsHistorySegment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		super();
		this.iShowOrHideBottomPart = iShowOrHideBottomPart;
	}

	private boolean scrollFlag = false; // 标记是否滑动
	private boolean isFirstLoadData = true;

	@InheritedActionMarker
	private boolean onJsonMap(@Named(name = "total") @NullableString(text = "0") int t){
		if (t == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}
		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onCancelTask() {

		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// The load-more spinner is stopped on both success and failure; only success moves the
			// offset.
			topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());
			if (result.isSuccess()) {
				// dataStart still holds the offset of the page just loaded, so the scroll lands
				// just past its first row before setNoLoadMore advances it; e.g. dataStart 15
				// scrolls to 16, then becomes 30.
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};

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

	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new TopRefreshBottomLoadMoreView.OnLoadMoreListener(){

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

	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {
		@Override
		public void onPreExecute() {
		}
		@Override
		public void onProgressUpdate(ProgressStep step) {
		}

		@Override
		public void onCancelTask() {
			// Clears the guard so a later refreshData is not blocked after a cancelled request.
			isRefreshing = false;
		}

		@Override
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A null result takes the success branch; only a non-null failure disables
			// pull-to-refresh and leaves the list marked replaceable.
			if(result != null && !result.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				// Local like and unlike marks are dropped because the reloaded rows carry fresh
				// counts from the server.
				likedList.clear();
				unLikedList.clear();
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// Advances dataStart past the first page and decides whether load-more is offered.
				setNoLoadMore();
			}

			// Reset after either branch so the next refresh can start.
			isRefreshing = false;
		}
	};

	/**
	 * Read by the list binding through isListViewDataReplaceable(); refreshData sets it true and a
	 * successful refresh sets it false.
	 */
	boolean isListViewDataReplaceable = true;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.complaints_history_fragment;
	}

	@Override
	protected void onWidgetClick(View widget) {
	}

	boolean isRefreshing;

	@Override
	public void onWillShow() {
		super.onWillShow();
			refreshData();
	}

	@Override
	protected void initView(View view) {
		listView.setSelector(R.drawable.transparent_bg_shape);
		listView.setOnScrollListener(this);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
		isRefreshing = false;
	}

	public void refreshData() {
		// isRefreshing stops a second refresh from starting while one is still waiting for its
		// server result.
		if (!isRefreshing) {
			// Load-more stays off during a refresh; setNoLoadMore turns it back on if total
			// allows.
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			// Only the first request gets isFirstLoadData true; it is cleared right after.
			sendNetworkRequestOnSegment(RequestFactory.hotReportsRequest(dataStart, 15), refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	final void loadMoreData() {
		// Uses dataStart as already advanced by setNoLoadMore, so it requests the next page and
		// not the one just loaded.
		sendNetworkRequestOnSegment(RequestFactory.hotReportsRequest(dataStart, 15), loadMoreNetworkCallback, isFirstLoadData);
	}

	final void setNoLoadMore() {
		// With total 40 the offset goes 15, 30, 45: the first two leave load-more on, and 45
		// disables it and adds the footer; with total 0 the first page already reaches the end.
		dataStart += 15;
		if(dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);

			// The footer view is inflated once and reused.
			if (listViewFooter == null) {
				listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			}
			// 异步加载完成
			if(listView.getFooterViewsCount() == 0) {
				listView.addFooterView(listViewFooter);
			}
		} else {
			// Going back below total, for example after a refresh, removes the end-of-list footer
			// if it was added.
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	public void setupConvertViewMethod(JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder,
									   String data,
									   int position,
									   @Named(name = "likedCount") long likedCount,
									   @Named(name = "unlikedCount") long unlikedCount,
									   @Named(name = "reportId") long id)
	{

		// 根据本地点赞/点踩记录设置图标和计数
		if (likedList.contains(id)) {
			viewHolder.loveImageView.setImageDrawable(
					getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_like_already));
			// The displayed count is the bound count plus one for this screen's own like; the same
			// applies to unlikes below.
			viewHolder.likedCount = likedCount + 1;
			viewHolder.likedCountTextView.setText(String.valueOf(viewHolder.likedCount) + "");
		} else {
			viewHolder.loveImageView.setImageDrawable(
					getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_like_normal));
		}

		if (unLikedList.contains(id)) {
			viewHolder.hateImageView.setImageDrawable(
					getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
			viewHolder.unlikedCount = unlikedCount + 1;
			viewHolder.unlikedCountTextView.setText(String.valueOf(viewHolder.unlikedCount) + "");
		} else {
			viewHolder.hateImageView.setImageDrawable(
					getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_unlike_normal));
		}
	}

	public void onItemClick(JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, View view,
							int position, @Named(name = "reportId") long id){
		// Only the two count layouts, marked clickable in ViewHolder, send a request; any other
		// view is ignored.
		switch (view.getId()) {
			case R.id.likedCountLinearLayout:
				getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likeReportRequest(id),
						new LikeCommonNetworkCallback(id, jsonListAdapter), "点赞中");
				break;

			case R.id.unlikedCountLinearLayout:
				getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikeReportRequest(id),
						new UnLikeCommonNetworkCallback(id, jsonListAdapter), "点踩中");
				break;

			default:
				break;
		}
	}

	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				// On a short list both checks can match, and the second call, which shows the
				// bottom part, runs last.
				if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
					iShowOrHideBottomPart.showOrHideBottomPart(false);
				}
				if (listView.getFirstVisiblePosition() == 0) {
					iShowOrHideBottomPart.showOrHideBottomPart(true);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// firstVisibleItem 是第一个可见项的position值

		if (firstVisibleItem > lastVisibleItemPosition) {

			// First visible row moved down the list, so the bottom part is hidden; moving up shows
			// it.
			iShowOrHideBottomPart.showOrHideBottomPart(false);

		} else if (firstVisibleItem < lastVisibleItemPosition) {

			iShowOrHideBottomPart.showOrHideBottomPart(true);

		} else {
			// Returning without a change of position leaves lastVisibleItemPosition as it is,
			// which is already equal.
			return;
		}
		// 记录上次滑动到的位置
		lastVisibleItemPosition = firstVisibleItem;

	}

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
		public void onProgressUpdate(ProgressStep step) {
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
				getBaseSegmentActivity().showToast("点赞成功");
				// Recording the id and notifying the adapter rebinds rows, so
				// setupConvertViewMethod draws the liked icon and the count plus one.
				likedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				// On failure nothing is recorded and the server detail is shown in a dialog.
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
	}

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
		public void onProgressUpdate(ProgressStep step) {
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
				getBaseSegmentActivity().showToast("点踩成功");
				// Mirrors the like callback, recording the id in unLikedList for the unliked icon
				// and count.
				unLikedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());

			}
		}
	}

	class ViewHolder {
		/**
		 * Counts adjusted by the local like and unlike lists in setupConvertViewMethod.
		 */
		private long likedCount;
		private long unlikedCount;
		@Named(name = "userNickName")
		private TextView userNickNameTextView;
		@Named(name = "content")
		private TextView contentTextView;
		/**
		 * The bound creation time is shown in the year-month-day hour-minute format.
		 */
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@Named(name = "createTime")
		private TextView createTimeTextView;
		@Named(name = "likedCount")
		private TextView likedCountTextView;
		@Named(name = "unlikedCount")
		private TextView unlikedCountTextView;
		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;
		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;
		private ImageView loveImageView;
		private ImageView hateImageView;
	}
}
