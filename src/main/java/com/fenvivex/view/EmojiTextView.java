/*
 * Text view that runs every text it is given through EmojiSpanner, so text set from XML and from
 * code is converted alike.
 */
package com.fenvivex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvivex.util.EmojiSpanner;

/**
 * TextView that shows emoji code points as images sized to the text.
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The text size is read at the time of the call, so a later size change does not resize
		// emoji already set; null is passed through unchanged.
		super.setText(text == null ? null : EmojiSpanner.emojiToSpannable(getContext(), text.toString(), (int) getTextSize()), type);
	}
}
