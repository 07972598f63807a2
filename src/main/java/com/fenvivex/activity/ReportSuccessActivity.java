/*
 * Thanks the user after a report is sent and offers a single title-bar text action that closes the
 * screen.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;

public class ReportSuccessActivity extends BaseActivity {

	@Override
	protected void init() {
		// The title action's callback only calls finish, which closes this thanks screen.
		addTitleTextFunction("完成", 0, new OnTitleWidgetClickCallback() {

			@Override
			public void onClick(View widget, int titleFunctionId) {
				finish();
			}
		}, true);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.report_success_activity;
	}

	@Override
	protected void onWidgetClick(View v) {

	}

	@Override
	protected String getTitleText() {
		return "感谢举报";
	}

}
