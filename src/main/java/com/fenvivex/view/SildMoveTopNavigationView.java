/*
 * Shows the first child as a panel that slides down from the top and fades in as an outside caller
 * reports drag progress. onAttachedToWindow sizes this view to half the screen wide and one eighth
 * of the available height, sizes the child, and parks it above the view, fully transparent. It
 * must run before any percent or mode call, since those read child and childHeight. A caller
 * enters OpenMoving or CloseMoving, feeds changeMovingPercentByExternal, then finishes with
 * entryMovedModeByExternal or entryNormalModeByExternal. While a moving state is set, touches are
 * kept from the child.
 */
package com.fenvivex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvivex.util.DisplayUtil;

public class SildMoveTopNavigationView extends FrameLayout {

	private static final int PADDING_BOTTOM_DP = 5;
	private static final int PADDING_MARIG_RIGHT_DP = 20;
	private static final float FINAL_ALPHA = 0.95f;
	private static final int PADDING_Left_DP = 10;
	private int viewWidth;
	private int viewHeight;
	private int childWidth;
	private int childHeight;
	private SildeMoveTitleView.State state = SildeMoveTitleView.State.Normal;// 内部状态

	private View child;

	/**
	 * 继承自身属性
	 */
	public SildMoveTopNavigationView(Context context) {
		super(context);
	}

	public SildMoveTopNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SildMoveTopNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		viewWidth = DisplayUtil.getScreenWidthPx() / 2;// 设置宽度为螢幕的一半
		// 0.25 of the available height, halved, gives one eighth; for 1600 px available this is
		// 200 px.
		viewHeight = (int)(DisplayUtil.getAvailableHeight()*0.25f)/2;//设置高度为可用高度的八分之一
		layoutParams.height = viewHeight;// 布局高度
		layoutParams.width = viewWidth;
		setLayoutParams(layoutParams);
		setPadding(0, 0, 0, 0);
		child = getChildAt(0);
		LayoutParams childParams = (LayoutParams) child.getLayoutParams();
		childHeight = viewHeight - DisplayUtil.dpToPx(PADDING_BOTTOM_DP);
		childWidth = viewWidth - DisplayUtil.dpToPx(PADDING_MARIG_RIGHT_DP);
		childParams.width = childWidth;
		childParams.height = childHeight;
		childParams.gravity = Gravity.LEFT;// 左侧
		// Starts the child one bottom padding higher than the -childHeight that
		// entryNormalModeByExternal later uses.
		childParams.topMargin = -childHeight - DisplayUtil.dpToPx(PADDING_BOTTOM_DP);
		child.setLayoutParams(childParams);
		child.setAlpha(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {//拦截触摸事件
		// Only the manual and async moving states return true, so the child gets no touches while
		// a drag is under way; onTouchEvent then consumes them.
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
	
	/**
	 * 入正在打开的手动状态
	 */
	public void entryOpenMovingModeByExternal(){
		state = SildeMoveTitleView.State.OpenMoving;
	}
	
	/**
	 * 根据滑动百分比修改位置
	 */
	public void changeMovingPercentByExternal(float percent){
		float movingAlpha;
		LayoutParams childParams = (LayoutParams) child.getLayoutParams();
		// This method never changes state; it only moves and fades the child, and values above 1
		// leave the child where it is.
		if (percent < 0.5f) {// 透明度在50%之前等于0
			movingAlpha = 0.0f;
			childParams.topMargin = -childHeight;// 視圖不可見
		}else if (percent > 1.0f) {// 超过可以移动的限度,保持不变
			return;
		} else {
			// Remaps 0.5..1 to 0..1: for 0.75 this gives 0.5, alpha 0.475 and topMargin
			// -(childHeight / 2).
			percent = (percent - 0.5f) * 2.0f;
			movingAlpha = FINAL_ALPHA * percent;// 根据移动距离比例重新计算透明度
			childParams.topMargin = -(int) ((1.0f - percent) * childHeight);
			if(childParams.topMargin > 0) childParams.topMargin = 0;
		}
		child.setLayoutParams(childParams);
		child.setAlpha(movingAlpha);
	}
	
	/**
	 * 入正在关闭的手动状态
	 */
	public void entryCloseMovingModeByExternal(){
		state = SildeMoveTitleView.State.CloseMoving;		
	}

	/**
	 * 入可见状态
	 */
	public void entryMovedModeByExternal() {
		if (state != SildeMoveTitleView.State.Moved) {// 不是打开状态
			state = SildeMoveTitleView.State.Moved;
			LayoutParams childParams = (LayoutParams) child.getLayoutParams();
			// Skips the relayout when the child already sits at margin 0 with the final alpha.
			if (childParams.topMargin != 0 || child.getAlpha() != FINAL_ALPHA) {
				childParams.topMargin = 0;
				child.setLayoutParams(childParams);
				child.setAlpha(FINAL_ALPHA);
			}
		}
	}

	/**
	 * 入隐藏状态
	 */
	public void entryNormalModeByExternal() {
		state = SildeMoveTitleView.State.Normal;
		LayoutParams childParams = (LayoutParams) child.getLayoutParams();
		childParams.topMargin = -childHeight;// 完全不可见
		child.setLayoutParams(childParams);
		child.setAlpha(0.0f);// 完全透明
	}
}
