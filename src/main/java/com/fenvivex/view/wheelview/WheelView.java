/*
 * Draws the current item centred between two lines, with its neighbours above and below, each row
 * getHeight()/visibleItems tall. Drags go through a GestureDetector to doScroll, while flings and
 * snaps run through a Scroller whose steps computeScroll passes to doScroll as pixel deltas.
 * doScroll folds every whole item of scrollingOffset into currentItem, clamped at the ends, so
 * drawing needs only currentItem and the leftover offset. When a drag or fling ends, justify()
 * animates the offset back to 0.
 */
package com.fenvivex.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows the visible items around the current one, scrolls and flings with the
 * finger and snaps to an item. Every change of the current item, by the user or by
 * setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int CURRENT_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/**
	 * Sets both the row count for the measured height and the divisor in getItemHeight, so it must
	 * not be 0.
	 */
	private int visibleItems = 5;
	/** Pixels the items are drawn below their resting places; kept within half an item. */
	private int scrollingOffset;
	private int lastScrollY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or snap, so the finger takes over from where
				// the items are.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old Y minus the new Y, so it is negated: dragging down gives a
				// positive delta and moves the items down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int h = getItemHeight();
				lastScrollY = 0;
				// Fling bounds are in pixels from the current resting place: up to the rows left
				// below the current item, and down to item 0, each less the offset already moved.
				// For example, item 2 of 10 with h 40 and offset 0 allows -280 to 80.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -(getItemsCount() - 1 - currentItem) * h - scrollingOffset,
						currentItem * h - scrollingOffset);
				invalidate();
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// Clamps the current item into the new adapter's range and notifies listeners if it moves;
		// an empty adapter gives index 0 through max(0, -1).
		changeCurrentItem(Math.max(0, Math.min(currentItem, getItemsCount() - 1)));
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Before layout the height is 0, so the row height falls back to twice the text size, the
		// same value onMeasure uses.
		return getHeight() > 0 ? getHeight() / visibleItems : (int) (textPaint.getTextSize() * 2);
	}

	/** Moves the items by delta pixels, passing whole items on to the current item. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Rounding turns each half item of offset into a step. With h 40 and offset 25,
		// round(0.625) = 1, so pos is one item earlier and the offset becomes 25 - 40 = -15, which
		// keeps it within half an item.
		int pos = Math.max(0, Math.min(count - 1, currentItem - Math.round((float) scrollingOffset / h)));
		scrollingOffset -= (currentItem - pos) * h;
		// Past the first item the offset cannot pull further down, and past the last it cannot
		// push further up, so any overscroll is dropped.
		if (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/** Snaps back onto the current item. */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		// A release that did not start a fling, with no animation running, snaps the items to the
		// nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			maxWidth = Math.max(maxWidth, textPaint.measureText(adapter.getItemText(i).toString()));
		}
		int width = (int) (maxWidth + textPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
		// The wanted height is visibleItems rows of twice the text size; the width fits the widest
		// item plus one text size on each side.
		int height = (int) (textPaint.getTextSize() * 2) * visibleItems;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = centerY + scrollingOffset - (fm.ascent + fm.descent) / 2;
		// One extra row is drawn beyond each side, so items sliding in with the offset appear
		// before they occupy a full row.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < getItemsCount()) {
				textPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + i * h, textPaint);
			}
		}
	}
}
