/*
 * Measures a ListView at the full height of its content, so every row is laid out and the list
 * does not scroll by itself.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 一个完全展开的ListView
 *
 */
public class ExplanedListView extends ListView {
    public ExplanedListView(Context context) {
        super(context);
    }

    public ExplanedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExplanedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width passes through untouched. The height becomes AT_MOST with the largest size that
        // fits a MeasureSpec's 30 size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
