/*
 * Shows a paged list of reports with pull-to-refresh and load-more, lets the user like or unlike
 * each report, and shows or hides the host activity's bottom part as the list scrolls. refreshData
 * resets the offset to 0 and asks for the first page; loadMoreData asks for the page at the
 * current offset. After each successful response, setNoLoadMore advances the offset and compares
 * it with total to turn load-more on or off. Like and unlike responses record report ids in two
 * lists and notify the adapter, so setupConvertViewMethod redraws those rows with the bumped
 * count. A successful refresh clears both lists, and onWillShow starts a refresh each time the
 * segment is about to show.
 */
package com.fenvivex.segment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnLoadMoreListener;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView.OnRefreshListener;

import java.util.ArrayList;

public class ComplaintsNewestSegment extends BaseSegment implements OnScrollListener {
	/**
	 * Page size: every reports request asks for this many records, starting at dataStart.
	 */
	private static final int DATA_MAX = 15;
	/**
	 * Offset of the next page to request. Refresh resets it to 0, and each successful page
	 * response adds DATA_MAX, so it goes 15, 30, and so on.
	 */
	int dataStart = 0;
	/**
	 * Report ids liked or unliked in this session through onItemClick. Rows with these ids show
	 * one more than the count in their data; a successful refresh empties both lists.
	 */
	private ArrayList<Long> likedList = new ArrayList<Long>();
	private ArrayList<Long> unLikedList = new ArrayList<Long>();

	/**
	 * The prefix, suffix and description strings here match the names of the
	 * setupConvertViewMethod, onItemClick and isListViewDataReplaceable members below, so renaming
	 * one side means changing the other.
	 */
	@Named(name = "reports")
	@ParamMarker
	@ViewBinding(
			target = ViewHolder.class, 
			id = R.layout.complaints_list_item, 
			prefix="setupConvertViewMethod",
			suffix="onItemClick",
			description = "isListViewDataReplaceable")
	ListView listView;

	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	/**
	 * Compared with dataStart in setNoLoadMore to decide whether another page exists.
	 */
	@Named(name = "total")
	private int total;

	private View emptyContainerView;
	private View listViewFooter;
	
	/**
	 * Host-activity hook used by the scroll handlers: false hides the bottom part, true shows it.
	 */
	private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;
	
	public ComplaintsNewestSegment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		this.iShowOrHideBottomPart = iShowOrHideBottomPart;
	}
	
	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
		Logger.info(tag, "调试total:" + total);
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.complaints_newest_fragment;
	}

	@Override
	protected void initView(View contentView) {
		listView.setSelector(R.drawable.transparent_bg_shape);
		listView.setOnScrollListener(this);
		
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);

		// Starts cleared so that the first refreshData call is not skipped by its guard.
		isRefreshing = false;
	}

	/**
	 * Passed as the last argument of the first refresh request only; refreshData clears it after
	 * sending, so every later request, including load-more, passes false.
	 */
	private boolean isFirstLoadData = true;

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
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

	boolean isRefreshing;

	/**
	 * The isRefreshing guard stops overlapping refreshes. It is cleared only by the refresh
	 * callback's onCancelTask or onPostResultFormServer, so further calls are ignored until one of
	 * them runs. Load-more stays disabled while the first page is fetched.
	 */
	public void refreshData() {
		if (isRefreshing)
			return;
		topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
		isRefreshing = true;
		isListViewDataReplaceable = true;
		dataStart = 0;
		sendNetworkRequestOnSegment(
				RequestFactory.newReportsRequest(dataStart, DATA_MAX),
				refreshNetworkCallback, isFirstLoadData);
		isFirstLoadData = false;
	}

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
		public void onPostResultFromCache(NetworkResult result) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// A null result counts as success here. On success the liked and unliked lists are
			// cleared, refresh stays enabled and setNoLoadMore moves dataStart from 0 to 15. On
			// failure the data stays marked replaceable, pull-to-refresh is disabled and dataStart
			// stays 0.
			if (result == null || result.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				likedList.clear();
				unLikedList.clear();
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				setNoLoadMore();
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			}
			isRefreshing = false;
		}
	};

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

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
	 * Reads dataStart without changing it. The offset advances only in the success callback, so a
	 * failed load-more requests the same page again next time.
	 */
	final void loadMoreData() {
		sendNetworkRequestOnSegment(
				RequestFactory.newReportsRequest(dataStart, DATA_MAX),
				loadMoreNetworkCallback, isFirstLoadData);
	}

	private DefaultObjectTaskCallback loadMoreNetworkCallback = new DefaultObjectTaskCallback() {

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
			// On success it scrolls to dataStart + 1 before setNoLoadMore advances the offset. For
			// example, after the first page dataStart is 15, so the list scrolls to position 16,
			// just past the old page boundary.
			topRefreshBottomLoadMoreView.finishLoadMore(result.isSuccess());
			if (result.isSuccess()) {
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};

	/**
	 * @Description 加载更多的时候，增加已载入的记录数，
	 * 已全部载入时关闭加载更多并显示底部提示
	 */
	final void setNoLoadMore() {
		// Worked example with total 20: the first success makes dataStart 15, which is below 20,
		// so load-more is enabled and any footer is removed. The second success makes it 30, which
		// is at least 20, so load-more is disabled and the footer is added. With total 0, the
		// first success already shows the footer.
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			// The footer is inflated once and the same view is reused on later calls.
			if (listViewFooter == null) {
				listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(
						R.layout.no_load_more_list_footer, null);
			}
			// Adds the footer only when the list has no footer at all, so it is never added twice.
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
	 * True while a refresh is pending and after a failed refresh; false after a successful one. It
	 * is read through the method below, whose name the ListView annotation refers to.
	 */
	boolean isListViewDataReplaceable = true;

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	class ViewHolder {

		@Named(name = "likedCount")
		private TextView likedCountTextView;

		private ImageView loveImageView;
		
		private ImageView hateImageView;

		private long likedCount;
		
		private long unlikedCount;

		@Named(name = "unlikedCount")
		private TextView unlikedCountTextView;

		@Wrapper(
				target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@Named(name = "createTime")
		private TextView createTimeTextView;

		@Named(name = "userNickName")
		private TextView userNickNameTextView;

		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;

		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;

		@Named(name = "content")
		private TextView contentTextView;

	}
	
	public void setupConvertViewMethod(
			JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, 
			String description, int position,
			@Named(name="likedCount") long likedCount,
			@Named(name="unlikedCount") long unlikedCount,
			@Named(name="reportId") long reportId) {
		// If the row's report is in likedList, it shows the filled icon and the server count plus
		// one, so a count of 4 shows as 5. Otherwise only the icon is reset, and the count text is
		// left as set elsewhere. The unliked branch below works the same way.
		if (likedList.contains(reportId)) {
			viewHolder.loveImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_like_already));
			viewHolder.likedCountTextView.setText(String.valueOf(likedCount + 1));
		} else {
			viewHolder.loveImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_like_normal));
		}
		
		//已点踩
		if (unLikedList.contains(reportId)) {
			viewHolder.hateImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
			viewHolder.unlikedCountTextView.setText(String.valueOf(unlikedCount + 1));
		} else {
			viewHolder.hateImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(R.drawable.icon_complaint_unlike_normal));
		}
	}
	
	
	public void onItemClick(
			JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, 
			View onClickView, int position,
			@Named(name="reportId") long reportId) {
		// Only the two count layouts react to taps; other view ids fall through and do nothing.
		// Each callback keeps the report id and adapter so it can redraw the rows when the
		// response arrives.
		switch (onClickView.getId()) {
		case R.id.likedCountLinearLayout:
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(
					RequestFactory.likeReportRequest(reportId),
					new LikeCommonNetworkCallback(reportId, jsonListAdapter), "点赞中");
			break;
		case R.id.unlikedCountLinearLayout:
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(
					RequestFactory.unlikeReportRequest(reportId),
					new UnLikeCommonNetworkCallback(reportId, jsonListAdapter), "点踩中");
			break;
		}
	}
	
	/**
	 * On success it records the report id as liked and notifies the adapter, so
	 * setupConvertViewMethod redraws with the bumped count. On failure it shows a dialog with the
	 * result detail. Liking the same report twice adds a duplicate id, but the row still shows
	 * only one extra like.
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
				getBaseSegmentActivity().showToast("点赞成功");
				likedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
		
	}
	
	/**
	 * Mirrors the like callback, but records ids in unLikedList so those rows show the filled
	 * unlike icon and one extra unlike.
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
				getBaseSegmentActivity().showToast("点踩成功");
				unLikedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", result.getDetail());
			}
		}
		
	}
	
	/**
	 * First visible row index seen by the previous onScroll call that changed it; used to tell the
	 * scroll direction.
	 */
	private int lastVisibleItemPosition = 0;
	private boolean scrollFlag = false;// 标记是否滑动

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// When scrolling stops at the last row the bottom part is hidden, and at the first row it
		// is shown. If the whole list fits on screen, both checks pass and the later show call
		// wins.
		case OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
			scrollFlag = false;
			if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) 
				iShowOrHideBottomPart.showOrHideBottomPart(false);
			if (listView.getFirstVisiblePosition() == 0)
				iShowOrHideBottomPart.showOrHideBottomPart(true);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动状态
			scrollFlag = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:// 触摸后滚动
			scrollFlag = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Moving down the list (a larger first index) hides the bottom part, and moving up shows
		// it. If the index has not changed, it returns early and leaves lastVisibleItemPosition as
		// it was.
		if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
			iShowOrHideBottomPart.showOrHideBottomPart(false);
		} else if (firstVisibleItem < lastVisibleItemPosition) {
			iShowOrHideBottomPart.showOrHideBottomPart(true);
		} else {
			return;
		}
		lastVisibleItemPosition = firstVisibleItem;
	}
	
	@Override
	public void onWillShow() {
		super.onWillShow();
		// Reloads the first page every time the segment is about to show; refreshData's guard
		// skips this if a refresh is still pending.
		refreshData();
	}

	@Override
	protected void onWidgetClick(View view) {
		
	}

}
