/*
 * Two-page search screen built on ViewPagerFragment, with the pet search page under tab1 and the
 * user search page under tab2, matched by array position. The search_tab header is placed at TOP.
 * Because tabHeaderFloatOnPages stays at -1, the header is stacked above the pager rather than
 * floating over it.
 */
package com.fenvivex.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvivex.R;

public class SearchViewPageFragmet extends ViewPagerFragment
{
    
    /**
     * Created along with this object and returned by getFragments, so the pager shows these exact
     * instances.
     */
    SearchPetFragment fragment1 = new SearchPetFragment();
    
    SearchUserFragment fragment2 = new SearchUserFragment();
    
    @Override
    protected int getTabHeaderLayout()
    {
        return R.layout.search_tab;
    }

    @Override
    protected int[] getTabsIds()
    {
        // Order must match getFragments, since the index of each id is the page it selects.
        return new int[]{
                R.id.tab1,
                R.id.tab2
        };
    }

    @Override
    protected Fragment[] getFragments()
    {
        return new Fragment[]{
                fragment1,
                fragment2
        };
    }

    @Override
    protected void initView(View view)
    {
       
    }

    @Override
    protected void setTabSelected(View tabView, boolean selected, int position)
    {
        tabView.setSelected(selected);
    }

    @Override
    protected void setTabHeader(View tabHeader)
    {

    }

    @Override
    protected void onMyPagesScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    protected void onMyPagesScrollStateChanged(int state, int nowPage)
    {
    }

    @Override
    protected TabHeaderGravity getTabHeaderGravity()
    {
        return TabHeaderGravity.TOP;
    }

}
