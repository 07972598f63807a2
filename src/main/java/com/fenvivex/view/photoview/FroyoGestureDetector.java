/*
 * Adds pinch-zoom detection to the inherited touch handling. Each touch event goes first to a
 * platform ScaleGestureDetector and then to the superclass. Scale factors are passed to the
 * inherited listener field with the two-finger focus point, but only when they are finite numbers.
 * The scaling state comes from that detector.
 */
package com.fenvivex.view.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FroyoGestureDetector extends EclairGestureDetector {

	protected final ScaleGestureDetector mDetector;

	public FroyoGestureDetector(Context context) {
		super(context);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// A NaN or infinite factor returns false, so the listener never gets an unusable
				// scale value.
				final float scaleFactor = detector.getScaleFactor();
				
				// Float.isNaN()判断是否为非数字的数值。
				// Float.isInfinite(scaleFactor)判断是否为无限大的数值
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;

				// detector.getFocusX()和detector.getFocusY()是获得双指当前缩放中点的坐标位置。
				mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true accepts the gesture, so the platform detector goes on to deliver
				// onScale calls.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});
	}

	@Override
	public boolean isScaling() {
		// 是否正在缩放
		return mDetector.isInProgress();
	}

	// 先将touch事件交给ScaleGestureDetector，再交给父类处理。
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
