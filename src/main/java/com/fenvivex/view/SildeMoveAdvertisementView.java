/*
 * Shows an image that slides down from the top edge and fades in, driven by drag progress reported
 * from outside, in the same mode sequence as the other sliding views. onAttachedToWindow fixes
 * this view's height to SildeScaleView.ADVERTISEMENT_HEIGHT, builds a CacheImageView child in code
 * and hides it one full height above the view. Half a second later it calls init and
 * startAdAutoSwitch, and onDetachedFromWindow calls stopAdAutoSwitch. The percent and mode methods
 * need the child made at attach, and they share state with the touch interception.
 */
package com.fenvivex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvivex.R;

/**
 * 收缩显示广告
 * 
 */
public class SildeMoveAdvertisementView extends FrameLayout {

	private static final String tag = SildeMoveAdvertisementView.class
			.getSimpleName();
	private static final float FINAL_ALPHA = 0.9f;

	private SildeMoveTitleView.State state = SildeMoveTitleView.State.Normal;// 内部状态

	/**
	 * 广告图片视图
	 */
	private View child;

	/**
	 * 继承自身属性
	 */
	public SildeMoveAdvertisementView(Context context) {
		super(context);
	}

	public SildeMoveAdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SildeMoveAdvertisementView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = SildeScaleView.ADVERTISEMENT_HEIGHT;// 布局高度
		layoutParams.width = LayoutParams.MATCH_PARENT;
		setLayoutParams(layoutParams);
		setPadding(0, 0, 0, 0);
		// The child is created here rather than read from the layout, so child is null until the
		// first attach.
		child = new CacheImageView(this.getContext());// 使用筒装的imageview
		FrameLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((CacheImageView)child).setScaleType(ImageView.ScaleType.FIT_CENTER);
		((CacheImageView)child).setImageResource(R.drawable.icon_hafl_star_red);
		params.topMargin = -SildeScaleView.ADVERTISEMENT_HEIGHT;
		params.gravity = Gravity.CENTER;
		child.setAlpha(0.0f);
		addView(child, params);
		// The Handler is built on the looper of the thread that attaches the view, the UI thread,
		// so both calls run there after 500 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
				startAdAutoSwitch();
			}
		}, 500);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAdAutoSwitch();
	}

	final void init(){
	}
	
	final void startAdAutoSwitch(){
	}
	
	private void stopAdAutoSwitch(){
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
	
	/**
	 * 入正在打开的手动状态,控制广告上下移动显示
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
		// Below 0.5 the image stays hidden, so it only appears during the second half of the drag.
		if (percent < 0.5f) {// 透明度在50%之前等于0
			movingAlpha = 0.0f;
			childParams.topMargin = -SildeScaleView.ADVERTISEMENT_HEIGHT;// 視圖不可见
		}else if (percent > 1.0f) {// 超过可以移动的限度,完全显示,透明度保持在最大值不变
			childParams.topMargin = 0;
			movingAlpha = FINAL_ALPHA;
		} else {
			// For 0.6: (0.6 - 0.5) * 2 = 0.2, giving alpha 0.18 and topMargin -(0.8 *
			// ADVERTISEMENT_HEIGHT).
			percent = (percent - 0.5f) * 2.0f;
			movingAlpha = FINAL_ALPHA * percent;// 根据移动距离比例重新计算透明度
			childParams.topMargin = -(int) ((1.0f - percent) * SildeScaleView.ADVERTISEMENT_HEIGHT);
			if (childParams.topMargin > 0) childParams.topMargin = 0;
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
			// Relayout happens only if the position or the alpha differs from the fully shown
			// values.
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
		// Resets straight to hidden without checking the current state.
		state = SildeMoveTitleView.State.Normal;
		LayoutParams childParams = (LayoutParams) child.getLayoutParams();
		childParams.topMargin = -SildeScaleView.ADVERTISEMENT_HEIGHT;// 完全不可见
		child.setLayoutParams(childParams);
		child.setAlpha(0.0f);// 完全透明
	}
}
