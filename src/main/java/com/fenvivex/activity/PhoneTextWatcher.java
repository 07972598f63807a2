/*
 * Copies the edit box text into the phone screen's phone field on every change, then re-evaluates
 * whether the commit button may be pressed.
 */
package com.fenvivex.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneTextWatcher implements TextWatcher {
	final ResetPasswordByPhoneActivity activity;

	PhoneTextWatcher(ResetPasswordByPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (s != null) {
			activity.phone = s.toString();
		} else {
			// A null sequence becomes an empty string, so setConfirmable() never calls length() on
			// null.
			activity.phone = "";
		}
		activity.setConfirmable();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
