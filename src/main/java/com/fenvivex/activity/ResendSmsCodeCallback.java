/*
 * Handles the reply to a resend request from the check-code screen, which disables its resend
 * button before sending.
 */
package com.fenvivex.activity;

import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;

// 重新发送短信验证码回调

class ResendSmsCodeCallback extends DefaultObjectTaskCallback {

	final ResetPasswordByPhoneCheckSmsCodeActivity activity;

	ResendSmsCodeCallback(ResetPasswordByPhoneCheckSmsCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressUpdate(ProgressStep step) {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onCancelTask() {
		// A cancelled request must give the button back, or the user could not ask for a code
		// again.
		activity.requestSmsCodeButton.setClickable(true);
	}

	@Override
	public void onPostResultFromCache(NetworkResult result) {
	}

	@Override
	public void onPostResultFormServer(NetworkResult result) {
		if (result.isSuccess()) {
			activity.showToast("再次发送成功，请查收！");
			// Restarting the countdown keeps the button disabled until it ends, so after a success
			// it stays unclickable here.
			activity.countdown();
		} else {
			// A failed resend re-enables the button at once, since no countdown is running for it.
			activity.requestSmsCodeButton.setClickable(true);
			activity.showTitleTipsDialog("出错了", result.getDetail());
		}
	}

}
