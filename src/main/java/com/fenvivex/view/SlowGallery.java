/*
 * A Gallery that lets one outside listener see every touch event before normal dispatch, and swaps
 * a fling's momentum scroll for a single key step so each fling moves the selection by exactly one
 * item.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowGallery extends Gallery {
	OnDispatchTouchEventListener onDispatchTouchEventListener;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The listener only observes the event; its result does not affect the value returned by
		// normal dispatch.
		if (onDispatchTouchEventListener != null) {
			onDispatchTouchEventListener.dispatchTouchEvent(event); 
		}
		return super.dispatchTouchEvent(event);
	}
	
	public interface OnDispatchTouchEventListener {
		void dispatchTouchEvent(MotionEvent event);
	}

	public SlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlowGallery(Context context) {
		super(context);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// True when the finger ends further right, e.g. from x=100 to x=300; equal x counts as
		// false and takes the other key.
		return e2.getX() > e1.getX();
	}
	
	// Turns a fling into a single DPAD left/right step so only one item moves
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = 21;
		} else {
			keyCode = 22;
		}
		onKeyDown(keyCode, null);
		// Returning true reports the fling as handled, so Gallery's own momentum scrolling never
		// runs.
		return true;
	}

	public void setOnDispatchTouchEventListener(
			OnDispatchTouchEventListener onDispatchTouchEventListener) {
		this.onDispatchTouchEventListener = onDispatchTouchEventListener;
	}
	
}
