/*
 * Base activity with a fixed title-less layout, no base view setup and a null title, none of which
 * subclasses can override.
 */
package com.fenvivex.activity.base;

import com.fenvivex.R;

public abstract class BaseNoTitleActivity extends BaseActivity {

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
