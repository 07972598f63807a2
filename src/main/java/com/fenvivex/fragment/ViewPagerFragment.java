/*
 * Base fragment that pairs a pager of subclass-supplied fragments with a tab header inflated from
 * a subclass layout. initBaseView places header and pager in the linear or the frame container,
 * depending on tabHeaderFloatOnPages and getTabHeaderGravity. It then wires the adapter, page
 * listener and tab clicks, and highlights tab 0. Tab clicks and page changes both end in
 * onTabChange, which keeps preTab as the one highlighted tab. getTabsIds and getFragments must
 * describe the same pages in the same order, because one index serves tabs, tabsIds and fragments.
 */
package com.fenvivex.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvivex.R;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.view.BaseViewPager;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.tag.ScrollViewLocker;

public abstract class ViewPagerFragment extends BaseFragment implements View.OnClickListener, ScrollViewLocker
{
    
    /**
     * Overwritten in initBaseView with a freshly inflated pager. setCanScroll, getCurrentPage and
     * getCurrentPagerIndex rely on that pager, so call them only after initBaseView.
     */
    @TypeMarker
    @ViewMapClickable
    private BaseViewPager mTabPager;
    
    /**
     * Filled from getFragments in initBaseView before the adapter is set. The adapter reads it for
     * its count and items, and instantiateItem compares its tags.
     */
    @TypeMarker
    private Fragment[] fragments;
    
    @TypeMarker
    private View tabHeader;
    
    /**
     * Parallel to tabsIds: tabs[i] is the header view with id tabsIds[i], and that index is also
     * the page position.
     */
    @TypeMarker
    View[] tabs;
    
    @TypeMarker
    private ViewPagerAdapter adapter;
    
    @TypeMarker
    private int[] tabsIds;
    
    /** 页面的个数 */
    @TypeMarker
    private int pagerNum;
    
    /** 用于显示选择页卡的View */
    @TypeMarker
    @ViewMapClickable
    private View preTab;
    
    /** 是否是第一次调用onPageScrolled */
    @TypeMarker
    boolean isFirstPageScrollStateChanged = true;
    
    /**
     * Last position reported by onPageScrolled and handed to onMyPagesScrollStateChanged. It stays
     * 0 until the second onPageScrolled call, because the first call is skipped.
     */
    @TypeMarker
    int nowPage;
    
    /**
     * In initBaseView, BOTTOM, LEFT and RIGHT have their own branches, while TOP takes the default
     * branch.
     */
    public enum TabHeaderGravity{
        TOP, BOTTOM, LEFT, RIGHT;
    }
    
    /** tab头栏悬浮时使用FrameLayout，否则使用LinearLayout */
    @TypeMarker
    private FrameLayout frameLayoutContainer;
    /**
     * Neither container is assigned in this class. initBaseView hides the one not used and fills
     * the other, so both must already be set when it runs.
     */
    @TypeMarker
    private LinearLayout linearLayoutContainer;
    
    /**
     * Read only once, in initBaseView, where false turns pager scrolling off; true leaves the
     * pager as inflated.
     */
    private boolean isCanScroll = true;
    
    public ViewPagerFragment()
    {
    }
    
    public ViewPagerFragment(boolean isCanScroll)
    {
        super();
        this.isCanScroll = isCanScroll;
    }
        
    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.view_pager_fragment;
    }
    
    /**
     * Unlike the constructor flag, this can change scrolling at any time once the pager exists.
     */
    @Override
    public void setCanScroll(boolean canScroll) {
    	mTabPager.setCanScroll(canScroll);
    }
    
    /**
     * 返回viewpager中显示的Fragment
     * @return
     */
    protected abstract Fragment[] getFragments();
        
    /**
     * Each id must exist in the tab header layout, because the found view is used without a null
     * check. The array length sets the number of tabs.
     */
    protected abstract int[] getTabsIds();
    
    /**
     * 获取tab头栏的布局文件id
     * @return R.layout.xxx
     */
    protected abstract int getTabHeaderLayout();
            
    @Override
    protected abstract void initView(View view);
            
    /**
     * 设置tab被选中时显示效果
     * @param tabView tab的父view
     * @param selected 是否被选中
     * @param nowTab 当前选中
     */
    protected abstract void setTabSelected(View tabView, boolean selected, int nowTab);
    
    /**
     * Called once the tabs are wired, just before tab 0 is highlighted; asetSelectTab does not
     * call it again for its new header.
     */
    protected void setTabHeader(View tabHeader) {};
        
    protected void onMyPagesScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    protected void onMyPagesScrollStateChanged(int state, int nowPage)
    {
    }
    
    /**
     * <获取tab头栏的位置，确定其是相对于viewpager悬浮还是相对于整体悬浮>
     * @return TOP, BOTTOM, LEFT, RIGHT
     */
    protected abstract TabHeaderGravity getTabHeaderGravity();

    /**
     * 填写tab头栏相对于tab内容栏的距离，若小于0，则不允许悬浮，否则允许悬浮，其
     * 中若getTabHeaderGravity()返回TOP或者BOTTOM，则其是相对于上或下的距离，若返回LEFT
     * 或RIGHT，则为相对于左或右的距离
     * @return
     */
    protected int tabHeaderFloatOnPages() {
        // -1 keeps the header beside the pager, while any value from 0 up floats it. With BOTTOM
        // and 20, the pager gets a 20px bottom margin, so a 48px-tall header covers the lowest
        // 28px of the pager.
        return -1;
    }
   
    @Override
    @SuppressLint("InflateParams")
    protected void initBaseView(View v) {
        // 为了能悬浮，则需要使用framelayout，否则使用linearlayout
        if (!(tabHeaderFloatOnPages() > -1))
        {
            frameLayoutContainer.setVisibility(View.GONE);
            switch (getTabHeaderGravity())
            {
                case BOTTOM:
                {
                    // 将整体布局分为2个布局，pager以及tabHeader
                    linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutContainer.setGravity(Gravity.BOTTOM);
                    
                    // Inflated with no parent, so the view has no layout params until addView
                    // gives it the container's defaults. Reading them before addView would return
                    // null, which is why each cast comes after addView.
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    linearLayoutContainer.addView(mTabPager);
                    
                    LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams)mTabPager.getLayoutParams();
                    // Height 0 with weight 1 lets the header take its own height first and gives
                    // the pager the rest.
                    paramsPager.height = 0;
                    paramsPager.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsPager.weight = 1f;
                    
                    mTabPager.setLayoutParams(paramsPager);
                    
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    linearLayoutContainer.addView(tabHeader);
                    
                    LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams)tabHeader.getLayoutParams();
                    
                    tabHeader.setLayoutParams(tabParams);
                    
                    break;
                }
                case RIGHT:
                {
                    // 将整体布局分为2个布局，pager以及tabHeader
                    linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    linearLayoutContainer.addView(mTabPager);
                    
                    LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams)mTabPager.getLayoutParams();
                    paramsPager.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Same split horizontally: width 0 with weight 1 gives the pager whatever
                    // width the header leaves.
                    paramsPager.width = 0;
                    paramsPager.weight = 1f;
                    
                    linearLayoutContainer.setGravity(Gravity.RIGHT);
                    
                    mTabPager.setLayoutParams(paramsPager);
                    
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    linearLayoutContainer.addView(tabHeader);
                    break;
                }
                case LEFT:
                {
                    // 将整体布局分为2个布局，pager以及tabHeader
                    linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    
                    // The header is added before the pager, so the MATCH_PARENT pager is measured
                    // after it and gets the remaining width.
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    linearLayoutContainer.addView(tabHeader);
                    
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    linearLayoutContainer.addView(mTabPager);
                    
                    LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams)mTabPager.getLayoutParams();
                    paramsPager.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsPager.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    
                    mTabPager.setLayoutParams(paramsPager);
                    break;
                }
                default:
                {
                    // 将整体布局分为2个布局，pager以及tabHeader
                    linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    
                    // Covers TOP and any value not handled above. As with LEFT, adding the header
                    // first leaves the pager the remaining height.
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    linearLayoutContainer.addView(tabHeader);
                    
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    linearLayoutContainer.addView(mTabPager);
                    
                    LinearLayout.LayoutParams paramsPager = (LinearLayout.LayoutParams)mTabPager.getLayoutParams();
                    paramsPager.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    paramsPager.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mTabPager.setLayoutParams(paramsPager);
                    
                    break;
                }
            }
        }
        else
        {
            // Floating layout: both views share the frame, and adding the header after the pager
            // draws it on top.
            linearLayoutContainer.setVisibility(View.GONE);
            
            switch (getTabHeaderGravity())
            {
                case BOTTOM:
                {
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    frameLayoutContainer.addView(mTabPager);
                    
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    frameLayoutContainer.addView(tabHeader);
                    
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)mTabPager.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Only the edge the header sits on gets the margin. The pager is inset by that
                    // amount, and the header, aligned to the same edge, overlaps the pager
                    // wherever it is larger than the margin.
                    params.bottomMargin = tabHeaderFloatOnPages();
                    mTabPager.setLayoutParams(params);
                    
                    FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams)tabHeader.getLayoutParams();
                    params2.gravity = Gravity.BOTTOM;
                    tabHeader.setLayoutParams(params2);
                    
                    break;
                }
                case RIGHT:
                {
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    frameLayoutContainer.addView(mTabPager);
                    
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    frameLayoutContainer.addView(tabHeader);
                    
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)mTabPager.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.rightMargin = tabHeaderFloatOnPages();
                    mTabPager.setLayoutParams(params);
                    
                    FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams)tabHeader.getLayoutParams();
                    params2.gravity = Gravity.RIGHT;
                    tabHeader.setLayoutParams(params2);
                    
                    break;
                }
                case LEFT:
                {
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    frameLayoutContainer.addView(mTabPager);
                    
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    frameLayoutContainer.addView(tabHeader);
                    
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)mTabPager.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.leftMargin = tabHeaderFloatOnPages();
                    mTabPager.setLayoutParams(params);
                    
                    FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams)tabHeader.getLayoutParams();
                    params2.gravity = Gravity.LEFT;
                    tabHeader.setLayoutParams(params2);
                    
                    break;
                }
                default:
                {
                    // Inflated before the pager but added after it, so it is still drawn on top.
                    tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
                    
                    mTabPager = (BaseViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_fragment_pagers, null);
                    frameLayoutContainer.addView(mTabPager);
                    frameLayoutContainer.addView(tabHeader);
                    
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)mTabPager.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.topMargin = tabHeaderFloatOnPages();
                    mTabPager.setLayoutParams(params);
                    
                    FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams)tabHeader.getLayoutParams();
                    params2.gravity = Gravity.TOP;
                    tabHeader.setLayoutParams(params2);
                    break;
                }
            }
        }
        
        if (!isCanScroll)
        {
            mTabPager.setCanScroll(false);
        }
        // 初始化填充viewpager
        fragments = getFragments();
        // Uses the FragmentManager of this fragment's host, not its child manager, so the page
        // fragments are added there.
        adapter = new ViewPagerAdapter(getFragmentManager());
        mTabPager.setAdapter(adapter);
        // 监听页面切换
        mTabPager.setOnPageChangeListener(pageChangeListener);
        
        tabsIds = getTabsIds();
        // The tab count comes from the id array, not the fragment array. An empty id array makes
        // the onTabChange(0) call below fail with an index error.
        pagerNum = tabsIds.length;
        tabs = new View[pagerNum];
        
        // 获取实例，进行初始化
        for (int i = 0; i < pagerNum; i++)
        {
            tabs[i] = tabHeader.findViewById(tabsIds[i]);
            tabs[i].setOnClickListener(this);
        }
        
        setTabHeader(tabHeader);
        
        // 设置初始tab栏
        onTabChange(0);
    }
    
    @Override
    public void onClick(View v)
    {
        // Only tab views get this listener, so the loop normally finds a match; with duplicate ids
        // the first index wins.
        int i = 0;
        for (; i < tabs.length; i++)
        {
            if (v.getId() == tabsIds[i])
            {
                break;
            }
        }
        // 为了 ViewPager 切换 Fragment 到准确的位置
        onTabChange(i);
        // The pager moves after the highlight. If the page changes, onPageSelected calls
        // onTabChange again with the same index, and the same tab ends up highlighted.
        onPageChangeByPos(i);
    }
    
    /**
     * Swaps the header for a fresh copy of the same layout, at the same index and with the old
     * layout params. It then rebuilds the tab list from the new header, highlights position and
     * scrolls the pager there. setTabHeader is not called again, so anything it set on the old
     * header is lost.
     */
    public void asetSelectTab(int position)
    {
        View oldHeader = tabHeader;
        tabHeader = LayoutInflater.from(getActivity()).inflate(getTabHeaderLayout(), null);
        ViewGroup parent = (ViewGroup) oldHeader.getParent();
        int index = parent.indexOfChild(oldHeader);
        parent.removeViewAt(index);
        parent.addView(tabHeader, index, oldHeader.getLayoutParams());
        // The old preTab belonged to the discarded header; clearing it keeps onTabChange from
        // deselecting a view no longer shown.
        preTab = null;

        tabsIds = getTabsIds();
        pagerNum = tabsIds.length;
        tabs = new View[pagerNum];
        
        // 获取实例，进行初始化
        for (int i = 0; i < pagerNum; i++)
        {
            tabs[i] = tabHeader.findViewById(tabsIds[i]);
            tabs[i].setOnClickListener(this);
        }
        
        // 设置初始tab栏
        onTabChange(position);
        onPageChangeByPos(position);
        
    }
    
    /**
     * 根据点击位置重新设定tab栏
     * 
     * @param position
     */
    final void onTabChange(int position)
    {
        // On the first call nothing is highlighted yet. The deselect call receives the new
        // position, not the old tab's index.
        if (preTab != null)
        {
            setTabSelected(preTab, false, position);
        }
        preTab = tabs[position];
        setTabSelected(preTab, true, position);
    }
    
    private void onPageChangeByPos(int position)
    {
        // true makes the pager animate to the page instead of jumping.
        mTabPager.setCurrentItem(position, true);
    }
    
    @Override
    protected void onWidgetClick(View v)
    {
        
    }
	
    /**
     * 获取当前显示Fragment
     */
    public Fragment getCurrentPage()
    {
        // Reads the fragments array through getItem, and that array entry is the instance
        // instantiateItem makes the pager show.
        return adapter.getItem(mTabPager.getCurrentItem());
    }
    
    /**
     * 获取所有page
     */
    public Fragment[] getPagers()
    {
        return fragments;
    }
    
    public int getCurrentPagerIndex()
    {
        return mTabPager.getCurrentItem();
    }
    
    /**
     * Makes the pager show the instances in the fragments array, even when the FragmentManager
     * already holds other fragments under the adapter's tags.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private FragmentManager fm;
        
        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
            this.fm = fm;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // FragmentPagerAdapter either returns the fragment already held under this position's
            // tag, or adds getItem's array entry, which then carries that tag.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            
            // 获得这个Fragment的TAG
            String name = fragment.getTag();
            
            // 如果新的和原始不一样，那就删除旧的Fragment
            if (fragments[position].getTag() == null || !fragments[position].getTag().equals(name))
            {
                // Reached when the array entry has no tag or a different one, for example after
                // getFragments returned new instances while the manager kept older ones. The held
                // fragment is removed and the array's fragment is added under the same tag, so
                // later lookups by tag find it.
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragment);
                // position is below getCount, so the remainder equals position.
                fragment = fragments[position % fragments.length];
                transaction.add(container.getId(), fragment, name);
                transaction.attach(fragment);
                // commit schedules the transaction rather than running it at once.
                transaction.commit();
            }
            
            return fragment;
        }
        
        @Override
        public Fragment getItem(int position)
        {
            return fragments[position];
        }
        
        @Override
        public int getCount()
        {
            return fragments.length;
        }
    }
    
    @TypeMarker
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        
        /** 页面选中时切换tab栏 */
        @Override
        public void onPageSelected(int position)
        {
            // The remainder leaves any position below tabs.length unchanged.
            onTabChange(position % tabs.length);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffSet, int positionOffsetPixels)
        {
            // The first callback only clears the flag, so nowPage and onMyPagesScrolled see only
            // the calls after it.
            if (isFirstPageScrollStateChanged)
            {
                isFirstPageScrollStateChanged = false;
            }
            else
            {
                nowPage = position;
                ViewPagerFragment.this.onMyPagesScrolled(position, positionOffSet, positionOffsetPixels);
            }
        }
        
        /** 每当页面状态变换时被回调; */
        @Override
        public void onPageScrollStateChanged(int state)
        {
            // nowPage is the last position from onPageScrolled, which is not necessarily the
            // selected page.
            ViewPagerFragment.this.onMyPagesScrollStateChanged(state, nowPage);
        }
        
    };
}
