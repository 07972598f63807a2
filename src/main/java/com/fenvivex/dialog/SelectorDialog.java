/*
 * Selector dialog on the selector_dialog layout, built on AbstractSelectorDialog, which receives
 * the callback and the cancel and confirm labels. The getInstance factories create the dialog and
 * call startInit(); the two-argument one supplies the labels "取消" and "确认".
 */
package com.fenvivex.dialog;

import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SelectorCallback;

public class SelectorDialog extends AbstractSelectorDialog {

	TextView tipsTextView;

	protected SelectorDialog(BaseActivity activity, SelectorCallback callback,
			CharSequence cancelText, CharSequence editText) {
		super(activity, callback, R.layout.selector_dialog, cancelText,
				editText);
	}

	protected SelectorDialog(BaseActivity activity, SelectorCallback callback,
			BaseDialog.Config config, CharSequence cancelText,
			CharSequence editText) {
		super(activity, callback, config, R.layout.selector_dialog, cancelText,
				editText);
	}

	/**
	 * Only changes tipsTextView's text; nothing else in this class reads it.
	 */
	public void setTips(CharSequence tips) {
		tipsTextView.setText(tips);
	}

	@Override
	protected void init() {
	}

	public static SelectorDialog getInstance(BaseActivity activity,
			SelectorCallback callback, String cancelText, String editText) {
		SelectorDialog dialog = new SelectorDialog(activity, callback,
				cancelText, editText);
		dialog.startInit();
		return dialog;
	}

	public static SelectorDialog getInstance(BaseActivity activity,
			SelectorCallback callback) {
		SelectorDialog dialog = new SelectorDialog(activity, callback, "取消",
				"确认");
		dialog.startInit();
		return dialog;
	}

	/**
	 * 重新设置回调
	 * 
	 * @param callback
	 */
	public void setSelectorCallback(SelectorCallback callback) {
		// Replaces the callback held by the parent, so later selections go to the new one.
		this.callback = callback;
	}

}
