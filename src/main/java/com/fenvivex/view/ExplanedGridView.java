/*
 * Measures a GridView at the full height of all its rows rather than as a scrolling viewport. It
 * does this by passing the superclass an AT_MOST height spec with a very large size.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 一个完全展开的GridView
 */
public class ExplanedGridView extends GridView {
    /**
     * When true, onMeasure replaces the height spec; when false, the parent's spec passes through
     * unchanged.
     */
    private boolean haveScrollbar = true;

    public ExplanedGridView(Context context) {
        super(context);
    }

    public ExplanedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExplanedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!haveScrollbar) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // A MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit
            // the remaining 30 bits.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

    }
}
