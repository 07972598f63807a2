/*
 * Text field with an inline clear button. Focus and text changes both call updateClearIcon, which
 * shows the right compound drawable only while the field is focused and non-empty. A touch that
 * lifts inside that drawable's area empties the text, and the event still goes on to EditText.
 */
package com.fenvivex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvivex.R;

/**
 * EditText with a clear icon at the right, shown while it is focused and not empty; tapping the
 * icon empties the text. Focus is tracked in onFocusChanged, so callers keep
 * setOnFocusChangeListener for themselves.
 */
public class ClearEditTextView extends EditText {
	private Drawable clearDrawable;

	public ClearEditTextView(Context context) {
		super(context);
		init();
	}

	public ClearEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(R.drawable.icon_clear_edit_text_delete);
		// The bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, uses the drawable's own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearDrawable == null) {
			// onTextChanged runs inside the EditText constructor, before init.
			return;
		}
		Drawable[] d = getCompoundDrawables();
		// Only the right slot is replaced; the left, top and bottom drawables from the layout are
		// passed back unchanged.
		setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Tests whether the tap falls between the right edge of the text area (total right
		// padding) and the plain right padding. That band is where the right drawable sits; the
		// test only applies while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event is always passed on, so cursor placement and focus keep working, including for
		// the clearing tap.
		return super.onTouchEvent(event);
	}
}
