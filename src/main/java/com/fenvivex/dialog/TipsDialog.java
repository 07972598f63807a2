/*
 * Builds a one-button tips dialog from the tips_dialog layout. Each factory stores the callback,
 * runs startInit, and only after that sets any button text or message. Tapping confirm dismisses
 * the dialog first and then calls onConfirm if a callback is set, so the callback runs with this
 * dialog already closed. With no callback, confirm only closes the dialog.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.TipsCallback;

public class TipsDialog extends BaseDialog {
	
	/**
	 * Not assigned anywhere in this class, so the factories call setTips only after startInit.
	 */
	TextView tipsTextView;
	
	Button confirmButton;
	
	private TipsCallback callback;
	
	private TipsDialog(BaseActivity activity) {
		super(activity, R.layout.tips_dialog);
	}

	protected TipsDialog(BaseActivity activity, Config config, TipsCallback callback) {
		super(activity, config, R.layout.tips_dialog);
		this.callback = callback;
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton:
			// dismiss comes before onConfirm, so anything the callback opens appears after this
			// dialog has closed.
			dismiss();
			if (callback != null) {
				callback.onConfirm();
			}
			break;
		default:
			break;
		}
	}

	public void setCallback(TipsCallback callback) {
		this.callback = callback;
	}

	public void setTips(CharSequence tips) {
		this.tipsTextView.setText(tips);
	}
	
	public void setConfirmDesc(CharSequence confirmDesc) {
		this.confirmButton.setText(confirmDesc);
	}
	
	/**
	 * The order here matters: the callback is set before startInit, and the text setters run after
	 * it, once the dialog is initialised.
	 */
	public static TipsDialog getInstance(BaseActivity activity, CharSequence tips, CharSequence confirmDesc, TipsCallback callback) {
		TipsDialog ins = new TipsDialog(activity);
		ins.callback = callback;
		ins.startInit();
		ins.setConfirmDesc(confirmDesc);
		ins.setTips(tips);
		return ins;
	}
	
	public static TipsDialog getInstance(BaseActivity activity, TipsCallback callback) {
		TipsDialog ins = new TipsDialog(activity);
		ins.callback = callback;
		ins.startInit();
		return ins;
	}
	
	/**
	 * Passes a null callback, so confirm only dismisses.
	 */
	public static TipsDialog getInstance(BaseActivity activity) {
		return getInstance(activity, null);
	}

}
