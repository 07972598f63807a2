/*
 * Search screen whose whole content is one SearchViewPageFragmet, placed into frameContainer
 * during init under a fixed title.
 */
package com.fenvivex.activity;

import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.fragment.SearchViewPageFragmet;

public class SearchActivity extends BaseActivity {
    /**
     * Created along with the activity, so each SearchActivity instance commits its own fragment
     * instance.
     */
    SearchViewPageFragmet fragment = new SearchViewPageFragmet();

    @Override
    protected void init() {
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    protected void onWidgetClick(View v) {

    }

    @Override
    protected String getTitleText() {
        return "搜索";
    }

}
