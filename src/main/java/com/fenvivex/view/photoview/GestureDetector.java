/*
 * Touch-event sink that reports its scaling state and forwards gestures to a listener.
 */
package com.fenvivex.view.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	void setOnGestureListener(OnGestureListener listener);
}
