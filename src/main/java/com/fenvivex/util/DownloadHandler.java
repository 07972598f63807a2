/*
 * Carries out the download's progress and install messages for DownLoadApkService. It writes
 * straight into the service's fields and its static views. A progress message updates any
 * registered views and the notification. At 100 percent it renames the temporary APK to its final
 * name. An install message opens the installer only if that rename step has already set
 * downloadFile. It then broadcasts DOWNLOAD_APK, marks the download cancelled and stops the
 * service.
 */
package com.fenvivex.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvivex.R;

import java.io.File;

class DownloadHandler extends Handler {

	final DownLoadApkService service;

	DownloadHandler(DownLoadApkService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 41 is UPDARE_TOKEN, a progress update.
		case 41:
			if (DownLoadApkService.downProgressBar != null) {
				// 下载进度与完成大小
				DownLoadApkService.downProgressBar.setVisibility(View.VISIBLE);
				DownLoadApkService.downProgressBar
						.setProgress(service.curProgress);
			}
			if (DownLoadApkService.progressTextView != null) {
				DownLoadApkService.progressTextView.setText("正在下载"
						+ service.curProgress + "%");
			}
			if (DownLoadApkService.downloadButton != null) {
				DownLoadApkService.downloadButton.setText("取消");
			}
			service.notification.contentView.setProgressBar(
					R.id.downProgressBar, 100, service.curProgress, false);
			service.notification.contentView.setTextViewText(R.id.down_tv,
					"下载中" + service.curProgress + "%");
			// Example: with versionCode "12", "12temp.apk" in the cache folder becomes "12.apk". A
			// repeated 100 message finds no temp file, and the false result of renameTo is
			// ignored.
			if (service.curProgress == 100) {
				service.notification.contentView.setTextViewText(R.id.down_tv,
						"下载完成");
				if (DownLoadApkService.progressTextView != null) {
					DownLoadApkService.progressTextView.setText("下载完成");
				}
				service.downloadFile = new File(service.cachFolder + "/"
						+ service.versionCode + ".apk");
				new File(service.cachFolder + "/" + service.versionCode
						+ "temp.apk").renameTo(service.downloadFile);
			}
			service.showNotification();
			break;
		// 49 is INSTALL_TOKEN.
		case 49:
			if (service.curProgress == 100) {
				if ((service.downloadFile != null)
						&& (service.downloadFile.exists())) {
					Intent i = new Intent();
					// NEW_TASK is needed because a service context starts the activity, and the
					// read grant lets the installer open the URI from FileUriProvider.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(FileUriProvider.getUri(service, service.downloadFile),
							"application/vnd.android.package-archive");
					service.startActivity(i);
				}
                // 发送下载完成广播
                Intent intent = new Intent();
                intent.setAction("DOWNLOAD_APK");
                intent.putExtra("currentP", service.curProgress);
                service.sendBroadcast(intent);
			} else {
				if ((service.downloadFile != null) && (service.downloadFile.exists())) {
				}
			}
			// Both branches end the same way: the flag stops the download thread, and the service
			// stops.
			DownLoadApkService.setCancel(true);
			service.stopSelf();
			break;
		default:
			break;
		}
	}
}
