/*
 * Passes handler messages to AppUtils.listener: what 41 reports AppUtils.progress, what 49 reports
 * success, and other codes are ignored.
 */
package com.fenvivex.util;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			case 41:
				AppUtils.listener.onProgress(AppUtils.progress);
				break;
			case 7 * 7:
				AppUtils.listener.onSuccess(true);
				break;
			default:
				break;
		}
	}
}
