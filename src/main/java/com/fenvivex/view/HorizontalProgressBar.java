/*
 * Horizontal progress bar that forwards each setProgress to an optional listener and signals
 * completion when progress reaches the maximum.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Top-of-screen loading bar. Each setProgress reports the value, and reaching the max reports
 * completion (the callers hide the bar there).
 */
public class HorizontalProgressBar extends ProgressBar {

	public interface OnProgressListener {
		void onProgress(int percent);

		void onComplete();
	}

	private OnProgressListener listener;

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public void reset() {
		// super.setProgress is used so that a reset does not notify the listener.
		super.setProgress(0);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		if (listener != null) {
			// getProgress is reported rather than the argument, because ProgressBar keeps the
			// stored value within 0..max.
			listener.onProgress(getProgress());
			// Every call at or above the maximum reports completion again, not just the first.
			if (getProgress() >= getMax()) {
				listener.onComplete();
			}
		}
	}
}
