/*
 * Flow layout for adapter views. Any adapter change recreates every child view, without recycling,
 * and requests a layout. onMeasure measures each child, either at its own width or at a fixed
 * column width, and sums the rows through placeChildren. onLayout runs the same placement again to
 * position the children.
 */
package com.fenvivex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.fenvivex.R;
import com.fenvivex.util.DisplayUtil;

/**
 * Flow layout of the adapter's item views: left to right, wrapping into rows, tagSpacing apart
 * in a row and lineSpacing between rows. With isFixed the items get columnSize equal columns.
 * Item clicks are left to the item views.
 */
public class TagCloudLayout extends AdapterView<Adapter> {
	private Adapter adapter;
	private final int lineSpacing;
	private final int tagSpacing;
	private final boolean isFixed;
	private final int columnSize;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			addItemViews();
		}

		@Override
		public void onInvalidated() {
			addItemViews();
		}
	};

	public TagCloudLayout(Context context) {
		this(context, null);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
		// Both spacings default to 5dp when the attribute is absent.
		lineSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, DisplayUtil.dpToPx(context, 5));
		tagSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, DisplayUtil.dpToPx(context, 5));
		isFixed = a.getBoolean(R.styleable.TagCloudLayout_isFixed, false);
		// At least one column, so the column-width division never divides by zero.
		columnSize = Math.max(1, a.getInteger(R.styleable.TagCloudLayout_columnSize, 3));
		a.recycle();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		addItemViews();
	}

	private void addItemViews() {
		// Children are rebuilt from scratch with a null convertView, so every change inflates new
		// item views.
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		requestLayout();
		invalidate();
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
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Column width shares the inner width after the gaps. For example, an inner width of 330,
		// spacing 15 and 3 columns give (330 - 30) / 3 = 100. It is clamped to 0 when the spacing
		// alone exceeds the width.
		int columnWidth = (inner - tagSpacing * (columnSize - 1)) / columnSize;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(isFixed ? MeasureSpec.makeMeasureSpec(Math.max(0, columnWidth), MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
		}
		// The measure pass runs placeChildren without layout only to find the bottom of the last
		// row, then adds the bottom padding.
		int height = placeChildren(inner, false) + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Placement is repeated at layout time with the final width, so the rows match the size
		// actually given.
		placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** Flows the measured children into rows of the given width; returns the bottom of the last row. */
	private int placeChildren(int innerWidth, boolean layout) {
		int x = getPaddingLeft(), rowTop = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A child wraps only when it is not first in its row, so a child wider than the row
			// sits alone instead of looping. With 100-wide columns and spacing 15, the third child
			// starts at 230 and ends at 330, which still fits inside an inner width of 330.
			if (x > getPaddingLeft() && x + w > getPaddingLeft() + innerWidth) {
				x = getPaddingLeft();
				// The next row starts below the tallest child of the finished row.
				rowTop += rowHeight + lineSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, rowTop, x + w, rowTop + h);
			}
			x += w + tagSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return rowTop + rowHeight;
	}
}
