/*
 * Measures a ListView as tall as all of its rows together, by replacing the parent's height
 * constraint with a very large AT_MOST limit.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {

	public ScrollDisabledListView(Context context) {
		super(context);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollDisabledListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制,展开全部条目
	        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	        // Shifting MAX_VALUE right by two keeps the size within the bits MeasureSpec keeps for
	        // size, because its top two bits hold the mode.
	        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}

}
