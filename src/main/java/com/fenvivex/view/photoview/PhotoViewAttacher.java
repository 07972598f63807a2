/*
 * Attaches to an ImageView and drives its image matrix. A base matrix fits the drawable into the
 * padded view, and a support matrix holds the user's zoom and pan. Every change goes through
 * checkAndDisplayMatrix, which centres or clamps the photo and records which horizontal edges
 * touch the view; onDrag uses that record to decide when the parent may intercept. Touches go to
 * both a platform GestureDetector (tap and long press) and a FroyoGestureDetector that calls back
 * onDrag, onScale and onFling. Flings run through an OverScroller that a runnable steps frame by
 * frame. A global layout listener refits the photo when the view or drawable size changes.
 */
package com.fenvivex.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * Makes an ImageView's photo zoomable: pinch to zoom (1x to 3x of the fitted size), drag and
 * fling when zoomed, a tap on the photo reported as fractions of its size, and a long press passed
 * to the long-click listener. The photo is fitted centred and kept within the view. A drag that
 * reaches the photo's edge lets the parent (a pager) take over.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	/**
	 * Which horizontal photo edges sit on the view's edges: both when the photo is no wider than
	 * the view, none when it overhangs on both sides.
	 */
	private static final int EDGE_NONE = -1, EDGE_LEFT = 0, EDGE_RIGHT = 1, EDGE_BOTH = 2;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mGestureDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * The shown matrix is the base followed by the support matrix; it is rebuilt into this reused
	 * instance on every call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array for reading the support matrix's values.
	 */
	private final float[] mValues = new float[9];
	private final OverScroller mScroller;
	private OnPhotoTapListener mPhotoTapListener;
	private View.OnLongClickListener mLongClickListener;
	private int mScrollEdge = EDGE_BOTH;
	/**
	 * Sizes at the last fit, compared in onGlobalLayout to avoid refitting, and losing the zoom,
	 * on unrelated layouts.
	 */
	private int mLastWidth, mLastHeight, mLastDrawableWidth, mLastDrawableHeight;
	/**
	 * The scroller's previous position, so each frame applies only the step since the last one.
	 */
	private int mFlingX, mFlingY;

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX(), y = mScroller.getCurrY();
				// Scroller coordinates are scroll offsets, the negative of the photo's left and
				// top, so the photo moves by the previous offset minus the current one.
				mSuppMatrix.postTranslate(mFlingX - x, mFlingY - y);
				checkAndDisplayMatrix();
				mFlingX = x;
				mFlingY = y;
				// Reposts itself every animation frame until the scroller finishes or a new touch
				// forces it to stop.
				mImageView.postOnAnimation(this);
			}
		}
	};

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// MATRIX scale type is required for setImageMatrix to take effect.
		imageView.setScaleType(ScaleType.MATRIX);
		mScroller = new OverScroller(imageView.getContext());
		mScaleDragDetector = new FroyoGestureDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);
		mGestureDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						if (mLongClickListener != null) {
							mLongClickListener.onLongClick(mImageView);
						}
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						RectF rect = getDisplayRect();
						if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
							// Reports the tap as fractions of the photo's shown size. For example,
							// with a rect left of 40 and a width of 400, a tap at x 240 gives 0.5.
							mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
									(e.getY() - rect.top) / rect.height());
							return true;
						}
						return false;
					}
				});
		// Fits the photo immediately. If the view has no size yet, onGlobalLayout refits once the
		// size differs from the recorded one.
		update();
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is left to the view's normal handling.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				// At the start of each gesture the parent is stopped from intercepting; onDrag
				// gives control back when the photo is at an edge.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mScroller.forceFinished(true);
		}
		// Both detectors see every event, so a tap or long press and a drag or scale are
		// recognised from the same stream.
		mGestureDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// A drag is ignored while the detector reports a scale in progress.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		ViewParent parent = mImageView.getParent();
		if (parent != null && (mScrollEdge == EDGE_BOTH || mScrollEdge == EDGE_LEFT && dx >= 1f
				|| mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int width = getImageViewWidth(), height = getImageViewHeight();
		// The start offset is the negative of the photo's top-left corner. For example, a photo
		// 1000 wide at left -100 in a 480-wide view starts at x 100 with a range of 0 to 520.
		mFlingX = Math.round(-rect.left);
		mFlingY = Math.round(-rect.top);
		int maxX = rect.width() > width ? Math.round(rect.width() - width) : mFlingX;
		int maxY = rect.height() > height ? Math.round(rect.height() - height) : mFlingY;
		mScroller.fling(mFlingX, mFlingY, Math.round(velocityX), Math.round(velocityY),
				rect.width() > width ? 0 : mFlingX, maxX, rect.height() > height ? 0 : mFlingY, maxY);
		mImageView.post(mFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// The target zoom is clamped to 1x to 3x of the fitted size. For example, at 2.8 with a
		// factor of 1.2 the target is 3, so the support matrix is scaled by 3 / 2.8 around the
		// focus point.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		checkAndDisplayMatrix();
	}

	@Override
	public void onGlobalLayout() {
		Drawable d = mImageView.getDrawable();
		if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
				|| d != null && (d.getIntrinsicWidth() != mLastDrawableWidth || d.getIntrinsicHeight() != mLastDrawableHeight)) {
			update();
		}
	}

	/** Fits the drawable centred into the view and drops any zoom. */
	private void update() {
		Drawable d = mImageView.getDrawable();
		mLastWidth = mImageView.getWidth();
		mLastHeight = mImageView.getHeight();
		if (d == null) {
			// With no drawable only the view size is recorded, so the next drawable with a
			// different intrinsic size triggers a fit.
			return;
		}
		mLastDrawableWidth = d.getIntrinsicWidth();
		mLastDrawableHeight = d.getIntrinsicHeight();
		mBaseMatrix.setRectToRect(new RectF(0, 0, mLastDrawableWidth, mLastDrawableHeight),
				new RectF(0, 0, getImageViewWidth(), getImageViewHeight()), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The support matrix's x scale alone, so 1 means the fitted size.
		return mValues[Matrix.MSCALE_X];
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/** The photo's rectangle in view coordinates, or null without a drawable. */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Returns the shared mDisplayRect, which the next call overwrites.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** Centres a photo smaller than the view and keeps a larger one covering it, then shows it. */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int width = getImageViewWidth(), height = getImageViewHeight();
		float dx = 0, dy = 0;
		if (rect.height() <= height) {
			// A photo no taller than the view is centred. For example, with a height of 400, a
			// rect 300 tall at top 20 moves by 50 - 20 = 30. A taller photo only has a gap at the
			// top or bottom closed.
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			dx = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right <= width) {
			dx = width - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}
		// The correction goes into the support matrix, so later drags and scales start from the
		// clamped position.
		mSuppMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
