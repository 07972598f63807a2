/*
 * Builds a one-button tips dialog with a title from the title_tips_dialog layout. Every factory
 * goes through the three-argument form: it stores the callback, runs startInit, then sets the
 * title only when one is given. Tapping confirm dismisses the dialog before calling onConfirm, and
 * only when a callback exists.
 */
package com.fenvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.TipsCallback;

public class TitleTipsDialog extends BaseDialog {
	
	TextView tipsTextView;
	
	TextView titleTextView;
	
	Button confirmButton;
	
	TipsCallback callback;
	
	private TitleTipsDialog(BaseActivity activity) {
		super(activity, R.layout.title_tips_dialog);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onWidgetClick(View v) {
		switch (v.getId()) {
		case R.id.confirmButton:
			dismiss();
			if (callback != null) {
				callback.onConfirm();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Changes only the view and stores no field, so it has to be called after startInit.
		titleTextView.setText(title);
	}
	
	public void setTips(CharSequence tips) {
		this.tipsTextView.setText(tips);
	}
	
	public void setCallback(TipsCallback callback) {
		this.callback = callback;
	}
	
	public static TitleTipsDialog getInstance(BaseActivity activity, TipsCallback callback, String title) {
		TitleTipsDialog ins = new TitleTipsDialog(activity);
		ins.callback = callback;
		ins.startInit();
		// A null title skips setTitle and leaves whatever title the layout already shows.
		if (title != null) {
			ins.setTitle(title);
		}
		return ins;
	}
	
	public static TitleTipsDialog getInstance(BaseActivity activity, TipsCallback callback) {
		TitleTipsDialog ins = getInstance(activity, callback, null);
		return ins;
	}
	
	public static TitleTipsDialog getInstance(BaseActivity activity) {
		// The cast is needed because getInstance(activity, String) also exists, and a bare null
		// would be ambiguous between the two overloads.
		return getInstance(activity, (TipsCallback)null);
	}
	
	public static TitleTipsDialog getInstance(BaseActivity activity, String title) {
		// Uses a null callback, so confirm just closes the dialog.
		return getInstance(activity, null, title);
	}

}
