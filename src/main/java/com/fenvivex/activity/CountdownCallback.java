/*
 * Drives the resend button's look during the 60-second countdown that countdown() starts. The
 * background dims at the start, and the label shows the remaining seconds on each tick. At the end
 * the plain label, clickability and selector background come back.
 */
package com.fenvivex.activity;

import com.fenvivex.R;
import com.fenvivex.util.CountdownHelper;

class CountdownCallback implements CountdownHelper.CountdownListener {

	final ResetPasswordByPhoneCheckSmsCodeActivity activity;

	CountdownCallback(ResetPasswordByPhoneCheckSmsCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPreCountDown() {
		activity.requestSmsCodeButton
				.setBackgroundResource(R.color.pet_blue_light);
	}

	@Override
	public void onCountdownProgress(int secondsRemaining) {
		activity.requestSmsCodeButton.setText("重发验证码(" + secondsRemaining + "秒)");
	}

	@Override
	public void onCountdownFinish() {
		activity.requestSmsCodeButton.setText("重发验证码");
		// Gives back the click that countdown() took away, so a new code can be requested.
		activity.requestSmsCodeButton.setClickable(true);
		activity.requestSmsCodeButton
				.setBackgroundResource(R.drawable.pet_blue_selector);
	}

}
