/*
 * Bitmap helper with a single static method that stamps a watermark onto a mutable ARGB_8888 copy,
 * so src itself is never drawn on.
 */
package com.fenvivex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * Returns a copy of src with the watermark drawn at its top-right corner, placed and sized as
	 * the video path places it in a 480-wide frame (105x50 at 10px from the top and right edges),
	 * scaled to the width of src.
	 *
	 * @param opacity the watermark's opacity in percent, 100 drawing it fully opaque
	 * @return the marked copy, or null when either bitmap is missing or no copy can be made
	 */
	public static Bitmap addWatermark(Bitmap src, Bitmap watermark, int opacity) {
		if (src == null || watermark == null) {
			return null;
		}
		Bitmap result;
		try {
			result = src.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (result == null) {
			return null;
		}
		// Example: a 960-wide src gives scale 2 and right 940, so dst is (730, 20, 940, 120), a
		// box of 210 by 100.
		float scale = src.getWidth() / 480f;
		float right = src.getWidth() - 10 * scale;
		RectF dst = new RectF(right - 105 * scale, 10 * scale, right, 60 * scale);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Maps a percent to 0..255 using integer division, so opacity 50 gives 127; values outside
		// 0..100 are not clamped here.
		paint.setAlpha(opacity * 255 / 100);
		// A null source rect draws the whole watermark, stretched to fill dst.
		new Canvas(result).drawBitmap(watermark, null, dst, paint);
		return result;
	}
}
