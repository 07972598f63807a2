/*
 * Crops a picture to a square. Drags and pinches post-multiply one Matrix that maps bitmap pixels
 * to view coordinates. onLoadViewFinish sizes the clip frame once the view has dimensions and fits
 * the picture over it. applyMatrix runs after every change and pulls the picture back so it still
 * covers the frame. On confirm, clip maps the frame through the inverted matrix into bitmap
 * pixels, copies that square and writes it as a JPEG.
 */
package com.fenvivex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.database.Path;
import com.fenvivex.image.BitmapDecoder;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: the picture under the "path" param is dragged and pinched behind a square clip frame,
 * which it always covers. Confirm saves the framed part at the picture's own resolution and
 * returns the file's path in the "crop_image" extra.
 */
public class ClipImageActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Gap between the clip frame and the nearer sides of the view.
	 */
	private static final float FRAME_MARGIN_DP = 20;

	ImageView clipImageLayout;
	@ViewMapClickable
	View cancelWidget;
	@ViewMapClickable
	View confirmWidget;

	private Bitmap bitmap;
	/**
	 * Every gesture post-concatenates onto this matrix, so gesture points and the frame share view
	 * coordinates.
	 */
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Updated on every touch event, so each move adds only the step since the previous event.
	 */
	private float lastX, lastY;

	@Override
	protected void init() {
		// If the file fails to decode, the screen closes and bitmap stays null, which
		// onLoadViewFinish checks.
		bitmap = BitmapDecoder.decodeFile((String) getBindle().get("path"));
		if (bitmap == null) {
			showToast("出错了");
			finish();
			return;
		}
		clipImageLayout.setScaleType(ImageView.ScaleType.MATRIX);
		clipImageLayout.setImageBitmap(bitmap);
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		clipImageLayout.setOnTouchListener(this);
	}

	@Override
	protected void onLoadViewFinish() {
		// The view has its size now: the frame is the largest centred square inside the margins,
		// and the picture starts centred, just covering it.
		if (bitmap == null) {
			return;
		}
		int width = clipImageLayout.getWidth(), height = clipImageLayout.getHeight();
		// If dpToPx gives 60 px for 20 dp, a 1080 x 1920 view has side 1080 - 120 = 960, and the
		// frame spans 60..1020 across and 480..1440 down.
		float side = Math.min(width, height) - 2 * DisplayUtil.dpToPx(FRAME_MARGIN_DP);
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
		// The larger ratio makes the shorter side fill the frame. A 2000 x 1000 picture in a 960
		// frame gets max(0.48, 0.96) = 0.96 and is shown at 1920 x 960.
		float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// The overflow of the long side is split evenly: (1920 - 960) / 2 = 480 px hang out on
		// each side.
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
		applyMatrix();
		GradientDrawable border = new GradientDrawable();
		border.setStroke(DisplayUtil.dpToPx(1), Color.WHITE);
		Rect bounds = new Rect();
		frame.round(bounds);
		border.setBounds(bounds);
		clipImageLayout.getOverlay().add(border);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			applyMatrix();
		}
		// When the first finger of two lifts, the drag goes on from the one that stays.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(index);
		lastY = event.getY(index);
		return true;
	}

	/**
	 * Scales the picture up when it became smaller than the frame and shifts it back when an edge
	 * moved inside the frame, then shows it.
	 */
	private void applyMatrix() {
		RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(shown);
		if (shown.width() < frame.width() || shown.height() < frame.height()) {
			// The picture is scaled about the frame centre by the missing ratio. A picture shown
			// 800 wide against a 960 frame grows by 1.2.
			float scale = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
			matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(shown);
		}
		// Edges are clamped one at a time. Because the picture is now at least as large as the
		// frame, a left edge and a right edge can't both be inside it, and neither can a top and a
		// bottom.
		float dx = shown.left > frame.left ? frame.left - shown.left : shown.right < frame.right ? frame.right - shown.right : 0;
		float dy = shown.top > frame.top ? frame.top - shown.top : shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
		matrix.postTranslate(dx, dy);
		clipImageLayout.setImageMatrix(matrix);
	}

	private void clip() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF source = new RectF(frame);
		// The inverted matrix maps the frame back into bitmap pixels, so the output keeps the
		// picture's own resolution.
		inverse.mapRect(source);
		Rect sourceRect = new Rect();
		source.round(sourceRect);
		// The framed part is copied pixel for pixel, kept inside the picture where rounding pushed it past an edge.
		int side = Math.max(1, Math.min(sourceRect.width(), Math.min(bitmap.getWidth(), bitmap.getHeight())));
		Bitmap clipped = Bitmap.createBitmap(bitmap, Math.max(0, Math.min(sourceRect.left, bitmap.getWidth() - side)),
				Math.max(0, Math.min(sourceRect.top, bitmap.getHeight() - side)), side, side);
		File file = new File(Path.getDiskCacheDir("crop"), System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			clipped.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			Logger.printStackTrace(e);
			showToast("出错了");
			return;
		} finally {
			// createBitmap can return the source bitmap itself when the square is the whole
			// picture, and that bitmap must stay usable.
			if (clipped != bitmap) clipped.recycle();
		}
		// On a write failure the method returned earlier, so the screen stays open and no result
		// is set.
		setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getPath()));
		finish();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.crop_image_layout;
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.cancelWidget:
			finish();
			break;
		case R.id.confirmWidget:
			clip();
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "裁剪图片";
	}
}
