/*
 * Hosts three complaint pages, newest, this month and history, behind a top tab header. Each page
 * gets the same IShowOrHideBottomPart, so its scrolling can hide or show the activity's bottom
 * part. Tab ids and fragments are returned in matching order.
 */
package com.fenvivex.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.ComplainActivity;

public class ComplaintsMainViewPagerFagment extends ViewPagerFragment {
	public ComplaintsNewestFragment fragment1  ;
	public ComplaintsThisMonthFragment fragment2  ;
	public ComplaintsHistoryFragment fragment3  ;
	public ComplaintsMainViewPagerFagment(ComplainActivity.IShowOrHideBottomPart ishowOrHideBottomPart) {
		this.fragment1  = new ComplaintsNewestFragment(ishowOrHideBottomPart);
		this.fragment2  = new ComplaintsThisMonthFragment(ishowOrHideBottomPart);
		this.fragment3  = new ComplaintsHistoryFragment(ishowOrHideBottomPart);
	}

	@Override
	protected int getTabHeaderLayout() {
		return R.layout.complaints_main_view_page_fragment;
	}

	@Override
	protected int[] getTabsIds() {
		return new int[] { R.id.tab1, R.id.tab2, R.id.tab3 };
	}

	@Override
	protected Fragment[] getFragments() {
		return new Fragment[] { fragment1, fragment2, fragment3 };
	}

	@Override
	protected void initView(View rootView) {

	}

	@Override
	protected void setTabSelected(View tabView, boolean selected, int position) {
		tabView.setSelected(selected);
	}

	@Override
	protected TabHeaderGravity getTabHeaderGravity() {
		return TabHeaderGravity.TOP;
	}

	@Override
	protected void onMyPagesScrollStateChanged(
			int state, int position) {

		// Refreshes the page at position on every scroll-state change, not only when the page
		// settles. ComplaintsHistoryFragment ignores the call while its earlier refresh is still
		// running. Example: swiping to position 2 refreshes fragment3.
		switch (position) {
		case 0:
			fragment1.refreshData();
			break;
		case 1:
			fragment2.refreshData();
			break;
		case 2:
			fragment3.refreshData();
			break;
		default:
			break;
		}
	}

}
