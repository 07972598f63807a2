/*
 * A FrameLayout that a rightward horizontal drag shrinks toward 0.75 scale while moving it right
 * and down and fading it, then settles it either fully scaled or back to normal. Touches reach the
 * GestureDetector from dispatchTouchEvent, and onScroll turns finger movement into a target X
 * offset for scrollScaling, which derives the scale, Y offset and alpha from it. When the finger
 * lifts or flings, onTouchEvent calls openScale or closeScale. These hand the work to the static
 * handler, which steps the X offset 150 px every 15 ms until entryScaledMode or entryNormalMode
 * fixes the final values. The shared state field decides how drawing, interception and every
 * gesture callback behave, and ScaleListener is told of each mode change.
 */
package com.fenvivex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;

import java.util.List;

public class SildeScaleView extends FrameLayout {
	
	private String tag = SildeScaleView.class.getSimpleName();
	
	public static final int SCALED_MARGIN_TOP_DP = 5;
	/**
	 * Computed once when the class loads, from the screen width at that moment; later size changes
	 * do not update it.
	 */
	public static final int ADVERTISEMENT_HEIGHT = DisplayUtil.getScreenWidthPx() / 4;
	public static final float FINAL_SCALE_VALUE = 0.75f;
	/**
	 * Vertical offset in the scaled state: the space below ADVERTISEMENT_HEIGHT minus the scaled
	 * height, halved, plus ADVERTISEMENT_HEIGHT. With a width of 1080 and an available height of
	 * 1600, that is 270 + (1330 - 1200) / 2 = 335.
	 */
	public static final float FINAL_TRANSLATE_Y = ADVERTISEMENT_HEIGHT
			+ ((DisplayUtil.getAvailableHeight() - ADVERTISEMENT_HEIGHT) - (FINAL_SCALE_VALUE * DisplayUtil
					.getAvailableHeight())) / 2;
	/**
	 * Half the screen width; the integer division happens before the widening to float, so an odd
	 * width of 1081 gives 540.
	 */
	static final float FINAL_TRANSLATE_X = DisplayUtil.getScreenWidthPx() / 2;
	private static final float FINAL_ALPHA_VALUE = 0.6f;
	
	/**
	 * Delay in milliseconds between two steps of the handler animation.
	 */
	private static final int REFRESH_UI_SPEED = 15;
	/**
	 * Threshold for velocityX in onFling; GestureDetector reports velocity in pixels per second.
	 */
	private static final int MINI_VELOCITY_X = 500;

	/**
	 * Drives onDraw, interception, onTouchEvent and every branch in onScroll.
	 */
	volatile ScaleState state = ScaleState.NORMAL; 
	private float currentTranslateY;
	float currentTranslateX;
	private float currentScaleValue;// 0.0~1.0
	private float currentAlphaValue;
	/**
	 * 0 in normal mode and 1 when scaled; stopScaling and cancelScaling compare it with 0.5.
	 */
	private float currentScalePercent;

	/**
	 * Reset to None by onDown; the first onScroll of a gesture sets it to Right or Wrong.
	 */
	InitScrollState initScrollState;
	Fling4Action fling4Action = Fling4Action.None;
	/**
	 * True only when the latest onScroll drove the scaling; onFling ignores flings otherwise.
	 */
	boolean scrollResult = false;

	private static final float MOVE_PX_SPEED = 150f;
	private static final int OPEN_SCALING_MSG = 1;
	private static final int CLOSE_SCALING_MSG = 2;
	/**
	 * The handler always works on this view, so only the view that last called openScale or
	 * closeScale animates.
	 */
	static SildeScaleView currentSileScaleView;
	/**
	 * The no-argument Handler binds to the looper of the thread that loads the class.
	 */
	static Handler sHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_SCALING_MSG:
				// Moves X toward FINAL_TRANSLATE_X from either side. From 0 with a target of 540,
				// the ticks go 150, 300, 450, then 600 reaches the target and snaps to the scaled
				// state, so four messages in all.
				if (currentSileScaleView.currentTranslateX < FINAL_TRANSLATE_X) {
					float scrollX = currentSileScaleView.currentTranslateX + MOVE_PX_SPEED;
					if (scrollX >= FINAL_TRANSLATE_X) {
						currentSileScaleView.entryScaledMode();
					} else {
						currentSileScaleView.scrollScaling(scrollX);
						sHandler.sendEmptyMessageDelayed(OPEN_SCALING_MSG, REFRESH_UI_SPEED);
					}
				} else {
					float scrollX = currentSileScaleView.currentTranslateX - MOVE_PX_SPEED;
					if (scrollX <= FINAL_TRANSLATE_X) {
						currentSileScaleView.entryScaledMode();
					} else {
						currentSileScaleView.scrollScaling(scrollX);
						sHandler.sendEmptyMessageDelayed(OPEN_SCALING_MSG, REFRESH_UI_SPEED);
					}
				}
				break;
			// Mirror of the open case, moving X toward 0 and ending in entryNormalMode.
			case CLOSE_SCALING_MSG:
				if (currentSileScaleView.currentTranslateX > 0) {
					float scrollX = currentSileScaleView.currentTranslateX - MOVE_PX_SPEED;
					if (scrollX <= 0) {
						currentSileScaleView.entryNormalMode();
					} else {
						currentSileScaleView.scrollScaling(scrollX);
						sHandler.sendEmptyMessageDelayed(CLOSE_SCALING_MSG, REFRESH_UI_SPEED);
					}
				} else {
					float scrollX = currentSileScaleView.currentTranslateX + MOVE_PX_SPEED;
					if (scrollX >= 0) {
						currentSileScaleView.entryNormalMode();
					} else {
						currentSileScaleView.scrollScaling(scrollX);
						sHandler.sendEmptyMessageDelayed(CLOSE_SCALING_MSG, REFRESH_UI_SPEED);
					}
				}
				break;
			}
		}
	};

	/**
	 * Views inside which a touch must not start scaling, checked in canBeScale.
	 */
	private List<View> sildableViews;

	public SildeScaleView(Context context) {
		super(context);
		init(context);
	}

	public SildeScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SildeScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private boolean allowScale2Left = true;
	private boolean allowScale2Right = true;
	private boolean allowScale2Top = true;
	private boolean allowScale2Bottom = true;
	private GestureDetector gestureDetector;

	private ScaleListener scaleListener;
	public interface ScaleListener {
		void onEntryScaledMode();

		void onEntryOpenScalingMode();

		void onEntryClosingScalingMode();

		void onBackToNormalMode();

		public void onScalePercentChange(float percent);
	}

	private IgnoreConditionListener ignoreConditionListener;
	
	public interface IgnoreConditionListener {
		boolean shouldIgnore(MotionEvent e);
	}
	
	/**
	 * 检测在该手势操作中是否能执行滑动Scale
	 * @param event 手势事件
	 * @return 能执行滑动Scale返回true
	 */
	private boolean canBeScale(MotionEvent event) {
		// The listener is asked first; the pager check and then the list only run when it lets the
		// event through.
		if (ignoreConditionListener != null && ignoreConditionListener.shouldIgnore(event)) {
			return false;
		} else {
			// 找出该ViewGroup中有滑动要求的ViewPager并判断事件发生位置是否在ViewPager的当前页非第一页中
			BaseViewPager vp = (BaseViewPager) this.findViewById(R.id.viewPager);
			// Touches on a pager that is past its first page stay with the pager.
			if (vp != null && eventInView(event, vp) && vp.getCurrentItem() != 0) {
				return false;
			} else {
				// 判断事件发生位置是否在需要滑动的View中以返回false
				if (sildableViews != null) {
					for (View view : sildableViews) {
						if (eventInView(event, view)) {
							return false;
						}
					}
				}
				return true;
			}
		}
	}
	
	/**
	 * 检查当前事件位置是否在当前View内
	 * @param event 手势事件
	 * @param view 待检测的view
	 * @return 在当前view内返回true
	 */
	private boolean eventInView(MotionEvent event, View view) {
		// Compares the raw screen coordinates with the view's window location; the strict
		// comparisons leave the edge pixels outside.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		int height = view.getHeight();
		int width = view.getWidth();
		if (event.getRawX() > x && event.getRawX() < (x + width) && event.getRawY() > y
				&& event.getRawY() < (y + height)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断Scale模式下当前事件发生的位置是“我所”还是“它所”
	 * 
	 * @param x
	 * @param y
	 * @return true 我所
	 */
	private boolean isMyPlaceWhenScaled(float x, float y) {
		int height = this.getHeight();
		int width = this.getWidth();

		int[] location = new int[2];
		this.getLocationOnScreen(location);
		int px = location[0];
		int py = location[1];

		// The scaled content keeps its top-left corner at (FINAL_TRANSLATE_X, FINAL_TRANSLATE_Y)
		// and spans 0.75 of the height; horizontally the area reaches the layout's unscaled right
		// edge.
		float actualLayoutHeight = height * FINAL_SCALE_VALUE;

		if (x > px + FINAL_TRANSLATE_X && x < (px + width) && y > py + FINAL_TRANSLATE_Y
				&& y < (py + actualLayoutHeight + FINAL_TRANSLATE_Y)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Scaled mode uses the fixed constants, while drags and animations use the interpolated
		// values from scrollScaling; normal mode draws untransformed.
		if (state == ScaleState.SCALED) {
			canvas.translate(FINAL_TRANSLATE_X, FINAL_TRANSLATE_Y);
			canvas.scale(FINAL_SCALE_VALUE, FINAL_SCALE_VALUE);
		} else if (state == ScaleState.OPENING_SCALE || state == ScaleState.CLOSING_SCALE
				|| state == ScaleState.ASYNC_OPENING_SCALE || state == ScaleState.ASYNC_CLOSING_SCALE) {

			canvas.translate(currentTranslateX, currentTranslateY);
			canvas.scale(currentScaleValue, currentScaleValue);
		}
		super.onDraw(canvas);
	}

	public void setScaleListener(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	public void setIgnoreConditionListener(IgnoreConditionListener listener) {
		this.ignoreConditionListener = listener;
	}
	
	/**
	 * 播放缩放动画
	 * @param scale true执行open缩放，false执行close缩放
	 */
	public void setScale(boolean scale) {
		// The listener hears of the mode before the handler animation starts.
		if (scale) {
			if (scaleListener != null) {
				scaleListener.onEntryOpenScalingMode();
			}
			openScale();
		} else {
			if (scaleListener != null) {
				scaleListener.onEntryClosingScalingMode();
			}
			closeScale();
		}
	}

	/**
	 * 返回sildeScaleView当前状态
	 * @return sildeScaleView当前状态
	 */
	public ScaleState getScaleState() {
		return state;
	}

	private boolean allowToScale = true;
	
	/**
	 * 允许ScaleView执行滑动
	 */
	public void setAllowToScale(boolean allowToScale) {
		this.allowToScale = allowToScale;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (allowToScale) {
			// Outside normal mode the detector gets every event; in normal mode only those that
			// canBeScale allows. The event is still dispatched to the children either way.
			if (state != ScaleState.NORMAL || canBeScale(e)) {
				gestureDetector.onTouchEvent(e);
			}
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Outside normal mode the children receive nothing, and every event goes to onTouchEvent.
		return state != ScaleState.NORMAL;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While the handler animates, all events are swallowed.
		if (state == ScaleState.ASYNC_OPENING_SCALE || state == ScaleState.ASYNC_CLOSING_SCALE) {
			return true;
		} else {
			// When Scaled
			if (fling4Action == Fling4Action.Close) {
				fling4Action = Fling4Action.None;
				closeScale();
			} else if (fling4Action == Fling4Action.Open) {
				fling4Action = Fling4Action.None;
				openScale();
			} else if (state == ScaleState.SCALED) {
				// Outside the scaled content area it returns false. Inside it, a release closes
				// the view unless the gesture was judged Wrong, and the listener is called only
				// when no scroll started, since entryCloseScalingMode already notified it.
				if (isMyPlaceWhenScaled(e.getRawX(), e.getRawY())) {
					if (e.getAction() == MotionEvent.ACTION_UP) {
						if (initScrollState == InitScrollState.Wrong) {
						} else {
							if (initScrollState == InitScrollState.None && scaleListener != null) {
								scaleListener.onEntryClosingScalingMode();
							}
							closeScale();
						}
					}
				} else {
					return false;
				}
				// When Scaling
			} else if (state == ScaleState.OPENING_SCALE) {
				// Lifting during a finger-driven drag settles at whichever end is nearer.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					stopScaling();
				}
			} else if (state == ScaleState.CLOSING_SCALE) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					stopScaling();
				}
			}
			return true;
		}
	}
	
	/**
	 * Setting the static reference first makes the handler's first message act on this view.
	 */
	private void openScale() {
		currentSileScaleView = this;
		state = ScaleState.ASYNC_OPENING_SCALE;
		sHandler.sendEmptyMessage(OPEN_SCALING_MSG);
	}

	private void closeScale() {
		currentSileScaleView = this;
		state = ScaleState.ASYNC_CLOSING_SCALE;
		sHandler.sendEmptyMessage(CLOSE_SCALING_MSG);
	}

	private void init(Context context) {
		// Long-clickable so the view itself keeps receiving the rest of a gesture.
		setLongClickable(true);
		// With a background set, even a transparent one, the framework calls onDraw for this
		// layout.
		setBackgroundColor(Color.parseColor("#00000000"));
		gestureDetector = new GestureDetector(context, myGestureDetector);
	}

	private GestureDetector.OnGestureListener myGestureDetector = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Appropriate event is shown as follows: ACTION_DOWN::ACTION_MOVE...
		 * ::ACTION_MOVE::ACTION_UP
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A null start or end event counts as a wrong gesture.
			if (e1 == null || e2 == null) {
				// error
				return deal4WrongMode();
			} else if (state == ScaleState.ASYNC_OPENING_SCALE || state == ScaleState.ASYNC_CLOSING_SCALE) {
				return deal4AsyncScalingMode();
			} else if (initScrollState == InitScrollState.Wrong) {
				return deal4WrongMode();
			} else {
				// distanceX is the previous X minus the current X, so a positive value means a
				// leftward move. From normal mode, only a mainly horizontal rightward first move
				// starts scaling.
				if (initScrollState == InitScrollState.None) {
					// 水平滑动
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						if (distanceX > 0 && state == ScaleState.NORMAL) {
							initScrollState = InitScrollState.Wrong;
							return deal4WrongMode();
						} else {
							initScrollState = InitScrollState.Right;
						}
					} else {
						initScrollState = InitScrollState.Wrong;
						return deal4WrongMode();
					}
				}

				// When scaled, any mainly horizontal move, in either direction, starts a closing
				// drag.
				if (state == ScaleState.SCALED && Math.abs(distanceX) > Math.abs(distanceY)) {
					// 进入closeScaling模式
					return entryCloseScalingMode(e1, e2, distanceX);
				} else if (state == ScaleState.CLOSING_SCALE) {
					return deal4CloseScalingMode(e1, e2, distanceX);
				} else if (Math.abs(distanceX) < Math.abs(distanceY) && state != ScaleState.OPENING_SCALE) {

					// 错误操作
					return deal4WrongMode();
				} else if (distanceX > 0) {
					if (state == ScaleState.OPENING_SCALE) {
						// 处理openScaling模式
						return deal4OpenScalingMode(e1, e2, distanceX);
					} else {
						return deal4WrongMode();
					}
				} else {
					if (state != ScaleState.OPENING_SCALE) {
						// 进入openScaling模式
						return entryOpenScalingMode(e1, e2, distanceX);
					} else {
						// 处理openScaling模式
						return deal4OpenScalingMode(e1, e2, distanceX);
					}
				}
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings are counted only when the scroll before them was accepted. A leftward fling
			// past 500 px/s requests close and a rightward one requests open.
			if (!scrollResult) {
				return false;
			}

			if (velocityX < -MINI_VELOCITY_X) {
				fling4Action = Fling4Action.Close;
			}
			if (velocityX > MINI_VELOCITY_X) {
				fling4Action = Fling4Action.Open;
			}

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a handler animation stops it and hands control to the finger.
			// Interrupting an opening animation sets CLOSING_SCALE, and the reverse, and
			// initScrollState becomes Right so the first-scroll check is skipped.
			if (state == ScaleState.ASYNC_OPENING_SCALE) {
				sHandler.removeCallbacksAndMessages(null);
				state = ScaleState.CLOSING_SCALE;
				initScrollState = InitScrollState.Right;
			} else if (state == ScaleState.ASYNC_CLOSING_SCALE) {
				sHandler.removeCallbacksAndMessages(null);
				state = ScaleState.OPENING_SCALE;
				initScrollState = InitScrollState.Right;
			} else {
				initScrollState = InitScrollState.None;
			}
			// Returning false does not stop the later detector callbacks, because the detector
			// runs from dispatchTouchEvent.
			return false;
		}
	};
	
	/**
	 * deal with scroll event when SildeScaleView is animating.
	 * return false
	 * @return false
	 */
	final boolean deal4AsyncScalingMode() {
		scrollResult = false;
		return false;
	}

	/**
	 * deal with scroll event when the event was not correctly started 
	 * return false
	 * @return false
	 */
	final boolean deal4WrongMode() {
		scrollResult = false;
		return false;
	}

	final boolean entryOpenScalingMode(MotionEvent e1, MotionEvent e2, float distanceX) {
		state = ScaleState.OPENING_SCALE;
		if (scaleListener != null) {
			scaleListener.onEntryOpenScalingMode();
		}
		scrollResult = true;
		return deal4OpenScalingMode(e1, e2, distanceX);
	}

	final boolean deal4OpenScalingMode(MotionEvent e1, MotionEvent e2, float distanceX) {
		// Subtracting distanceX makes the offset follow the finger: at 200, a 30 px move to the
		// right gives distanceX of -30 and a new offset of 230.
		float scrollDistanceX = currentTranslateX - distanceX;
		scrollScaling(scrollDistanceX);
		scrollResult = true;
		return true;
	}

	final boolean entryCloseScalingMode(MotionEvent e1, MotionEvent e2, float distanceX) {
		state = ScaleState.CLOSING_SCALE;
		if (scaleListener != null) {
			scaleListener.onEntryClosingScalingMode();
		}
		scrollResult = true;
		return deal4CloseScalingMode(e1, e2, distanceX);
	}

	final boolean deal4CloseScalingMode(MotionEvent e1, MotionEvent e2, float distanceX) {
		float scrollDistanceX = currentTranslateX - distanceX;
		scrollScaling(scrollDistanceX);
		scrollResult = true;
		return true;
	}

	/**
	 * Snaps every interpolated value to its final constant so drawing matches the scaled state
	 * exactly. getContext() must be an Activity for the cast to the soft-input mode call.
	 */
	final void entryScaledMode() {
		state = ScaleState.SCALED;
		currentTranslateX = FINAL_TRANSLATE_X;
		currentTranslateY = FINAL_TRANSLATE_Y;
		currentScaleValue = FINAL_SCALE_VALUE;
		currentAlphaValue = FINAL_ALPHA_VALUE;
		currentScalePercent = 1.0f;
		setAlpha(FINAL_ALPHA_VALUE);
		invalidate();

		if (scaleListener != null) {
			scaleListener.onEntryScaledMode();
		}
		((Activity) getContext()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Resets to the identity transform and full alpha, then switches the soft-input mode back to
	 * resize.
	 */
	final void entryNormalMode() {
		state = ScaleState.NORMAL;
		currentTranslateX = 0;
		currentTranslateY = 0;
		currentScaleValue = 1.0f;
		currentAlphaValue = 1.0f;
		currentScalePercent = 0.0f;
		setAlpha(1.0f);
		invalidate();
		if (scaleListener != null) {
			scaleListener.onBackToNormalMode();
		}
		((Activity) getContext()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	final void scrollScaling(float toTranslateX) {
		// Negative targets clamp to the identity values.
		if (toTranslateX < 0) {
			currentTranslateX = 0;
			currentScalePercent = 0.0f;
			currentTranslateY = 0;
			currentScaleValue = 1.0f;
			currentAlphaValue = 1.0f;
		} else {
			currentTranslateX = toTranslateX;
			currentScalePercent = currentTranslateX / FINAL_TRANSLATE_X;
			currentTranslateY = currentScalePercent * FINAL_TRANSLATE_Y;
			currentScaleValue = 1 - (1 - FINAL_SCALE_VALUE) * currentScalePercent;
			currentAlphaValue = 1 - (1 - FINAL_ALPHA_VALUE) * currentScalePercent;
		}
		setAlpha(currentAlphaValue);

		if (scaleListener != null) {
			scaleListener.onScalePercentChange(currentScalePercent);

		}

		invalidate();
	}

	private void stopScaling() {
		// Past halfway it animates to scaled, otherwise back to normal; exactly 0.5 closes.
		if (currentScalePercent > 0.5f) {
			openScale();
		} else {
			closeScale();
		}
	}

	/**
	 * Unlike stopScaling, this jumps straight to the end state with no animation, after dropping
	 * pending handler messages.
	 */
	private void cancelScaling() {
		sHandler.removeCallbacksAndMessages(null);
		if (currentScalePercent > 0.5f) {
			entryScaledMode();
		} else {
			entryNormalMode();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// A focus change during any drag or animation settles the view immediately, so no gesture
		// or handler step stays half-finished.
		if (state == ScaleState.OPENING_SCALE || state == ScaleState.CLOSING_SCALE
				|| state == ScaleState.ASYNC_OPENING_SCALE || state == ScaleState.ASYNC_CLOSING_SCALE) {
			cancelScaling();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * The ASYNC states are driven by the handler, while OPENING_SCALE and CLOSING_SCALE follow the
	 * finger.
	 */
	public enum ScaleState {
		NORMAL, OPENING_SCALE, CLOSING_SCALE, SCALED, ASYNC_OPENING_SCALE, ASYNC_CLOSING_SCALE;
	}

	/**
	 * The verdict on a gesture's first scroll: None before the first scroll, Right when scaling
	 * may proceed, and Wrong for the rest of the gesture.
	 */
	enum InitScrollState {
		None, Right, Wrong;
	}

	/**
	 * A fling recorded by onFling and acted on once by the next onTouchEvent.
	 */
	enum Fling4Action {
		Close, Open, None
	}

	private enum ScalePattern {
		LEFT, RIGHT, TOP, BOTTOM;
	}
}
