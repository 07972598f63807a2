/*
 * Handles the server reply to the step-2 reset request sent from the check-code screen. On success
 * it shows a forced tips dialog, and confirming that dialog finishes the screen with RESULT_OK. On
 * failure the server's detail appears in an error dialog. Progress, start, cancel and cache hooks
 * do nothing.
 */
package com.fenvivex.activity;

import com.fenvivex.network.DefaultObjectTaskCallback;
import com.fenvivex.network.ProgressStep;
import com.fenvivex.network.result.NetworkResult;

class PasswordResetCallback extends DefaultObjectTaskCallback {

	final ResetPasswordByPhoneCheckSmsCodeActivity activity;

	PasswordResetCallback(ResetPasswordByPhoneCheckSmsCodeActivity activity) {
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
			// 对话框确认后完成Activity
			activity.showForceTipsDialog("重置成功，请使用新密码登录。",
					new ConfirmFinishCallback(this));
		} else {
			activity.showTitleTipsDialog("出错了", result.getDetail());
		}
	}

}
