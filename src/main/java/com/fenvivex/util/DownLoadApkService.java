/*
 * Downloads an APK in a started service and shows its progress in a notification with a custom
 * layout, whose click target opens CheckUpdateActivity. onCreate builds the notification once.
 * Each start reads the APK URI and version code from the intent, resolves the cache folder, clears
 * the cancel flag and runs a DownloadRunnable on a new thread. Updates go through a
 * DownloadHandler created with the service. Static fields hold optional on-screen views registered
 * with setProgressBar and a volatile cancel flag that other threads share.
 */
package com.fenvivex.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.activity.CheckUpdateActivity;
import com.fenvivex.database.Path;

import java.io.File;
import java.net.HttpURLConnection;

public class DownLoadApkService extends Service {
	public static final String CACHE_FOLDER = "Update";
	public static final String REQUEST_APK_URI_KEY = "apkUri";
	public static final String REQUEST_VERSION_CODE_KEY = "versionCode";
	/**
	 * The handler switches on the literals 41 and 49, so these values must stay in step with its
	 * cases.
	 */
	private static final int UPDARE_TOKEN = 41;
	private static final int INSTALL_TOKEN = 49;
	public static final int NOTIFICATION_ID = 19172439;
	int curProgress = 0;
	File cachFolder;
	File downloadFile;
	String apkUri;
	String versionCode;
	private NotificationManager nm;
	Notification notification;
	HttpURLConnection conn = null;
	final Handler handler = new DownloadHandler(this);

	/**
	 * Volatile so that a cancel set on one thread, by setCancel or onDestroy, is seen on the
	 * download thread.
	 */
	static volatile boolean sCancel;
	/**
	 * These views are static, so they outlive the activity that registered them until
	 * cleanProgressBar nulls them, and the handler null-checks each one before use.
	 */
	static ProgressBar downProgressBar;
	static Button downloadButton;
	static TextView progressTextView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon_launcher, "adb",
				System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.icon_launcher;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		notification.contentView
				.setProgressBar(R.id.downProgressBar, 100, 0,false);
		Intent intent = new Intent(DownLoadApkService.this,
				CheckUpdateActivity.class);
		Bundle bundle = new Bundle();
		// onCreate runs before any start, when curProgress is still 0, so this extra is always
		// "0".
		bundle.putString("Position", curProgress + "");
		intent.putExtras(bundle);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request code
		// 0.
		PendingIntent pIntent = PendingIntent.getActivity(DownLoadApkService.this,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.clickView,
				pIntent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A sticky restart after the process was killed brings no intent, so no download to resume.
		if (intent == null) {
			stopSelf(startId);
			return;
		}
		apkUri = intent.getStringExtra(REQUEST_APK_URI_KEY);
		versionCode = intent.getStringExtra(REQUEST_VERSION_CODE_KEY);
		cachFolder = Path.getDiskCacheDir(CACHE_FOLDER);
		// Clearing the flag before the thread starts stops a cancel left from an earlier run, set
		// by onDestroy or the handler, from ending the new download.
		sCancel = false;
		new Thread(new DownloadRunnable(this)).start();
	}

	public static void setProgressBar(ProgressBar d, TextView pv, Button db) {
		downProgressBar = d;
		progressTextView = pv;
		downloadButton = db;
	}

	public static void cleanProgressBar() {
		downProgressBar = null;
		progressTextView = null;
		downloadButton = null;
	}

	public static void setCancel(boolean sCancel) {
		DownLoadApkService.sCancel = sCancel;
	}
	public static boolean isCancel() {
		return sCancel;
	}
	@Override
	public void onDestroy() {
		// Ending the service tells the download thread to stop.
		sCancel = true;
		super.onDestroy();
	}

	public void showNotification() {
		// The fixed id makes each update replace the one shown before instead of adding a new
		// notification.
		nm.notify(NOTIFICATION_ID, notification);
	}
}
