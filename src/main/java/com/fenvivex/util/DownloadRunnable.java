/*
 * Streams the APK from the configured host plus the service's apkUri into a versioned temp file in
 * the cache folder, on its own thread. As whole percentages grow it updates the service's
 * curProgress and posts code 41 to the handler. It always ends by posting code 49, whether the
 * copy finished, was cancelled or failed.
 */
package com.fenvivex.util;

import com.fenvivex.database.Properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadRunnable implements Runnable {

	final DownLoadApkService service;

	DownloadRunnable(DownLoadApkService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// 已下载大小
		long downSize = 0;
		// 文件总大小
		long fileSize = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(Properties.getHost() + service.apkUri);
			service.conn = (HttpURLConnection) url.openConnection();
			service.conn.connect();
			// getContentLength returns -1 when the server sends no length. Progress is then not
			// reported until the end.
			fileSize = service.conn.getContentLength();
			is = service.conn.getInputStream();
			// 创建临时下载文件
			if (!service.cachFolder.exists())
				service.cachFolder.mkdir();
			fos = new FileOutputStream(service.cachFolder + "/"
					+ service.versionCode + "temp.apk");
			File tempFile = new File(service.cachFolder + "/"
					+ service.versionCode + "temp.apk");
			int len = -1;
			byte[] b = new byte[1024];
			int percentage = 0;
			// read returns -1 at end of stream, and the loop stops on any value that is not
			// positive.
			while ((len = is.read(b)) > 0) {
				// Checked once per chunk of up to 1024 bytes. The partial temp file is deleted
				// before leaving the loop.
				if (DownLoadApkService.isCancel()) {
					tempFile.delete();
					break;
				}
				fos.write(b, 0, len);
				downSize += len;
				if (fileSize <= 0)
					continue;
				// Float division avoids truncating to 0 until the end. For example, 512000 of
				// 1024000 bytes gives 50.
				service.curProgress = (int) (((float) downSize / (float) fileSize)*100);
				// Posts only when progress has grown by at least one point since the last post, or
				// at 100, to keep main-thread messages few.
				if (service.curProgress - percentage >=1 || service.curProgress == 100) {
					percentage = service.curProgress;
					service.handler.sendEmptyMessage(41);
				}
			}
			fos.flush();
			// With no length, progress jumps to 100 at the end so the handler still renames the
			// file and install can run.
			if (fileSize <= 0 && !DownLoadApkService.isCancel()) {
				service.curProgress = 100;
				service.handler.sendEmptyMessage(41);
			}
			// Posted after the final 41, so the handler renames the file before it tries to
			// install it.
			service.handler.sendEmptyMessage(49);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// An error still posts 49 so that the service stops itself.
			service.handler.sendEmptyMessage(49);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					Logger.printStackTrace(ex);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					Logger.printStackTrace(ex);
				}
			}
			if (service.conn != null) {
				service.conn.disconnect();
			}
		}
	}
}
