/*
 * Asks ZXing's QRCodeWriter for a module matrix at the requested size, with the text encoded as
 * UTF-8. It then copies the matrix pixel by pixel into an ARGB_8888 bitmap, set modules black and
 * the rest white.
 */
package com.fenvivex.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成器: encodes UTF-8 text as a black on white QR code bitmap.
 */
public class QRCodeEncoder {

	/**
	 * @return the QR code bitmap of the given size, or null when the text can't be encoded
	 */
	public Bitmap encode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
		// The matrix can be larger than requested when the code needs more room, so the bitmap
		// takes the matrix's size.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
