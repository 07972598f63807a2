/*
 * Connects the load-more view to ComplaintsHistoryFragment: a load calls loadMoreData and a cancel
 * stops the fragment's network requests, and both report true.
 */
package com.fenvivex.fragment;

import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

class LoadMoreListener implements
		TopRefreshBottomLoadMoreView.OnLoadMoreListener {
	final ComplaintsHistoryFragment fragment;

	LoadMoreListener(ComplaintsHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLoad() {
		fragment.loadMoreData();
		return true;
	}

	@Override
	public boolean onCancel() {
		fragment.cancelNetworkRequests();
		return true;
	}
}
