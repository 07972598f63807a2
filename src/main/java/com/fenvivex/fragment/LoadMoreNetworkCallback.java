/*
 * Handles the server result of a load-more request for ComplaintsHistoryFragment, first ending the
 * view's load-more state with the outcome.
 */
package com.fenvivex.fragment;

import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;

class LoadMoreNetworkCallback extends DefaultObjectTaskCallback {
	final ComplaintsHistoryFragment fragment;

	LoadMoreNetworkCallback(ComplaintsHistoryFragment fragment) {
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
	}

	@Override
	public void onPostResultFromCache(NetworkResult arg0) {
	}

	@Override
	public void onPostResultFormServer(NetworkResult result) {
		fragment.topRefreshBottomLoadMoreView
				.finishLoadMore(result.isSuccess());
		if (result.isSuccess()) {
			// Scrolls before setNoLoadMore moves dataStart, so the target uses the offset of the
			// page just loaded. For the page fetched at 15 it scrolls to 16, and then dataStart
			// becomes 30. On failure dataStart stays put.
			fragment.listView
					.smoothScrollToPosition(fragment.dataStart + 1);
			fragment.setNoLoadMore();
		}
	}
}
