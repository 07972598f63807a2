/*
 * Shows this month's complaint reports as a paged list with pull-to-refresh and load-more, and
 * lets the user like or dislike a report. refreshData resets the offset dataStart to 0 and
 * requests the first DATA_MAX rows, while loadMoreData requests from the current offset. Both
 * success paths end in setNoLoadMore, which advances the offset and compares it with total to
 * enable load-more or add a no-more footer. isRefreshing blocks overlapping refreshes until the
 * refresh callback clears it. Server-accepted likes and dislikes are kept as report ids that
 * setupConvertViewMethod reads when drawing rows, and a successful refresh clears them.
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

/**
 * Acts as its own scroll listener, registered in initView, and passes scroll changes as booleans
 * to the callback given to the constructor.
 */
public class ComplaintsThisMonthSegment extends BaseSegment implements AbsListView.OnScrollListener {

	/**
	 * First visible row index from the last onScroll call that moved; onScroll compares the new
	 * index with it to tell the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;

	/**
	 * The prefix, suffix and description strings equal the names of setupConvertViewMethod,
	 * onItemClick and isListViewDataReplaceable, so renaming any of those methods means updating
	 * this annotation too.
	 */
	@ViewBinding(target = ViewHolder.class, id = R.layout.complaints_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "reports")
	ListView listView;

	/**
	 * setNoLoadMore compares the advanced offset with this count to decide whether another page
	 * exists.
	 */
	@Named(name = "total")
	private int total;
	private View emptyContainerView;

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.complaints_this_month_fragment;
	}

	@Override
	protected void onWidgetClick(View view) {

	}

	/**
	 * Refreshes every time the segment is about to show, though refreshData returns at once while
	 * a refresh is still pending.
	 */
	@Override
	public void onWillShow() {
		super.onWillShow();
		// 显示当前fragment时刷新
		refreshData();
	}

	@Override
	protected void initView(View view) {

		listView.setSelector(R.drawable.transparent_bg_shape);
		listView.setOnScrollListener(this);

		// 配置刷新样式和事件监听
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);

		isRefreshing = false;

	}

	/**
	 * Page size: both the row count asked for in each request and the step by which setNoLoadMore
	 * advances dataStart.
	 */
	private static final int DATA_MAX = 15;
	/**
	 * Example with total 20: a refresh asks for rows from 0, and success moves this to 15 and
	 * enables load-more. The next page's success moves it to 30, which is at least 20, so
	 * load-more stops and the footer appears.
	 */
	int dataStart = 0;
	private View listViewFooter;
	/**
	 * Ids are added only after the server reports success, and a repeated id changes nothing on
	 * screen because rows only test contains.
	 */
	private ArrayList<Long> likedList = new ArrayList<Long>();
	private ArrayList<Long> unLikedList = new ArrayList<Long>();

	/**
	 * 负责重新刷新数据的方法
	 */
	public void refreshData() {
		// Only the refresh callback's onCancelTask and onPostResultFormServer clear this flag.
		if (isRefreshing) {
			return;
		}
		// 先关闭上拉加载更多的功能
		topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
		// 设置属于刷新状态
		isRefreshing = true;
		// 设置数据ListView数据集合需要刷新
		isListViewDataReplaceable = true;
		// 数据改变游标恒等于0
		dataStart = 0;

		// 发送网络请求刷新数据
		sendNetworkRequestOnSegment(RequestFactory.monthReportsRequest(dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
		// Only the first refresh passes true as the last argument; every later request, load-more
		// included, passes false.
		isFirstLoadData = false;
	}

	/**
	 * Leaves dataStart unchanged, since it advances only in setNoLoadMore after a success, so a
	 * failed load-more asks for the same page again.
	 */
	final void loadMoreData() {
		// 发送网络请求加载更多数据
		sendNetworkRequestOnSegment(RequestFactory.monthReportsRequest(dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
	}

	/**
	 * 一般在这个方法中处理更多加载数据的定位
	 */
	final void setNoLoadMore() {
		dataStart += DATA_MAX;

		// With total 0 the first refresh already gives 15 >= 0, so an empty result shows the
		// footer and disables load-more.
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);

			// 如果尾部控件没有初始化则初始化尾部控件
			if (listViewFooter == null) {
				// Inflated once and kept, so later pages reuse the same footer view.
				listViewFooter = getBaseSegmentActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			}

			// 如果尾部控件没有被添加到列表(ListView)中则讲尾部控件添加到列表中
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(listViewFooter);
			}

		} else {
			// 如果尾部控件被添加到列表(ListView)中则将其从列表中删除
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				// Reached when a later refresh finds more than one page, so a footer added earlier
				// is removed before load-more is re-enabled.
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	/**
	 * Adjusts one row after binding, with the named parameters carrying that row's values. If the
	 * id is in likedList, the filled icon is shown and the count is drawn one higher than
	 * received, so 4 becomes 5. Otherwise only the icon is reset and the count text is left as
	 * bound. The dislike side works the same way with unLikedList.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter, ViewHolder parameters, String readOnlyToken, int position,
			@Named(name = "likedCount") long likedCount, @Named(name = "unlikedCount") long unlikedCount, @Named(name = "reportId") long reportId) {

		if (likedList.contains(reportId)) {
			parameters.loveImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(
					R.drawable.icon_complaint_like_already));
			String str = String.valueOf(likedCount + 1);
			parameters.likedCountTextView.setText(new StringBuilder(str).toString());
		} else {
			parameters.loveImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(
					R.drawable.icon_complaint_like_normal));
		}
		if (unLikedList.contains(reportId)) {
			parameters.hateImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(
					R.drawable.icon_complaint_unlike_already));
			String str = String.valueOf(unlikedCount + 1);
			parameters.unlikedCountTextView.setText(new StringBuilder(str).toString());
		} else {
			parameters.hateImageView.setImageDrawable(getBaseSegmentActivity().getResources().getDrawable(
					R.drawable.icon_complaint_unlike_normal));
		}
	}

	/**
	 * Only the two clickable layouts send requests; each hands the report id and adapter to its
	 * callback so the row can be redrawn after the answer.
	 */
	public void onItemClick(JsonBaseAdapter adapter, ViewHolder viewHolder, View view, int position, @Named(name = "reportId") long reportId) {
		switch (view.getId()) {
		case R.id.likedCountLinearLayout:
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likeReportRequest(reportId),
					new LikeCommonNetworkCallback(reportId, adapter), "点赞中");
			break;
		case R.id.unlikedCountLinearLayout:
			getBaseSegmentActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikeReportRequest(reportId),
					new UnLikeCommonNetworkCallback(reportId, adapter), "点踩中");
			break;

		default:
			break;
		}
	}

	/**
	 * On success it records the id and redraws the list; on failure it shows the server's detail.
	 * Cached results and progress are ignored.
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
		public void onProgressUpdate(ProgressStep progress) {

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
				getBaseSegmentActivity().showToast("点赞成功");
				likedList.add(reportId);
				// Redrawing runs setupConvertViewMethod again, so the row picks up the filled icon
				// and raised count.
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}

	}

	/**
	 * Mirror of LikeCommonNetworkCallback for dislikes, writing to unLikedList.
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
		public void onProgressUpdate(ProgressStep progress) {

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
				getBaseSegmentActivity().showToast("点踩成功");
				unLikedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseSegmentActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}

	}

	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	/**
	 * 下拉刷新事件监听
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
	 * 上啦加载更多事件监听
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

	/**
	 * 专门用于刷新模式的网络任务回调
	 */
	private DefaultObjectTaskCallback refreshNetworkCallback = new DefaultObjectTaskCallback() {

		@Override
		public void onProgressUpdate(ProgressStep progress) {
		}

		@Override
		public void onPreExecute() {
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
			if (networkResult == null || networkResult.isSuccess()) {
				// 刷新头部数据加上是否有数据标识
				topRefreshBottomLoadMoreView.finishRefresh(true);
				// Drops the local plus-one adjustments so rows show the counts just loaded.
				likedList.clear();
				unLikedList.clear();
				// 设置数据ListView数据集合不需要刷新
				isListViewDataReplaceable = false;
				// 重新设置刷新功能为可用
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// 配置上啦加载功能是否可用
				setNoLoadMore();
			} else {
				// 刷新头部数据加上是否有数据标识
				topRefreshBottomLoadMoreView.finishRefresh(false);
				// 设置数据ListView数据集合需要刷新
				isListViewDataReplaceable = true;
				// After a failure, pulling is disabled and the replace flag stays true, so the
				// next successful refresh replaces the list.
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			}
			isRefreshing = false;
		}
	};

	/**
	 * 专门用于加载更多时的网络任务回调
	 */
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
		public void onPostResultFromCache(NetworkResult networkResult) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult networkResult) {
			// 刷新尾部标识加载数据成功或失败
			topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
			// 如果请求网络数据成功则
			if (networkResult.isSuccess()) {
				// Uses the offset before setNoLoadMore advances it: after the first load-more
				// dataStart is 15, so this scrolls to position 16.
				listView.smoothScrollToPosition(dataStart + 1);
				// 配置上啦加载功能是否可用
				setNoLoadMore();
			}
		}
	};

	/**
	 * 当前的网络数据是否需要替换ListView的现有数据或者增加尾部数据
	 */
	boolean isListViewDataReplaceable = true;
	private boolean isFirstLoadData = true;
	boolean isRefreshing;

	class ViewHolder {
		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;

		@Named(name = "content")
		private TextView contentTextView;

		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;

		@Named(name = "likedCount")
		private TextView likedCountTextView;

		@Named(name = "unlikedCount")
		private TextView unlikedCountTextView;

		private ImageView loveImageView;
		private ImageView hateImageView;

		@Named(name = "createTime")
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		private TextView createTimeTextView;

		@Named(name = "userNickName")
		private TextView userNickNameTextView;

		private long likedCount;
		private long unlikedCount;
	}

	// 标志位，滑动后为true 否则为false
	private boolean scrollFlag = false;

	/**
	 * Receives false when the list scrolls toward later rows or rests at its end, and true when it
	 * scrolls back or rests at the top.
	 */
	private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;

	public ComplaintsThisMonthSegment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		this.iShowOrHideBottomPart = iShowOrHideBottomPart;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:// 当不滚动时
			// 是否是滑到底部
			scrollFlag = false;
			// getCount includes footer rows, so once the no-more footer is attached the end means
			// the footer is visible.
			if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
				iShowOrHideBottomPart.showOrHideBottomPart(false);
			}
			// When the whole list fits on screen, both checks pass and true, sent last, wins.
			if (listView.getFirstVisiblePosition() == 0) {
				iShowOrHideBottomPart.showOrHideBottomPart(true);
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:// 当滚动
			scrollFlag = true;
			break;
		case SCROLL_STATE_FLING:
			scrollFlag = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: moving from row 3 to 5 sends false and stores 5. An unchanged index returns
		// before storing, so repeated callbacks at one row send nothing.
		if (firstVisibleItem > lastVisibleItemPosition) {
			iShowOrHideBottomPart.showOrHideBottomPart(false);
		} else if (firstVisibleItem < lastVisibleItemPosition) {
			iShowOrHideBottomPart.showOrHideBottomPart(true);
		} else {
			return;
		}
		lastVisibleItemPosition = firstVisibleItem;
	}

	/**
	 * The parameter shadows the total field, so this only toggles the empty view and leaves the
	 * field that setNoLoadMore reads untouched.
	 */
	@InheritedActionMarker
	private boolean onJsonMap(@NullableString(text = "0") @Named(name = "total") int total) {
		if (total == 0) {
			emptyContainerView.setVisibility(View.VISIBLE);
		} else {
			emptyContainerView.setVisibility(View.GONE);
		}
		return true;
	}
}
