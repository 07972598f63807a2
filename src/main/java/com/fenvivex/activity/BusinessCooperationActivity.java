/*
 * Shows the business cooperation layout under the title 商务合作. emailView and phoneView carry
 * @ViewMapClickable, and their ids are routed through onWidgetClick.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

public class BusinessCooperationActivity extends BaseActivity {
	
	@ViewMapClickable
	private View emailView;
	@ViewMapClickable
	private View phoneView;
	
    @Override
    protected void init() {
    	
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.business_cooperation_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
    	switch (view.getId()) {
		case R.id.emailView:
			break;
		case R.id.phoneView:
			break;

		default:
			break;
		}
    }

    
    @Override
	protected String getTitleText() {
		return "商务合作";
	}

}
