/*
 * Two-button update prompt built on AbstractSelectorDialog with its own layout, adding a title,
 * alert text and tips. The title is kept in a field and applied in init, so it can be given before
 * the views are set up. Alert and tips text go straight to their views.
 */
package com.fenvivex.dialog;

import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.SelectorCallback;

/**
 * 软件更新版本选择框
 * 
 */
public class CheckUpdateDialog extends AbstractSelectorDialog {

	CharSequence title = "";

	TextView titleTextView;
	TextView alertTextView;
	TextView tipsTextView;

	protected CheckUpdateDialog(BaseActivity context, SelectorCallback callback, CharSequence title, CharSequence cancelText,
			CharSequence confirmText) {
		super(context, callback, R.layout.check_update_dialog, cancelText, confirmText);
		this.title = title;
	}

	/**
	 * Stores the title as well, keeping the field in step with what init would show.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;

		titleTextView.setText(title);
	}

	/**
	 * Unlike the title, this text is not kept in a field and goes straight to the view.
	 */
	public void setAlertText(CharSequence alertTextId) {
		alertTextView.setText(alertTextId);
	}

	public void setTips(CharSequence tips) {
		tipsTextView.setText(tips);
	}

	@Override
	protected void init() {
		titleTextView.setText(title);
	}

	/**
	 * Builds and initializes a new dialog with caller-chosen button texts; the dialog it is called
	 * on is left unchanged.
	 */
	public CheckUpdateDialog getInstance(final BaseActivity context, SelectorCallback callback, CharSequence title, CharSequence cancelText,
			CharSequence confirmText) {
		CheckUpdateDialog dialog = new CheckUpdateDialog(context, callback, title, cancelText, confirmText);
		dialog.startInit();

		return dialog;
	}
	
    /**
     * Uses fixed Chinese cancel and confirm texts.
     */
    public static CheckUpdateDialog getInstance(final BaseActivity context, SelectorCallback callback,CharSequence title) {
        CheckUpdateDialog dialog = new CheckUpdateDialog(context, callback,title, "取消", "确认");
        dialog.startInit();
        return dialog;
    }
	
    public static CheckUpdateDialog getInstance(final BaseActivity context, SelectorCallback callback) {
        // The title starts null, so init shows an empty title until setTitle is called.
        CheckUpdateDialog dialog = new CheckUpdateDialog(context, callback,null, "取消", "确认");
        dialog.startInit();
        return dialog;
    }
}
