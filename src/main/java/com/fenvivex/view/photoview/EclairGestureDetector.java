/*
 * Single-pointer drag and fling tracker built on MotionEvent pointer IDs. Down starts a
 * VelocityTracker and records the start point. Moves switch to dragging once past the touch slop
 * and then report deltas. Pointer-up hands tracking to another finger, and up or cancel releases
 * the tracker. A listener must be set before touches arrive, because it is called without a null
 * check.
 */
package com.fenvivex.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Drag and fling detector that follows one active pointer through multi-touch: once the finger
 * has moved past the touch slop it reports each move as onDrag, and on release a fast enough
 * movement as onFling (velocities in scroll direction, i.e. opposite to the finger).
 */
public class EclairGestureDetector implements GestureDetector {
	/**
	 * Marks that no touch is being tracked between gestures.
	 */
	private static final int INVALID_POINTER_ID = -1;

	protected OnGestureListener mListener;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	/**
	 * The last reported position; until dragging starts it stays at the down point, so the slop is
	 * measured from there.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;

	public EclairGestureDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			// Each gesture gets its own tracker, which up or cancel recycles.
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			// findPointerIndex gives -1 when the tracked pointer is absent from the event; index 0
			// is used instead.
			int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
			float x = ev.getX(index), y = ev.getY(index);
			float dx = x - mLastTouchX, dy = y - mLastTouchY;
			if (!mIsDragging) {
				// Uses straight-line distance. For example, with a slop of 16, a move of 10 by 12
				// (about 15.6) is not yet a drag. The first drag then reports the whole distance
				// from the down point.
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				mListener.onDrag(dx, dy);
				mLastTouchX = x;
				mLastTouchY = y;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == mActivePointerId) {
				// The active pointer went up: continue with another one.
				int newIndex = index == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastTouchX = ev.getX(newIndex);
				mLastTouchY = ev.getY(newIndex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// With units of 1000 the velocity is in pixels per second, the same unit as the
				// minimum fling velocity from ViewConfiguration.
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity(), vy = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
					mListener.onFling(mLastTouchX, mLastTouchY, -vx, -vy);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		// Every event is claimed so that the following moves and the up keep arriving.
		return true;
	}
}
