/*
 * Shows hot reports in pages of 15, with pull-to-refresh, load-more and like/unlike buttons on
 * each row. refreshData and loadMoreData send the requests. Results come back through
 * RefreshNetworkCallback and LoadMoreNetworkCallback, which call setNoLoadMore to advance
 * dataStart against total. The @ViewBinding on listView names the row layout, the ViewHolder class
 * and the methods setupConvertViewMethod, onItemClick and isListViewDataReplaceable. Votes made
 * here are kept in likedList and unLikedList for row drawing, and scrolling tells the activity to
 * hide or show its bottom part.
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

public class ComplaintsHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener{
	class ViewHolder {
		@Named(name = "userNickName")
		private TextView userNickNameTextView;
		@Named(name = "content")
		private TextView contentTextView;
		@Wrapper(target = DateFormatPattern.YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN)
		@Named(name = "createTime")
		private TextView createTimeTextView;

		@Named(name = "likedCount")
		private TextView likedCountTextView;
		@ViewMapClickable
		private LinearLayout likedCountLinearLayout;

		private long likedCount;

		private ImageView loveImageView;

		@Named(name = "unlikedCount")
		private TextView unlikedCountTextView;
		@ViewMapClickable
		private LinearLayout unlikedCountLinearLayout;

		private long unlikedCount;

		private ImageView hateImageView;
	}
	/**
	 * Set while a refresh request is out. refreshData ignores calls while it is true, and
	 * RefreshNetworkCallback clears it on a result or a cancel.
	 */
	boolean isRefreshing;
	/**
	 * Page size: each request asks for up to 15 reports starting at dataStart.
	 */
	private static final int DATA_MAX = 15;
	
	@ViewBinding(target = ViewHolder.class, id = R.layout.complaints_list_item, prefix = "setupConvertViewMethod", suffix = "onItemClick", description = "isListViewDataReplaceable")
	@Named(name = "reports")
	ListView listView;
	
	/**
	 * Compared with dataStart in setNoLoadMore to tell when the last page has been loaded.
	 */
	@Named(name = "total")
	private int total;
	/**
	 * Offset of the next page to request. refreshData resets it to 0, and setNoLoadMore raises it
	 * by 15 after each successful page.
	 */
	int dataStart = 0;
	private View listViewFooter;
	
	/**
	 * Report ids voted on since the last successful refresh; RefreshNetworkCallback empties both
	 * lists.
	 */
	ArrayList<Long> likedList = new ArrayList<Long>();
	ArrayList<Long> unLikedList = new ArrayList<Long>();
	private boolean scrollFlag = false;

	private boolean isFirstLoadData = true;

	TopRefreshBottomLoadMoreView topRefreshBottomLoadMoreView;

	
	private ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart;
	/**
	 * 用来标记数据的变化，是替换还是叠加向后
	 */
	boolean isListViewDataReplaceable = true;
	
	private DefaultObjectTaskCallback loadMoreNetworkCallback = new LoadMoreNetworkCallback(this);

	private TopRefreshBottomLoadMoreView.OnRefreshListener onRefreshListener = new RefreshListener(
			this);

	private TopRefreshBottomLoadMoreView.OnLoadMoreListener onLoadMoreListener = new LoadMoreListener(
			this);

	private DefaultObjectTaskCallback refreshNetworkCallback = new RefreshNetworkCallback(
			this);

	public ComplaintsHistoryFragment(ComplainActivity.IShowOrHideBottomPart iShowOrHideBottomPart) {
		this.iShowOrHideBottomPart = iShowOrHideBottomPart;
	}
	
	@Override
	protected int getContentViewLayoutId() {
		return R.layout.complaints_history_fragment;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void initView(View rootView) {
		listView.setSelector(R.drawable.transparent_bg_shape);
		listView.setOnScrollListener(this);
		topRefreshBottomLoadMoreView.setOnRefreshListener(onRefreshListener);
		topRefreshBottomLoadMoreView
				.setOnLoadMoreListener(onLoadMoreListener);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Clears a flag that may have been left marked as running, so refreshData does not return
		// without requesting.
		isRefreshing = false;
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Starts over from offset 0 in replace mode, with load-more turned off until the result
	 * arrives. isFirstLoadData is true only for the first refresh of this fragment and is passed
	 * to the request helper.
	 */
	public void refreshData() {
		if (!isRefreshing) {
			topRefreshBottomLoadMoreView
					.setLoadMoreEnable(false);
			isRefreshing = true;
			isListViewDataReplaceable = true;
			dataStart = 0;
			sendNetworkRequestOnHorizontalProgress(
					RequestFactory.hotReportsRequest(dataStart, DATA_MAX),
					refreshNetworkCallback, isFirstLoadData);
			isFirstLoadData = false;
		}
	}

	/**
	 * dataStart moves only on success, so after a failed load the next call asks for the same page
	 * again.
	 */
	final void loadMoreData() {
		sendNetworkRequestOnHorizontalProgress(
				RequestFactory.hotReportsRequest(dataStart, DATA_MAX),
				loadMoreNetworkCallback, isFirstLoadData);
	}

	/**
	 * Moves dataStart past the page just loaded and decides whether more remain. Example with
	 * total 40: after the first two pages dataStart is 15 and then 30, both below 40, so load-more
	 * stays on and any footer is removed. After the third page it is 45, so load-more turns off
	 * and the no-more footer is added. The footer is inflated once, kept for reuse and never added
	 * twice.
	 */
	final void setNoLoadMore() {

		dataStart += DATA_MAX;
		if (dataStart >= total) {
			topRefreshBottomLoadMoreView.setLoadMoreEnable(false);
			if (listViewFooter == null)
				listViewFooter = getBaseActivity().getLayoutInflater().inflate(
						R.layout.no_load_more_list_footer, null);
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(listViewFooter);
		} else {
			if ((listViewFooter != null)
					&& (listView.getFooterViewsCount() > 0))
				listView.removeFooterView(listViewFooter);
			topRefreshBottomLoadMoreView.setLoadMoreEnable(true);
		}
	}
	@SuppressWarnings("unused")
	boolean isListViewDataReplaceable() {
		return isListViewDataReplaceable;
	}
	
	/**
	 * Draws a row's vote state. If reportId is in likedList, the "already" icon is shown and the
	 * count is one above the server's, so 7 likes show as 8 after a local like. Otherwise the
	 * normal icon is set, because a reused row may still carry another report's icon. The unlike
	 * side works the same way with unLikedList.
	 */
	public void setupConvertViewMethod(JsonBaseAdapter adapter,
			ViewHolder holder, String position, int str, @Named(name = "likedCount") long likedCount, @Named(name = "unlikedCount") long unlikedCount, @Named(name = "reportId") long reportId) {
		if (likedList.contains(reportId)) {
			holder.loveImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_complaint_like_already));
			holder.likedCountTextView.setText(String.valueOf(likedCount + 1));
		} else {
			holder.loveImageView.setImageResource(R.drawable.icon_complaint_like_normal);
		}
		if (unLikedList.contains(reportId)) {
			holder.hateImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_complaint_unlike_already));
			holder.unlikedCountTextView.setText(String.valueOf(unlikedCount + 1));
		} else {
			holder.hateImageView.setImageResource(R.drawable.icon_complaint_unlike_normal);
		}
			
	}

	/**
	 * Sends a like or unlike request for the clicked row's report behind a progress dialog. The
	 * callback gets the report id and the adapter so it can record the vote and redraw.
	 */
	public void onItemClick(JsonBaseAdapter adapter, ViewHolder holder,
			View v, int position, @Named(name = "reportId") long reportId) {
		switch (v.getId()) {
		case R.id.likedCountLinearLayout:
			getBaseActivity()
					.sendNetworkRequestOnDialogProgress(
							RequestFactory.likeReportRequest(reportId),
							new LikeCommonNetworkCallback(reportId, adapter),
							"点赞中");
			break;
		case R.id.unlikedCountLinearLayout:
			getBaseActivity().sendNetworkRequestOnDialogProgress(
					RequestFactory.unlikeReportRequest(reportId),
					new UnLikeCommonNetworkCallback(reportId, adapter), "点踩中");
			break;
		default:
			break;
		}
	}
	
	private int lastVisibleItemPosition = 0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a change in the first visible item counts: a higher index hides the bottom part, a
		// lower one shows it, and the same index does nothing.
		if(firstVisibleItem>lastVisibleItemPosition){
			//隐藏底部
			iShowOrHideBottomPart.showOrHideBottomPart(false);
		}else if (firstVisibleItem<lastVisibleItemPosition){
			//显示底部
			iShowOrHideBottomPart.showOrHideBottomPart(true);
		}
		lastVisibleItemPosition = firstVisibleItem;
	}
	private class UnLikeCommonNetworkCallback extends
			DefaultObjectTaskCallback {
		long reportId;
		JsonBaseAdapter jsonListAdapter;

		public UnLikeCommonNetworkCallback(long reportId,
				JsonBaseAdapter jsonListAdapter) {
			super();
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
		public void onPostResultFromCache(NetworkResult arg0) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			// On success the id is recorded and the adapter redrawn, so setupConvertViewMethod
			// shows the vote. On failure the server's detail is shown in a dialog and nothing is
			// recorded.
			if (result.isSuccess()) {
				getBaseActivity().showToast("点踩成功");
				unLikedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else
				getBaseActivity().showTitleTipsDialog("出错了", result.getDetail());
		}

	}
	private class LikeCommonNetworkCallback extends
			DefaultObjectTaskCallback {
		long reportId;
		JsonBaseAdapter jsonListAdapter;

		public LikeCommonNetworkCallback(long reportId,
				JsonBaseAdapter jsonListAdapter) {
			super();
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
		public void onPostResultFromCache(NetworkResult arg0) {
		}

		@Override
		public void onPostResultFormServer(NetworkResult result) {
			if (result.isSuccess()) {
				getBaseActivity().showToast("点赞成功");
				likedList.add(reportId);
				jsonListAdapter.notifyDataSetChanged();
			} else
				getBaseActivity().showTitleTipsDialog("出错了", result.getDetail());
		}

	}
}
