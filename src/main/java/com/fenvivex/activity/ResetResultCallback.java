/*
 * Closes the phone-entry screen when the check-code screen returns RESULT_OK. Any other result
 * code, such as RESULT_CANCELED after backing out, leaves it open so the user can retry.
 */
package com.fenvivex.activity;

import android.app.Activity;
import android.content.Intent;

import com.fenvivex.activity.base.ActivityResultCallback;

class ResetResultCallback implements ActivityResultCallback {

	final PasswordResetSmsCallback owner;

	ResetResultCallback(PasswordResetSmsCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onResultCallback(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			owner.activity.finish();
		}
	}

}
