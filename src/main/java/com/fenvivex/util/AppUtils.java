/*
 * Reads the app's own version code and holds static progress and listener state that
 * MessageHandler reads when it dispatches messages on the handler created here.
 */
package com.fenvivex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.net.HttpURLConnection;

public class AppUtils {

	/**
	 * Returns -1 when the package manager cannot find this app's package name; the exception is
	 * logged, not thrown.
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = -1;
		try {
			versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.printStackTrace(e);
		}
		return versionCode;
	}

	static int progress = 0;
	static HttpURLConnection connection = null;

	public interface ProgressListener {

		void onSuccess(boolean success);

		void onProgress(int progress);
	}

	static ProgressListener listener;
	private final static Handler handler = new MessageHandler();

}
