/*
 * Always-indeterminate spinner that takes the platform's large progress style through the default
 * style attribute.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate circular spinner shown over an image while it downloads.
 */
public class CircleProgressBar extends ProgressBar {

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleLarge);
		setIndeterminate(true);
	}
}
