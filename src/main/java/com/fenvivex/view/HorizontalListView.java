/*
 * Horizontal adapter-backed list that works in scroll offsets. Gestures move nextX, and onLayout
 * shifts the children by currentX minus nextX. It removes children that end up fully off screen
 * into a recycle pool and adds adapter views at either end until the width is covered. Only while
 * the last item is being added does it learn maxX, the furthest offset, which then clamps
 * scrolling and flings. Data changes are applied on the next layout pass, and a running fling
 * keeps posting layout requests until it ends.
 */
package com.fenvivex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.fenvivex.R;

import java.util.LinkedList;

/**
 * Horizontally scrolling list that creates only the visible item views, recycles the ones that
 * leave the screen, flings, and reports a tap on an item to the item-click listener. Items are
 * dividerWidth apart.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final int dividerWidth;
	/** Adapter positions just left and just right of the shown children. */
	private int leftIndex = -1;
	private int rightIndex = 0;
	/** Scroll position applied to the children, and the one wanted next. */
	private int currentX;
	private int nextX;
	/**
	 * Stays unbounded until the last adapter item has been added once, so scrolling right is not
	 * clamped before the list's end is known.
	 */
	private int maxX = Integer.MAX_VALUE;
	/** Left edge of the first child. */
	private int displayOffset;
	/**
	 * Set by onChanged and consumed in onLayout, so a data change rebuilds the children there
	 * while keeping the scroll position.
	 */
	private boolean dataChanged;
	/**
	 * A single pool of removed views, handed to adapter.getView as convertView whatever the item's
	 * type.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Rect hitRect = new Rect();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, invalidation drops the scroll position and starts again from the
			// first item.
			reset();
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling when a finger goes down; returning true lets the detector go on
				// to report scrolls, flings and taps.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly horizontal drag asks the parent not to intercept, so a vertical
				// scroller around the list does not steal it.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous position minus the current one, so a finger moving
				// left gives a positive value and raises the offset, moving content left.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because the offset grows opposite to the finger, and the
				// fling is bounded to 0..maxX.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hitRect);
					if (hitRect.contains((int) e.getX(), (int) e.getY())) {
						// Child 0 is the item just right of leftIndex, so child i is adapter
						// position leftIndex + 1 + i.
						int position = leftIndex + 1 + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private void reset() {
		leftIndex = -1;
		rightIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// The pool is cleared too because its views came from the previous adapter.
		reset();
		recycled.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// With an exact height nothing is measured. Otherwise the first item, measured with
		// unspecified height, sets the height, and the view goes back to the pool for reuse. The
		// width is always the spec's size.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// Wrapped height: the height of the first item.
			View child = adapter.getView(0, recycled.poll(), this);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycled.offer(child);
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// Every child is dropped and refilled from position 0. nextX is set to the old offset
			// so that this same pass shifts the new children back to where the user was.
			int oldX = currentX;
			reset();
			removeAllViewsInLayout();
			nextX = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// These clamps run before dx is used, so the offset never leaves 0..maxX as far as maxX is
		// known.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// A positive dx moves the children right (scrolling back) and a negative one moves them
		// left.
		int dx = currentX - nextX;
		removeHiddenItems(dx);
		fillItems(dx);
		// fillItems may have just set maxX lower than nextX. The pass is then redone with the
		// clamped offset, so the list stops at its end instead of overshooting.
		if (nextX > maxX) {
			// The last item came into view in this pass: stop at the end.
			nextX = maxX;
			scroller.forceFinished(true);
			dx = currentX - nextX;
			removeHiddenItems(dx);
			fillItems(dx);
		}
		// The children are laid out one after another from the new first-child edge, each followed
		// by dividerWidth.
		int x = displayOffset += dx;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w + dividerWidth;
		}
		currentX = nextX;
		// While a fling runs, a layout is requested on the next message loop turn, and each pass
		// advances the scroller once more.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void removeHiddenItems(int dx) {
		View child = getChildAt(0);
		// Drops children whose right edge, after the shift by dx, is at or left of 0.
		// displayOffset moves to the next child and leftIndex follows, so the two index fields
		// stay just outside the shown children.
		while (child != null && displayOffset + child.getMeasuredWidth() + dx <= 0) {
			displayOffset += child.getMeasuredWidth() + dividerWidth;
			recycled.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);
		}
		int edge = rightEdge();
		child = getChildAt(getChildCount() - 1);
		// Drops children whose left edge, after the shift, is at or past the view's width, moving
		// rightIndex back for each one.
		while (child != null && edge - child.getMeasuredWidth() - dividerWidth + dx >= getWidth()) {
			edge -= child.getMeasuredWidth() + dividerWidth;
			recycled.offer(child);
			removeViewInLayout(child);
			rightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/** Where the item after the last child would start, before this pass's shift. */
	private int rightEdge() {
		int edge = displayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			edge += getChildAt(i).getMeasuredWidth() + dividerWidth;
		}
		return edge;
	}

	private void fillItems(int dx) {
		int edge = rightEdge();
		// Adds items on the right while the next item's start, after the shift, is still inside
		// the view.
		while (edge + dx < getWidth() && rightIndex < adapter.getCount()) {
			View child = addItem(rightIndex, -1);
			edge += child.getMeasuredWidth() + dividerWidth;
			if (rightIndex == adapter.getCount() - 1) {
				// When the last item is added, the content's end in offset terms is currentX +
				// edge - dividerWidth. For example, with currentX 0, edge 610, divider 10 and
				// width 480, maxX is 120. It is never below 0, so a short list does not scroll.
				maxX = Math.max(0, currentX + edge - dividerWidth - getWidth());
			}
			rightIndex++;
		}
		// The right end of the slot before the first child; items are added on the left while that
		// end, after the shift, is still right of 0.
		edge = displayOffset - dividerWidth;
		while (edge + dx > 0 && leftIndex >= 0) {
			View child = addItem(leftIndex, 0);
			edge -= child.getMeasuredWidth() + dividerWidth;
			// displayOffset moves left by each added item, so it keeps marking the new first
			// child's left edge.
			displayOffset -= child.getMeasuredWidth() + dividerWidth;
			leftIndex--;
		}
	}

	private View addItem(int position, int viewIndex) {
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams lp = child.getLayoutParams();
		// addViewInLayout does not request another layout, which keeps this method usable from
		// inside onLayout.
		addViewInLayout(child, viewIndex, lp == null ? generateDefaultLayoutParams() : lp, true);
		// Items get exactly the padded height, which uses getHeight and so assumes the list has
		// already been sized.
		measureItem(child, MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		return child;
	}

	/** Measures an item by its layout params: at most the list's width, within the given height. */
	private void measureItem(View child, int heightSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// A match_parent or wrap_content width resolves against the list's width as an upper
		// bound, and a fixed width is used as given.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, lp.width),
				getChildMeasureSpec(heightSpec, 0, lp.height));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first. The detector also sees every event, including ones a child
		// consumed, so dragging over a clickable item still scrolls.
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
