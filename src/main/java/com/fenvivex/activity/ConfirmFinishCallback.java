/*
 * When the reset-success dialog is confirmed, this finishes the check-code screen with RESULT_OK
 * through the owning callback's activity.
 */
package com.fenvivex.activity;

import com.fenvivex.dialog.callback.ForceTipsCallback;

class ConfirmFinishCallback implements ForceTipsCallback {

	final PasswordResetCallback owner;

	ConfirmFinishCallback(PasswordResetCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirm() {
		owner.activity.finish4Result();
	}
}
