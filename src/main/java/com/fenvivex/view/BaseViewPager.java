/*
 * Pager that can be frozen by setCanScroll(false), for example while its page content handles
 * gestures itself.
 */
package com.fenvivex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; while off it neither intercepts nor handles touches.
 */
public class BaseViewPager extends ViewPager {
	private boolean canScroll = true;

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While frozen, super is not called, so the pager never starts a drag; touches still reach
		// the page views.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
