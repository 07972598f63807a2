/*
 * Connects the pull-to-refresh view to ComplaintsHistoryFragment: a refresh calls refreshData and
 * a cancel stops the fragment's network requests, and both report true.
 */
package com.fenvivex.fragment;

import com.fenvivex.view.siderload.TopRefreshBottomLoadMoreView;

class RefreshListener implements
		TopRefreshBottomLoadMoreView.OnRefreshListener {
	final ComplaintsHistoryFragment fragment;

	RefreshListener(ComplaintsHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLoad() {
		fragment.refreshData();
		return true;
	}

	@Override
	public boolean onCancel() {
		fragment.cancelNetworkRequests();
		return true;
	}
}
