/*
 * Base for paged fragments. onScrollingChangeMe calls showTitleFunctionAll(false) on the host only
 * when scrolling has stopped and the host is a BaseFragmentActivity; in every other case it does
 * nothing.
 */
package com.fenvivex.fragment;

import android.support.v4.app.FragmentActivity;

import com.fenvivex.activity.base.BaseFragmentActivity;

public abstract class PageFragment extends BaseFragment {
    protected void onScrollingChangeMe(boolean scrolling) {
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof BaseFragmentActivity){
            BaseFragmentActivity activity=(BaseFragmentActivity)fragmentActivity;
            if(!scrolling){
                activity.showTitleFunctionAll(false);
            }
        }
    }
}
