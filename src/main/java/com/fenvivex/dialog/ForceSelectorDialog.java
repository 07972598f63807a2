/*
 * Selector dialog that is not closed by touches outside, by cancel or by the back key.
 */
package com.fenvivex.dialog;

import com.fenvivex.activity.base.BaseActivity;
import com.fenvivex.dialog.callback.ForceSelectorCallback;

public class ForceSelectorDialog extends SelectorDialog {

	private static final Config CONFIG = new Config();

	static {
		CONFIG.setCanceledOnTouchOutSide(false);
	}

	private ForceSelectorDialog(final BaseActivity context, ForceSelectorCallback callback, String cancleText, String confirmText) {
		super(context, callback, CONFIG, cancleText, confirmText);

		this.setCancelable(false);
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	/**
	 * Builds the dialog and runs startInit with caller-given cancel and confirm texts.
	 */
	public static ForceSelectorDialog getForceInstance(final BaseActivity context, ForceSelectorCallback callback, String cancleText,
			String confirmText) {
		ForceSelectorDialog dialog = new ForceSelectorDialog(context, callback, cancleText, confirmText);
		dialog.startInit();
		
		return dialog;
	};
}
