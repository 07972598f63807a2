/*
 * Activity base that fills the content container with a fragment supplied by the subclass. After
 * its own handling, it passes the load-finished notification on to that fragment.
 */
package com.fenvivex.activity.base;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.fragment.BaseFragment;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;

public abstract class BaseFragmentActivity extends BaseActivity {
	@TypeMarker
	@ViewMapIgnore
	private BaseFragment contentFragment;

	@Override
	protected final void setContent() {
		contentFragment = onCreateContentFragment();
		// A null fragment leaves the content container empty, and the lifecycle forwarding below
		// checks the same field before using it.
		if (contentFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.contentView, contentFragment).commit();
		}
	}

	@Override
	protected void init() {

	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected void onLoadViewFinish() {
		super.onLoadViewFinish();
		if (contentFragment != null) {
			contentFragment.onLoadViewFinish();
		}
	}

	protected abstract BaseFragment onCreateContentFragment();
}
