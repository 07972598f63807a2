/*
 * Extends FrameLayout and sends each of its three constructors through init after the superclass
 * call, so setup shared by inflation and creation in code has one place; init is empty.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ShrinkLayout extends FrameLayout {
	private List<View> topViews;
	private List<View> leftViews;
	private List<View> rigthViews;
	private List<View> bottomViews;

	public ShrinkLayout(Context context) {
		super(context);
		init(context);
	}

	public ShrinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShrinkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
	}
}
