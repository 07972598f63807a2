/*
 * Shows the profile-editing screen, where both the skip button and the back action lead straight
 * to the main activity instead of returning to the previous screen.
 */
package com.fenvivex.activity;

import android.view.View;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class ConsummateUserDataActivity extends BaseActivity {
	@ViewMapClickable
	TextView skipTextView;

	@Override
	protected void init() {

	}
	@Override
	protected int getContentLayoutId() {
		return R.layout.consummate_user_data_activity;
	}
	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.skipTextView:
			AppHelper.showMainActivity(this);
			break;
	
		default:
			break;
		}
	}
	@Override
	protected String getTitleText() {
		return "编辑资料";
	}
	@Override
	protected void onBack() {
		AppHelper.showMainActivity(ConsummateUserDataActivity.this);
	}
}
