/*
 * Lays out a horizontal row of two children, each as wide as the screen, where a drag reported
 * from outside slides the first in from the left and cross-fades it against the second.
 * onAttachedToWindow sets the widths and parks child1 one screen width to the left; it must run
 * before any percent or mode call. The State enum declared here is shared with the other sliding
 * views, which follow the same sequence: enter a moving state, feed percents, then enter Moved or
 * Normal. state is volatile, so a write from one thread is seen by touch handling on another.
 */
package com.fenvivex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvivex.util.DisplayUtil;

public class SildeMoveTitleView extends LinearLayout {

	public String tag = SildeMoveTitleView.class.getSimpleName();

	private volatile State state = State.Normal;/*== 内部状态 ==*/
	private View child1; // 第一个子控件,加載上边来的弹出部分
	private View child2; // 第二个子控件
	private int leftMenuIconNativeWidth;
	public enum State {
		Normal, OpenMoving, CloseMoving, Moved, AsyncOpenMoving, AsyncCloseMoving
	}

	public SildeMoveTitleView(Context context) {
		super(context);
		init(context);		
	}

	public SildeMoveTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SildeMoveTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setLongClickable(true);// 允许长时间点击
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// In Moved state each touch down sets the window to pan for the soft keyboard and keep it
		// hidden; getContext must be an Activity or the cast fails.
		if((state==State.Moved) && ev.getAction()== MotionEvent.ACTION_DOWN){
			((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = DisplayUtil.getScreenWidthPx();
		setLayoutParams(layoutParams);
		child1 = getChildAt(0);
		LayoutParams childParams = (LayoutParams) child1.getLayoutParams();
		childParams.width = DisplayUtil.getScreenWidthPx();
		// A negative margin equal to the screen width puts child1 fully off to the left, leaving
		// child2 in view.
		childParams.leftMargin = -DisplayUtil.getScreenWidthPx();
		child1.setLayoutParams(childParams);
		child2 = getChildAt(1);
		childParams = (LayoutParams) child2.getLayoutParams();
		childParams.width = DisplayUtil.getScreenWidthPx();
		child2.setLayoutParams(childParams);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == SildeMoveTitleView.State.Normal
				|| state == SildeMoveTitleView.State.Moved) {// 正常状态不拦截
			return false;
		}
		return true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	/* =========================== 实现控制自己的渐显渐隐 ========================== */
	
	/**
	 * 入正在打开的手动状态
	 */
	public void entryOpenMovingModeByExternal(){
		state = State.OpenMoving;
	}
	
	/**
	 * 根据滑动百分比修改位置
	 */
	public void changeMovingPercentByExternal(float percent){
		LayoutParams childParams = (LayoutParams) child1	.getLayoutParams();
		// The margin uses the unclamped percent: with a 1080 px screen and percent 0.25 it is
		// -810, child1 alpha 0.25 and child2 alpha 0.75; above 1 the margin turns positive while
		// the alphas clamp.
		childParams.leftMargin = (int) - ((1F-percent) * DisplayUtil.getScreenWidthPx());// 滑动紧跟手指
		child1.setLayoutParams(childParams);
		if(percent > 1.0F) percent = 1.0F;
		float reverseAlpha = 1.0F - percent;
		child1.setAlpha(percent);
		child2.setAlpha(reverseAlpha);		
	}
	
	/**
	 * 入正在关闭的手动状态
	 */
	public void entryCloseMovingModeByExternal(){
		state = State.CloseMoving;		
	}

	/**
	 * 入可见状态
	 */
	public void entryMovedModeByExternal() {
		state = State.Moved;
		LayoutParams childParams = (LayoutParams) child1	.getLayoutParams();
		childParams.leftMargin = 0;
		child1.setLayoutParams(childParams);
		child1.setAlpha(1.0F);
		child2.setAlpha(0.0F);
	}

	/**
	 * 入隐藏状态
	 */
	public void entryNormalModeByExternal() {
		// Resets directly without checking the current state, undoing what
		// entryMovedModeByExternal set.
		state = State.Normal;
		LayoutParams childParams = (LayoutParams) child1.getLayoutParams();
		childParams.leftMargin = -DisplayUtil.getScreenWidthPx();// 完全不可见
		child1.setLayoutParams(childParams);
		child1.setAlpha(0.0f);// 完全透明
		child2.setAlpha(1.0F);
	}
}
