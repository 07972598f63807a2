/*
 * Converts between dp, sp and pixels and reports screen and title-bar sizes from the display
 * metrics of a Context stored with setContext. Methods without a Context parameter need setContext
 * to have run first. The exceptions are the ones that go through getDisplayMetrics2, which falls
 * back to the system resources when no Context is set.
 */
package com.fenvivex.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.fenvivex.R;

public class DisplayUtil {
	private static Context context;

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5
		// = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density
				+ 0.5f);
	}

	public static void setContext(Context context) {
		DisplayUtil.context = context;
	}

	public static int getTitleBarHeight() {
		return context.getResources()
				.getDimensionPixelSize(R.dimen.title_height);
	}

	public static int getStatusBarHeight() {
		// Raw pixel height minus the configuration height converted back from dp. For example,
		// 1920 − (616 dp × 3 = 1848) gives 72.
		return context.getResources().getDisplayMetrics().heightPixels
				- getScreenHeightPx();
	}

	public static int getRawScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidthPx() {
		// Scales the configuration's dp width back to pixels with dpToPx rounding.
		return dpToPx(context.getResources().getConfiguration().screenWidthDp);
	}

	public static int getScreenHeightPx() {
		return dpToPx(context.getResources().getConfiguration().screenHeightDp);
	}

	public static int getAvailableHeight() {
		return getScreenHeightPx() - getTitleBarHeight();
	}

	public static DisplayMetrics getDisplayMetrics2() {
		Resources r = null;
		if (context == null)
			r = Resources.getSystem();
		else
			r = context.getResources();
		// Needed by methods that may run before setContext.
		return r.getDisplayMetrics();
	}

	public static float applyDimension(int unit, float value) {
		final DisplayMetrics metrics = getDisplayMetrics2();

		switch (unit) {
		case TypedValue.COMPLEX_UNIT_PX:
			return value;
		case TypedValue.COMPLEX_UNIT_DIP:
			return value * metrics.density;
		case TypedValue.COMPLEX_UNIT_SP:
			return value * metrics.scaledDensity;
		case TypedValue.COMPLEX_UNIT_PT:
			// A point is 1/72 inch, so 72 pt gives xdpi pixels.
			return value * metrics.xdpi * (1.0f / 72);
		case TypedValue.COMPLEX_UNIT_IN:
			return value * metrics.xdpi;
		case TypedValue.COMPLEX_UNIT_MM:
			// An inch is 25.4 mm, so 25.4 mm gives xdpi pixels.
			return value * metrics.xdpi * (1.0f / 25.4f);
		}
		// Any unit not listed converts to 0.
		return 0;
	}

	public static float pxToSp(float pxValue) {
		return pxValue / getDisplayMetrics2().scaledDensity;
	}

	public static float spToPx(float sp) {
		return applyDimension(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public static float dpToSp(float dp) {
		// dpToPx rounds to a whole pixel before the division, so the sp result is approximate.
		return pxToSp(dpToPx(dp));
	}

	public static int getViewScreenY(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Index 1 of the location array holds the y coordinate on screen.
		return location[1];
	}
}
