/*
 * Handles the server reply to the step-1 request that sends an SMS code to the entered phone. On
 * success it opens the check-code screen with that phone and registers ResetResultCallback, so
 * this phone screen closes once the reset completes. On failure the server detail appears in an
 * error dialog. The other hooks do nothing.
 */
package com.fenvivex.activity;

import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;

class PasswordResetSmsCallback extends DefaultObjectTaskCallback {

	final ResetPasswordByPhoneActivity activity;

	PasswordResetSmsCallback(ResetPasswordByPhoneActivity activity) {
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
	}

	@Override
	public void onPostResultFromCache(NetworkResult result) {
	}

	@Override
	public void onPostResultFormServer(NetworkResult result) {
		if (result.isSuccess()) {
			// 打开校验短信验证码界面，并接收其结果码
			AppHelper.showResetPasswordByPhoneCheckSmsCodeActivity(activity,
					new ResetResultCallback(this), activity.phone);
		} else {
			activity.showTitleTipsDialog("出错了", result.getDetail());
		}
	}

}
