/*
 * Scans a QR code from the back camera. surfaceCreated opens the camera and asks for a single
 * preview frame. onPreviewFrame wraps that frame and posts it to the decode thread, where
 * handleMessage decodes it and posts the outcome to the main-thread handler. A failure asks for
 * one more frame, so only one camera frame is in flight at a time; a success reports to the static
 * listener and finishes. init starts the decode thread before it registers the surface callback,
 * so the handler exists before any frame arrives.
 */
package com.fenvivex.activity;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫: frames of the back camera's preview are decoded on a worker thread, one at a time, until
 * one holds a QR code. Its text goes to the static HandelDecodeListener and the screen closes.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {

	public interface HandelDecodeListener {
		void decodeFinish(boolean isSucess, String content);
	}

	/**
	 * Static so a caller can set it before starting this activity. It outlives the activity and is
	 * read only by report, which runs on the main looper.
	 */
	private static HandelDecodeListener handelDecodeListener;

	public static void setHandelDecodeListener(HandelDecodeListener listener) {
		handelDecodeListener = listener;
	}

	SurfaceView preview_view;
	@ViewMapClickable
	View scan_done;

	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Both handlers share this activity as their callback: this one takes decode_succeeded and
	 * decode_failed, and decodeHandler takes decode.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	/**
	 * After init sets its hints, it is used only on the decode thread, so its per-decode state is
	 * never touched from two threads.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void init() {
		// Hints are set once here. decodeWithState keeps them for every frame, whereas decode
		// would reset them.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), this);
		preview_view.getHolder().addCallback(this);
	}

	/**
	 * Decodes a still frame the way a camera frame is decoded; the answer reaches the listener on
	 * the main thread.
	 */
	public void decodeFrame(Bitmap frame) {
		// Pixels are copied row by row as ARGB ints for RGBLuminanceSource, so a 100 x 50 frame
		// needs 5000 ints.
		int width = frame.getWidth(), height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		decodeHandler.obtainMessage(R.id.decode, new RGBLuminanceSource(width, height, pixels)).sendToTarget();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Preview frames are NV21, whose first width * height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The source covers the whole preview from 0,0, unflipped. A 640 x 480 preview reads the
		// first 307200 bytes.
		decodeHandler.obtainMessage(R.id.decode,
				new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			// Runs on the decode thread.
			String text = null;
			try {
				text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer((LuminanceSource) msg.obj))).getText();
			} catch (ReaderException e) {
				// No QR code in this frame.
			} finally {
				// reset clears the reader's state after both success and failure, so every frame
				// starts fresh.
				reader.reset();
			}
			handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
			break;
		case R.id.decode_succeeded:
			// No camera frame is requested after a success, so this runs at most once per camera
			// scan.
			report(true, (String) msg.obj);
			finish();
			break;
		case R.id.decode_failed:
			// A running camera offers its next frame; a frame given without one ends the scan.
			if (camera != null) {
				// A one-shot callback delivers a single frame, so frames never pile up on the
				// decode thread.
				camera.setOneShotPreviewCallback(this);
			} else {
				report(false, null);
			}
			break;
		}
		return true;
	}

	private static void report(boolean isSucess, String content) {
		if (handelDecodeListener != null) {
			handelDecodeListener.decodeFinish(isSucess, content);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives null on a device without a back camera, which fails below too.
			camera = Camera.open();
			// This turns only the shown preview by 90 degrees. The bytes handed to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// The camera is released even when it was half opened. camera then stays null, so a
			// later decode_failed reports failure instead of asking for a frame.
			releaseCamera();
			showToast("无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * The callback is cleared before stopping, so no frame arrives during release. Because camera
	 * is set to null, the second call, from surfaceDestroyed or onDestroy, does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		// quit drops pending decode messages, but a decode that is already running still finishes
		// and posts its result to the main handler.
		decodeThread.quit();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_scan_erweima;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.scan_done:
			finish();
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "扫一扫";
	}
}
