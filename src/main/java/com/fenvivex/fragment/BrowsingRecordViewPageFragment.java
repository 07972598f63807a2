/*
 * Hosts two pages, the pet and user browsing-record fragments, under a tab header placed at the
 * top. The tab ids and the fragment array are returned in the same order, so tab1 opens fragment1
 * and tab2 opens fragment2. Both fragments are created once with this object, and the same
 * instances are returned on every call.
 */
package com.fenvivex.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvivex.R;

public class BrowsingRecordViewPageFragment extends ViewPagerFragment {
	BrowsingRecordPetFragment fragment1 = new BrowsingRecordPetFragment();
	BrowsingRecordUserFragment fragment2 = new BrowsingRecordUserFragment();

	@Override
	protected int getTabHeaderLayout() {
		return R.layout.browsing_record_view_page_fragment;
	}

	@Override
	protected int[] getTabsIds() {
		return new int[] { R.id.tab1, R.id.tab2 };
	}

	@Override
	protected Fragment[] getFragments() {
		return new Fragment[] { fragment1, fragment2 };
	}

	@Override
	protected void initView(View rootView) {

	}

	@Override
	protected void setTabSelected(View tabView, boolean selected, int position) {
		tabView.setSelected(selected);
	}

	@Override
	protected void setTabHeader(View view) {

	}

	@Override
	protected void onMyPagesScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	protected void onMyPagesScrollStateChanged(int arg0, int arg1) {

	}

	@Override
	protected TabHeaderGravity getTabHeaderGravity() {
		return TabHeaderGravity.TOP;
	}
}
