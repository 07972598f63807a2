/*
 * Round-trips text through QRCodeEncoder and ZXing's QRCodeReader. A 300x300 bitmap must decode to
 * the same text, and text beyond QR capacity must give null.
 */
package com.fenvivex.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeEncoderTest {

	@Test
	public void encodedBitmapDecodesBackToTheText() throws Exception {
		String text = "http://127.0.0.1:8080/qr/user/42?name=宠物";
		Bitmap bitmap = new QRCodeEncoder().encode(text, 300, 300);

		assertEquals(300, bitmap.getWidth());
		int[] pixels = new int[300 * 300];
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		// Pixels are read as ARGB ints row by row, and HybridBinarizer turns them black and white.
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
		assertEquals(text, new QRCodeReader().decode(binary).getText());
	}

	@Test
	public void textBeyondQrCapacityGivesNull() {
		// 8000 such characters exceed what any QR symbol can hold.
		char[] tooLong = new char[8000];
		Arrays.fill(tooLong, '宠');
		assertNull(new QRCodeEncoder().encode(new String(tooLong), 300, 300));
	}
}
