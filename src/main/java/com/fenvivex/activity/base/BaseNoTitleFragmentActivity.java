/*
 * Fragment-hosting base activity that fixes the title-less layout, skips base view setup and
 * reports a null title.
 */
package com.fenvivex.activity.base;

import com.fenvivex.R;

public abstract class BaseNoTitleFragmentActivity extends BaseFragmentActivity {
    @Override
    protected final int getLayoutId() {
        return R.layout.base_no_title_activity;
    }

    @Override
    protected final void initBaseView() {

    }

    @Override
    protected final String getTitleText() {
        return null;
    }

    @Override
    protected void onInitFinish() { }
}
