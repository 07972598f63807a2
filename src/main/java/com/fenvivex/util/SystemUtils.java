/*
 * Wraps Android system services and intents: focusing a view and asking the input method to show
 * the soft keyboard, opening the dialer with a number filled in, and putting text on the
 * clipboard.
 */
package com.fenvivex.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

	public static void showKeyboard(Context context, View targetView) {
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Focus is requested first so the input method has a focused view to show the keyboard
		// for.
		targetView.requestFocus();
		inputMethodManager.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void dial(Activity ctx, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL ,Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void copyToClipboard(Context ctx, String str) {
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text also serves as the clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText(str, str));
	}
	
}
