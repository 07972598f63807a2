/*
 * Shared by the SMS code and new password boxes. An edit in either box makes the check-code screen
 * re-read both and update its commit button.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SmsCodeTextWatcher implements TextWatcher {

	final ResetPasswordByPhoneCheckSmsCodeActivity activity;

	SmsCodeTextWatcher(ResetPasswordByPhoneCheckSmsCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.setConfirmable();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
