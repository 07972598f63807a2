/*
 * Circular avatar view that draws up to two concentric rings from the outside in, then clips the
 * drawable to the circle left inside them. Border thickness and both colours come from the
 * roundedimageview styleable and are read once in the constructor; the shared Paint and Path are
 * reused on every draw.
 */
package com.fenvivex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvivex.R;

/**
 * ImageView that draws its drawable clipped to a circle, inside an optional outer and inner ring
 * (attributes border_thickness, border_outside_color, border_inside_color).
 */
public class AbRoundImageView extends ImageView {
	private int borderThickness;
	private int borderInsideColor;
	private int borderOutsideColor;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public AbRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// A thickness of 0 or a colour of 0, which are also the defaults, makes drawRing skip that
		// ring.
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The outer ring is drawn first at half the smaller side, and the inner ring inside it.
		// For example, a 100x100 view with thickness 4 strokes the outer ring at radius 48 and the
		// inner one at 44, and clips the image to radius 42.
		float radius = drawRing(canvas, cx, cy, drawRing(canvas, cx, cy, Math.min(cx, cy), borderOutsideColor), borderInsideColor);
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// The save and restore pair limits the clip to the image, so later drawing on this canvas
		// is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	/** Draws a ring just inside radius when it has a colour and returns the radius left inside it. */
	private float drawRing(Canvas canvas, float cx, float cy, float radius, int color) {
		if (borderThickness <= 0 || color == 0) {
			return radius;
		}
		ringPaint.setColor(color);
		// A stroke is centred on its path, so the circle is drawn half a thickness in, which keeps
		// the whole ring inside radius.
		canvas.drawCircle(cx, cy, radius - borderThickness / 2f, ringPaint);
		return radius - borderThickness;
	}
}
