/*
 * Draws a character array one glyph at a time, giving each glyph one of two colors according to a
 * parallel boolean array from a HighLightText source. setText resolves the colors, stores the
 * characters and states, and invalidates the view. onDraw then lays the glyphs left to right from
 * the left padding and records how wide they were, which getTextRight reports. The view is never
 * focusable and declines every touch.
 */
package com.fenvivex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressWarnings("unused")
public class HighLightTextView extends TextView {
    private Paint paint = new Paint();
    private int height;
    private float textSize;
    /**
     * onDraw reads colorState at every index of showText, so the state array must be at least as
     * long as the text.
     */
    private char[] showText;
    private int showTextLength;
    /**
     * Sum of measured glyph widths from the last draw, not counting padding; it keeps its previous
     * value when a draw returns early.
     */
    private int textRight;
    private boolean[] colorState;
    private int highLightColor, normalLightColor;

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public HighLightTextView(Context context) {
        this(context, null);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        // The default style attribute is editTextStyle, so the view takes edit-text styling unless
        // attrs override it.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public void setText(HighLightText text) {
        // getHighLightColor and getNormalColor return color resource ids, which are resolved to
        // color values here.
        highLightColor = getResources().getColor(text.getHighLightColor());
        normalLightColor = getResources().getColor(text.getNormalColor());
        showText = text.getShowText();
        showTextLength = showText.length;
        colorState = text.getColorState();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setText is called, showTextLength is 0, so nothing beyond the base TextView is
        // drawn.
        if (showTextLength <= 0)
            return;
        height = getHeight();
        float offset = 0;
        int x = getPaddingLeft();
        textSize = getTextSize();
        paint.setTextSize(textSize);
        for (int i = 0; i < showTextLength; i++) {
            paint.setTextSize(textSize);
            if (colorState[i]) {
                paint.setColor(highLightColor);
            } else {
                paint.setColor(normalLightColor);
            }
            paint.setTypeface(getTypeface());
            paint.setAntiAlias(true);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // This baseline centers the font box vertically. For example, height 100, top -30,
            // bottom 10 and descent 8 give 50 - 8 + 20 = 62.
            float y = height / 2 - fm.descent + (fm.bottom - fm.top) / 2;
            float v1 = x + offset;
            offset += paint.measureText(showText, i, 1);
            canvas.drawText(String.valueOf(showText[i]), v1, y, paint);
            // reset clears size, color, typeface and anti-aliasing, which is why each iteration
            // sets them again.
            paint.reset();
        }
        textRight = (int) offset;
    }

    public int getTextRight() {
        return textRight;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public interface HighLightText {

        int getHighLightColor();

        int getNormalColor();

        char[] getShowText();

        void resetColorState();

        boolean[] getColorState();
    }
}
