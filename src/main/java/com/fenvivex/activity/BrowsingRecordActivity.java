/*
 * Hosts the browsing-record view-pager fragment inside frameContainer under the title 浏览记录; this
 * screen handles no widget clicks of its own.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.fragment.BrowsingRecordViewPageFragment;

/**
 * 浏览记录
 * 
 */
public class BrowsingRecordActivity extends BaseActivity {
	
	private BrowsingRecordViewPageFragment fragment = new BrowsingRecordViewPageFragment();
	
    @Override
    protected void init() {
    	// replace swaps out whatever is in frameContainer for the single fragment instance that
    	// was created with the activity.
    	getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.browsing_record_activity;
    }

    @Override
    protected void onWidgetClick(View view) {
    }

    
    @Override
	protected String getTitleText() {
		return "浏览记录";
	}

	
}
