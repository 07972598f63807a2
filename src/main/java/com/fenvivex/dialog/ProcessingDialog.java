/*
 * Shows a busy indicator over a dimmed backdrop that outside touches do not dismiss. init starts
 * the frame animation on the image's drawable, setTips changes the message, and the back key
 * dismisses the dialog and then notifies the optional BackCallback.
 */
package com.fenvivex.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.BackCallback;

public class ProcessingDialog extends BaseDialog {

	private static final Config CONFIG;

	static {
		CONFIG = new Config();
		CONFIG.setCanceledOnTouchOutSide(false);
		CONFIG.setDim(0.15f);
	}

	BackCallback callback;
	ImageView imageView;
	TextView textView;

	protected ProcessingDialog(BaseActivity context) {
		super(context, CONFIG, R.layout.progress_dialog);
	}

	@Override
	protected void init() {
		// The image in the layout must carry an AnimationDrawable, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
		anim.start();
	}

	@Override
	protected void onWidgetClick(View view) {

	}

	@Override
	public void onBackPressed() {
		// With no callback, as when built by the one-argument getInstance, the back key only
		// dismisses.
		dismiss();
		if (callback != null) {
			callback.onBack();
		}
	}

	public void setTips(String content) {
		textView.setText(content);
	}

	public void setCallback(BackCallback callback) {
		this.callback = callback;
	}

	public static ProcessingDialog getInstance(BaseActivity context, BackCallback callback) {
		ProcessingDialog instance = new ProcessingDialog(context);
		instance.callback = callback;
		instance.startInit();
		return instance;
	}

	public static ProcessingDialog getInstance(BaseActivity context) {
		ProcessingDialog instance = new ProcessingDialog(context);
		instance.startInit();
		return instance;
	}
}
