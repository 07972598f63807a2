/*
 * Replaces supplementary-plane code points in text with inline images. It looks up a drawable
 * named after each code point and spans it over that character's two chars. A match gets an
 * ImageSpan sized to size plus 10 pixels when size is positive, or to the drawable's own size
 * otherwise. Text that is null or only whitespace is returned unchanged.
 */
package com.fenvivex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.fenvivex.R;

import java.lang.reflect.Field;

public class EmojiSpanner{

	public static CharSequence emojiToSpannable(Context context, String content, int size) {
		SpannableStringBuilder sb = null;
		if (content != null && content.trim().length() != 0) {
			sb = new SpannableStringBuilder(content);
			int nEmojiRes = 0;
			for (int i = 0; i < content.length();) {
				// charCount一般是2，报箭头等的时候可能是1
				int cp = Character.codePointAt(content, i);
				int charCount = Character.charCount(cp);
				// Only code points that need a surrogate pair are looked up; single-char symbols
				// keep their text.
				if (charCount == 2) {
					nEmojiRes = getEmojiDrawableId(cp);//通过Emoji Unicode获取Emoji的id
					if (nEmojiRes > 0) {
						if (size > 0) {
							Drawable drawable = context.getResources().getDrawable(nEmojiRes);
							// Square bounds of size + 10: a size of 40 gives a 50×50 image.
							drawable.setBounds(0, 0, size + 10, size + 10);

							// i to i + 2 covers exactly the surrogate pair counted by charCount.
							sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							sb.setSpan(new ImageSpan(context, nEmojiRes, ImageSpan.ALIGN_BOTTOM), i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				} else {
					nEmojiRes = 0;
				}
				i += charCount;
			}
		} else {
			return content;
		}
		return sb;
	}

	@SuppressLint("DefaultLocale")
	private static int getEmojiDrawableId(int unicode) {
		int emojiRes = 0;
		try {
			// The field name is "u" plus lowercase hex, so U+1F600 looks up R.drawable.u1f600. A
			// missing field leaves 0, which the caller skips.
			Field field = R.drawable.class.getDeclaredField("u"+Integer.toHexString(unicode).toLowerCase());
			// The field is static, so no instance is passed.
			emojiRes = field.getInt(null);
		} catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
		}
		return emojiRes;
	}
}
