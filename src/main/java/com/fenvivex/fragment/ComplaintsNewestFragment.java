/*
 * Shows a paged list of complaint reports with pull-to-refresh and load-more, and lets the user
 * like or dislike each one. A refresh resets dataStart to 0 and asks for the first DATA_MAX
 * reports. A load-more asks for the page at the current dataStart. Each successful response calls
 * setNoLoadMore, which advances dataStart and compares it with total to turn load-more and the
 * end-of-list footer on or off. Liked and disliked IDs are kept locally so rows show the raised
 * counts, and a successful refresh clears them; scroll direction shows or hides the activity's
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
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.RequestFactory;
import com.fenvivex.network.result.NetworkResult;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

import java.util.ArrayList;

public class ComplaintsNewestFragment extends BaseFragment implements AbsListView.OnScrollListener {

	@ViewBinding(target = ViewHolder.class, id = R.layout.complaints_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "reports")
	ListView listView;
	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;
	/**
	 * Offset of the next page to request; it is reset to 0 on refresh and advanced by DATA_MAX
	 * only after a successful response.
	 */
	int dataStart = 0;
	// 一次请求返回的数量
	private static final int DATA_MAX = 15;
	/**
	 * Compared with dataStart in setNoLoadMore to decide whether more pages exist.
	 */
	@Named(name = "total")
	private int total;
	// 已点赞的吐槽ID
	private ArrayList<Long> likedList = new ArrayList<Long>();
	// 已点踩的吐槽ID
	private ArrayList<Long> unLikedList = new ArrayList<Long>();
	// 滑动标识
	private boolean scrollFlag = false;
	// 是否是第一次加载数据
	private boolean isFirstLoadData = true;
	// 底部内容信息显示与隐藏
	private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;

	// 刷新操作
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
	// 加载更多操作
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
	// listView FooterView
	private View listViewFooter;

	/**
	 * The callback is kept for onScroll, which calls it on every change of scroll direction.
	 */
	public ComplaintsNewestFragment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		this.iShowOrHideBottomPart = iShowOrHideBottomPart;
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.complaints_newest_fragment;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected void initView(View view) {
		// 修改系统默认的选中颜色
		listView.setSelector(R.drawable.transparent_bg_shape);
		// listView OnScrollListener
		listView.setOnScrollListener(this);
		// 刷新操作
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		// 加载更多操作
		topRefreshBottomLoadMoreView.setOnLoadMoreListener(onLoadMoreListener);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Cleared here so a stale true from an earlier run cannot make refreshData return early.
		isRefreshing = false;
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Guards refreshData against overlapping refreshes; the refresh callback clears it on cancel
	 * or on a server result.
	 */
	boolean isRefreshing;// 是否正在刷新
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
			// A null result falls to the else branch and is handled like a success.
			if (networkResult != null && !networkResult.isSuccess()) {
				topRefreshBottomLoadMoreView.finishRefresh(false);
				// On failure the replaceable flag stays true and pull-to-refresh is disabled.
				isListViewDataReplaceable = true;
				topRefreshBottomLoadMoreView.setRefreshEnable(false);
			} else {
				topRefreshBottomLoadMoreView.finishRefresh(true);
				// The rows are new data, so the locally marked likes and dislikes no longer apply.
				likedList.clear();
				unLikedList.clear();
				// Stays false for later load-more results until the next refreshData sets it true
				// again.
				isListViewDataReplaceable = false;
				topRefreshBottomLoadMoreView.setRefreshEnable(true);
				// Moves dataStart from 0 to DATA_MAX and decides whether load-more stays enabled.
				setNoLoadMore();
			}
			isRefreshing = false;
		};
	};

	public void refreshData() {
		if (isRefreshing) {
			return;
		}
		// 刷新新的数据前禁用加载更多
		topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
		isRefreshing = true;
		isListViewDataReplaceable = true;
		dataStart = 0;
		// isFirstLoadData is true only for the first refresh, so only that request passes true as
		// the third argument.
		sendNetworkRequestOnHorizontalProgress(RequestFactory.newReportsRequest(dataStart, DATA_MAX), refreshNetworkCallback, isFirstLoadData);
		isFirstLoadData = false;
	}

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
			// Unlike the refresh callback, this one reads networkResult without a null check.
			topRefreshBottomLoadMoreView.finishLoadMore(networkResult.isSuccess());
			if (networkResult.isSuccess()) {
				// dataStart still holds the offset of the page just loaded, so with dataStart 15
				// the list scrolls to position 16, just inside the new rows, before setNoLoadMore
				// advances it.
				listView.smoothScrollToPosition(dataStart + 1);
				setNoLoadMore();
			}
		}
	};

	/**
	 * dataStart is not advanced here, so a failed load-more asks for the same offset again next
	 * time.
	 */
	final void loadMoreData() {
		sendNetworkRequestOnHorizontalProgress(RequestFactory.newReportsRequest(dataStart, DATA_MAX), loadMoreNetworkCallback, isFirstLoadData);
	}

	/**
	 * Advances the offset and then checks it against total. With total 20, the first page moves
	 * dataStart to 15, which is below 20, so load-more is enabled. The next page moves it to 30,
	 * so load-more is disabled and the footer is shown.
	 */
	final void setNoLoadMore() {
		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			// The footer is inflated once and reused afterwards.
			if (listViewFooter == null) {
				listViewFooter = getBaseActivity().getLayoutInflater().inflate(R.layout.no_load_more_list_footer, null);
			}
			// Adds the footer only when the list has no footer, so repeated calls do not stack
			// copies.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(listViewFooter);
			}
		} else {
			// After a refresh brings back more data, an earlier end-of-list footer is removed.
			if (listViewFooter != null && listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listViewFooter);
			}
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}

	boolean isListViewDataReplaceable = true;

	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}

	class ViewHolder {
		@Named(name = "content")
		private TextView contentTextView;
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@Named(name = "createTime")
		private TextView createTimeTextView;

		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;
		@Named(name = "likedCount")
		private TextView likedCountTextView;
		private ImageView loveImageView;
		private long likedCount;
		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;
		@Named(name = "unlikedCount")
		private TextView unlikedCountTextView;
		private ImageView hateImageView;
		private long unlikedCount;
		@Named(name = "userNickName")
		private TextView userNickNameTextView;
	}

	/**
	 * Called for each row with its report's counts. If the report was liked or disliked during
	 * this session, the row shows the "already" icon and the server count plus one, so likedCount
	 * 7 shows as 8. Otherwise the icon is set back to normal, because a reused row view may still
	 * show another report's icon.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, String viewName, int position, @Named(name = "likedCount") long likedCount,
			@Named(name = "unlikedCount") long unlikedCount, @Named(name = "reportId") long reportId) {
		if (likedList.contains((Long) reportId)) {
			viewHolder.loveImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_like_already));
			viewHolder.likedCountTextView.setText(String.valueOf(likedCount + 1));
		} else {
			viewHolder.loveImageView.setImageResource(R.drawable.icon_complaint_like_normal);
		}
		if (unLikedList.contains((Long) reportId)) {
			viewHolder.hateImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_complaint_unlike_already));
			viewHolder.unlikedCountTextView.setText(String.valueOf(unlikedCount + 1));
		} else {
			viewHolder.hateImageView.setImageResource(R.drawable.icon_complaint_unlike_normal);
		}
	}

	/**
	 * Sends a like or dislike request depending on which layout was clicked; clicks on any other
	 * view id do nothing.
	 */
	public void onItemClick(JsonBaseAdapter jsonListAdapter, ViewHolder viewHolder, View viewWidget, int position, @Named(name = "reportId") long reportId) {
		switch (viewWidget.getId()) {
		case R.id.likedCountLinearLayout:
			getBaseActivity().sendNetworkRequestOnDialogProgress(RequestFactory.likeReportRequest(reportId), new LikeCommonNetworkCallback(reportId, jsonListAdapter), "点赞中");
			break;
		case R.id.unlikedCountLinearLayout:
			getBaseActivity().sendNetworkRequestOnDialogProgress(RequestFactory.unlikeReportRequest(reportId), new UnLikeCommonNetworkCallback(reportId, jsonListAdapter), "点踩中");
			break;
		}
	}

	/**
	 * Holds the report ID and adapter of one click. On success it records the ID and refreshes the
	 * adapter, so setupConvertViewMethod redraws the row with the raised count. On failure it
	 * shows the server's detail message.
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
				getBaseActivity().showToast("点赞成功");
				likedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}
	}

	/**
	 * Same flow as the like callback, but it records the ID in unLikedList.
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
				getBaseActivity().showToast("点踩成功");
				unLikedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else {
				getBaseActivity().showTitleTipsDialog("出错了", networkResult.getDetail());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * First visible row seen on the previous scroll event, used to tell scroll direction.
	 */
	private int lastVisibleItemPosition = 0;

	/**
	 * If the first visible row moves from 3 to 5, the bottom part is hidden and 5 is stored. A
	 * move back to 2 shows it again. An unchanged position returns early without updating the
	 * stored value.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem > lastVisibleItemPosition) {
			iShowOrHideBottomPart.showOrHideBottomPart(false);
		} else if (firstVisibleItem < lastVisibleItemPosition) {
			iShowOrHideBottomPart.showOrHideBottomPart(true);
		} else {
			return;
		}
		lastVisibleItemPosition = firstVisibleItem;
	}

}
