/*
 * Ends a ComplaintsHistoryFragment refresh and sets up what follows. isRefreshing is cleared on
 * every server result and on cancel, so refreshData can run again.
 */
package com.fenvivex.fragment;

import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;

class RefreshNetworkCallback extends DefaultObjectTaskCallback {
	final ComplaintsHistoryFragment fragment;

	RefreshNetworkCallback(ComplaintsHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressUpdate(ProgressStep progressStep) {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onCancelTask() {
		fragment.isRefreshing = false;
	}

	@Override
	public void onPostResultFromCache(NetworkResult arg0) {
	}

	@Override
	public void onPostResultFormServer(NetworkResult result) {
		// A result that is present and failed ends the refresh as failed, keeps replace mode and
		// turns refresh off. Any other result, including null, ends the refresh as done, clears
		// the local votes, switches to append mode and turns refresh on. It then lets
		// setNoLoadMore move dataStart from 0 to 15.
		if ((result != null) && !result.isSuccess()) {
			fragment.topRefreshBottomLoadMoreView.finishRefresh(false);
			fragment.isListViewDataReplaceable = true;
			fragment.topRefreshBottomLoadMoreView.setRefreshEnable(false);
		} else {
			fragment.topRefreshBottomLoadMoreView.finishRefresh(true);
			fragment.likedList.clear();
			fragment.unLikedList.clear();
			fragment.isListViewDataReplaceable = false;
			fragment.topRefreshBottomLoadMoreView.setRefreshEnable(true);
			fragment.setNoLoadMore();
		}
		fragment.isRefreshing = false;
	}
}
