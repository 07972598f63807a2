/*
 * Static helpers for Android views that size a ListView or GridView to the full height of its
 * items, measure a view without a parent, convert dimension units to pixels, and decide whether a
 * drag in some direction can still be used by a view or one of its descendants. The drag check
 * starts from raw deltas, turns them into a DragDirection with getDragDirection, then calls the
 * direction overload of isDragable. That overload first checks the touch point with isTouchOnView
 * and then recurses into pager fragments, scroll children, adapter rows and plain ViewGroup
 * children. All members are static and share no mutable state.
 */
package com.fenvivex.view.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fenvivex.view.dragable.DragDirection;
import com.fenvivex.view.dragable.Dragable;

public class ViewUtil {

    public static final int INVALID = Integer.MIN_VALUE;

    /**
     * 按照指定的列数和纵向间隔,适当重新调整AbsListView
     * 控件的高度,比如:ListView或GridView,使其高度是内部元素的整体的实际高度之和
     *
     * @param absListView ListView或GridView
     * @param numColumns 列数
     * @param verticalSpacing 纵向间隔
     */
    public static void setAbsListViewHeight(AbsListView absListView, int numColumns, int verticalSpacing){
        // The height comes from adapter items measured one by one, so it can exceed the list's
        // current on-screen height.
        int totalHeight = getAbsListViewHeight(absListView,numColumns,verticalSpacing);
        ViewGroup.LayoutParams params = absListView.getLayoutParams();
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams)params).setMargins(0, 0, 0, 0);
        absListView.setLayoutParams(params);
    }

    /**
     * 返回按照指定的列数和纵向间隔的AbsListView
     * 控件的高度,比如:ListView或GridView,使其高度是内部元素的整体的实际高度之和
     *
     * @param absListView ListView或GridView
     * @param numColumns 列数
     * @param verticalSpacing 纵向间隔
     * @return 内部元素的整体高度
     */
    public static int getAbsListViewHeight(AbsListView absListView, int numColumns, int verticalSpacing) {
        // Size 0 with UNSPECIFIED lets the list and each item take its natural size with no bound.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        absListView.measure(width, height);
        ListAdapter listAdapter = absListView.getAdapter();
        if (listAdapter == null) {
            // A list without an adapter counts as empty, height 0.
            return 0;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        // ListView: each row is freshly built with a null convertView and measured, then one
        // divider is added between each pair of rows. For example, 3 rows of 40px with a 2px
        // divider give 120 + 2*2 = 124.
        if (absListView instanceof ListView) {
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, absListView);
                listItem.measure(width, height);
                totalHeight += listItem.getMeasuredHeight();
            }
            if (count != 0) {
                // 加上分割线的高度
                totalHeight += ((ListView) absListView).getDividerHeight() * (count - 1);
            }
        } else if (absListView instanceof GridView) {
            // GridView: the row count is count/numColumns rounded up, and every row takes the
            // first item's height. For example, 7 items in 3 columns gives 2 + 1 = 3 rows; with
            // 50px items and spacing 10 that is 150 + 20 = 170. numColumns must be non-zero. Other
            // AbsListView types return 0.
            int excessRow = (count%numColumns > 0) ? 1 : 0;
            if (listAdapter.getCount() != 0) {
                View listItem = listAdapter.getView(0, null, absListView);
                listItem.measure(width, height);
                int viewRow = count / numColumns + excessRow;
                totalHeight = listItem.getMeasuredHeight() * viewRow + verticalSpacing * (viewRow - 1);
            }
        }
        return totalHeight;
    }

    /**
     * 测量view的宽度和高度
     */
    public static void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            // A view that has no params yet is measured as MATCH_PARENT wide and WRAP_CONTENT
            // high.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The parent spec is 0, which is UNSPECIFIED mode. A fixed width becomes an exact spec,
        // while MATCH_PARENT or WRAP_CONTENT gives an unbounded spec, so the view reports its
        // natural width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int childHeightSpec;
        // Only a positive fixed height is exact. Zero, MATCH_PARENT and WRAP_CONTENT all measure
        // the height unbounded.
        if (p.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
    }
    
    public static int getViewWidth(View v) {
        // Re-measures, which replaces the size measured in the last layout pass.
        measureView(v);
        return v.getMeasuredWidth();
    }
    
    public static int getViewHeight(View v) {
    	measureView(v);
        return v.getMeasuredHeight();
    }
    

    /**
     * Converts a value in the given unit to pixels. pt is 1/72 inch and mm is 1/25.4 inch, both
     * scaled by the horizontal dpi, xdpi. For example, 10dp at density 2.0 gives 20px. An unknown
     * unit gives 0.
     */
    public static float applyDimension(int unit, float value,
                                              DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f/72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f/25.4f);
        }
        return 0;
    }

    /**
     * 判斷當前view在指定方向是否可以繼續滾動
     * @param view 當前view
     * @param x 指定點(比如監聽滑動事件的點)的x座標
     * @param y 指定點(比如監聽滑動事件的點)的y座標
     * @param deltaX 指定滾動的x方向距離
     * @param deltaY 指定滾動的y方向距離
     * @return view是否可以在指定方向滾動
     */
    public static boolean isDragable(View view, float x, float y, float deltaX, float deltaY) {
        DragDirection dragDirection = getDragDirection(deltaX, deltaY);
        return isDragable(view, dragDirection, x, y);
    }

    /**
     * Horizontal wins only when strictly larger for RIGHT, but on a tie for LEFT and DOWN. So
     * (5,5) gives DOWN, (5,-5) gives UP and (-5,5) gives LEFT. (0,0) falls through to UP, so NONE
     * is never returned.
     */
    public static DragDirection getDragDirection(float deltaX, float deltaY) {
        DragDirection dragDirection = DragDirection.NONE;
        if (deltaX > 0 && Math.abs(deltaX) > Math.abs(deltaY)) {
            dragDirection = DragDirection.RIGHT;
        } else if (deltaX < 0 && Math.abs(deltaX) >= Math.abs(deltaY)) {
            dragDirection = DragDirection.LEFT;
        } else if (deltaY > 0 && Math.abs(deltaY) >= Math.abs(deltaX)) {
            dragDirection = DragDirection.DOWN;
        } else {
            dragDirection = DragDirection.UP;
        }
        return dragDirection;
    }

    /**
     * True when the view, or a descendant under the touch point, can still scroll in
     * dragDirection. x and y are compared with window coordinates.
     */
    public static boolean isDragable(View view, DragDirection dragDirection, float x, float y) {
        if (view == null) {
            return false;
        }

        if (!isTouchOnView(view, x, y)) {
            return false;
        }

        // A Dragable view decides alone; if it answers false, its children are not checked.
        if (view instanceof Dragable) {
            if (((Dragable)view).isDragable(dragDirection, x, y)) {
                return true;
            }
        } else if (view instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) view;
            if (viewPager.getAdapter() == null) {
                return false;
            }

            // RIGHT is possible on any page except the first and LEFT on any page except the last.
            // UP and DOWN go on to the fragment check.
            switch (dragDirection) {
                case RIGHT: {
                    if (viewPager.getCurrentItem() != 0) {
                        return true;
                    }
                    break;
                }
                case LEFT: {
                    if (viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1) {
                        return true;
                    }
                }
            }
            // For a FragmentPagerAdapter, the fragment from getItem at the current position is
            // asked, and its root view is checked recursively.
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof FragmentPagerAdapter) {
                Fragment f = ((FragmentPagerAdapter)adapter).getItem(viewPager.getCurrentItem());
                if (f != null) {
                    View fView = f.getView();
                    if (fView == null) {
                        return false;
                    }
                    if (isDragable(fView, dragDirection, x, y)) {
                        return true;
                    }
                }
            }
        } else if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            // Only the first child is checked, and the touch must fall on it.
            View child = scrollView.getChildAt(0);
            if (child == null) {
                return false;
            }

            if (!isTouchOnView(child, x, y)) {
                return false;
            }

            // DOWN can scroll while scrollY is not 0. UP can scroll while the child's height plus
            // vertical margins exceeds the visible height plus scrollY. For example, with a
            // visible height of 800 and a child of 1200, scrollY 300 gives 1200 > 1100, so true;
            // at scrollY 400 it is false.
            if (dragDirection.equals(DragDirection.DOWN)) {
                if (scrollView.getScrollY() != 0) {
                    return true;
                }
            } else if (dragDirection.equals(DragDirection.UP)) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                int height = scrollView.getHeight() - scrollView.getPaddingBottom() - scrollView.getPaddingTop();
                int scrollHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                if (scrollHeight > height + scrollView.getScrollY()) {
                    return true;
                }
            }

            // When the ScrollView itself is at its limit, a scrollable descendant under the touch
            // can still take the drag.
            if (isDragable(child, dragDirection, x, y)) {
                return true;
            }
        } else if (view instanceof HorizontalScrollView) {
            // Horizontal counterpart: RIGHT uses scrollX, and LEFT compares the child's width plus
            // horizontal margins with the visible width plus scrollX.
            HorizontalScrollView scrollView = (HorizontalScrollView) view;
            View child = scrollView.getChildAt(0);
            if (child == null) {
                return false;
            }

            if (!isTouchOnView(child, x, y)) {
                return false;
            }

            if (dragDirection.equals(DragDirection.RIGHT)) {
                if (scrollView.getScrollX() != 0) {
                    return true;
                }
            } else if (dragDirection.equals(DragDirection.LEFT)) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                int width = scrollView.getWidth() - scrollView.getPaddingRight() - scrollView.getPaddingLeft();
                int scrollHeight = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (scrollHeight > width + scrollView.getScrollX()) {
                    return true;
                }
            }

            if (isDragable(child, dragDirection, x, y)) {
                return true;
            }
        } else if (view instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) view;
            if (adapterView.getAdapter() == null) {
                return false;
            }

            // DOWN is possible if the first visible item is not item 0, or if the first child's
            // top differs from the top padding, as when a row is partly scrolled off.
            if (dragDirection.equals(DragDirection.DOWN)) {
                View c = adapterView.getChildAt(0);
                if (c == null) {
                    return false;
                }
                int firstTop = c.getTop();
                int listPadding = adapterView.getPaddingTop();
                if (adapterView.getFirstVisiblePosition() != 0 || Math.abs(firstTop - listPadding) > 0) {
                    return true;
                }
            } else if (dragDirection.equals(DragDirection.UP)) {
                // UP is possible if the last child's bottom lies below the bottom padding, or if
                // the last visible item is not the adapter's final item.
                View c = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (c == null) {
                    return false;
                }
                int lastBottom = c.getBottom();
                int listBottom = adapterView.getHeight() - adapterView.getPaddingBottom();
                if (lastBottom > listBottom || adapterView.getLastVisiblePosition() != adapterView.getCount() - 1) {
                    return true;
                }
            }
            // Child indexes run from 0 whatever the adapter position. For example, positions 10 to
            // 14 are children 0 to 4. Null children are skipped.
            int currentCount = adapterView.getLastVisiblePosition() - adapterView.getFirstVisiblePosition() + 1;
            // 子view的索引从0开始,与可见位置无关
            for (int i=0; i<currentCount; i++) {
                View child = adapterView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (isDragable(child, dragDirection, x, y)) {
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            // Any other ViewGroup is dragable if any one child is.
            if (hasDragableChildView((ViewGroup) view, dragDirection, x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first child that can scroll; an empty group gives false.
     */
    private static boolean hasDragableChildView(ViewGroup parent, DragDirection dragDirection, float x, float y){
        boolean result = false;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (ViewUtil.isDragable(parent.getChildAt(i), dragDirection, x, y)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判斷觸摸点是否在view指定區域
     * @param view 指定的view
     * @param x 觸摸点x座標
     * @param y 觸摸点y座標
     * @return 判斷觸摸点是否在view指定區域
     */
    public static boolean isTouchOnView(View view, float x, float y) {
        // Negative coordinates are rejected. The bounds include all four edges, so a view at
        // (100,200) sized 50x30 accepts x from 100 to 150 and y from 200 to 230.
        if (view == null || x < 0 || y < 0) {
            return false;
        }

        //获取view相對window的座標
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }
        return false;
    }

	/**
	 * Unwraps the HeaderViewListAdapter that wraps the adapter when headers or footers are
	 * present, so the caller gets its own adapter. It returns null when there is no adapter. The
	 * cast is unchecked, so a wrong T fails at the caller.
	 */
	@SuppressWarnings("unchecked")
	public static <T > T getAdapter(AdapterView<?> view) {
		Adapter result = view.getAdapter();
		if (result != null) {
			if (result instanceof HeaderViewListAdapter) {
				result = ((HeaderViewListAdapter) result).getWrappedAdapter();
			}
		}
		return (T)result;
	}
}
