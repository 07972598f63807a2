/*
 * Measures a GridView at the full height of its items using an AT_MOST spec with a very large
 * size. It exposes isOnMeasure, which stays true from a measure pass until the next layout.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public boolean isOnMeasure;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared here, so isOnMeasure is true only between onMeasure and the following onLayout.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
