/*
 * Screen built on the shared base activity; its only behavior here is supplying a fixed title
 * string for the base class to show.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.activity.base.BaseActivity;

public class SubmitOrderActivity extends BaseActivity{

	@Override
	protected void init() {
	}

	@Override
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	protected void onWidgetClick(View v) {			
	}

	@Override
	protected String getTitleText() {		
		return "提交订单";
	}

}
