/*
 * Exercises the settings update check against a release set in the test store with setRelease.
 * openUpdate starts SettingActivity and follows its check-for-updates entry to
 * CheckUpdateActivity. The tests then drive the download button through its states. Robolectric
 * does not run a started service by itself, so the download test takes the intent the app queued
 * and runs DownLoadApkService by hand; the activity then sees the finished file.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.widget.Button;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.CheckUpdateActivity;
import com.fenvivex.activity.InitActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.SettingActivity;
import com.fenvivex.database.Path;
import com.fenvivex.util.DownLoadApkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check for updates, download the served APK, install, delete, cancel. */
public class SettingsUpdateTest extends JobTestBase {

	static CheckUpdateActivity openUpdate() {
		SettingActivity s = start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		click(s.findViewById(R.id.checkforupdates));
		return next(CheckUpdateActivity.class);
	}

	@Test
	public void downloadsServedApkThenInstallsAndDeletes() throws Exception {
		// The served body is 300 KB of the byte 7, compared byte for byte with the saved file
		// later.
		byte[] apk = new byte[300 * 1024];
		Arrays.fill(apk, (byte) 7);
		// Version code 12 differs from the running version 1, so the screen reports a new version
		// and offers the download.
		store().setRelease(12, "2.0", "修复了若干问题", apk);
		final CheckUpdateActivity u = openUpdate();
		waitForText(u, "版本：2.0");
		waitForText(u, "修复了若干问题");
		waitForText(u, "发现新版本");
		final Button b = (Button) u.findViewById(R.id.downLoadButton);
		assertEquals("立即下载", b.getText().toString());
		click(b);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownLoadApkService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers the queued intent with flags 0 and start id 1, which runs
		// the download.
		Robolectric.buildService(DownLoadApkService.class, started).create().startCommand(0, 1);
		waitFor(() -> "点击安装".equals(b.getText().toString()));
		// A finished download leaves the bar at 100 and posts exactly one notification.
		assertEquals(100, ((android.widget.ProgressBar) u.findViewById(R.id.downProgressBar)).getProgress());
		waitForText(u, "下载完成");
		android.app.NotificationManager nm = (android.app.NotificationManager) u.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The file is named after the version code, so release 12 is saved as 12.apk in the Update
		// cache directory.
		File f = new File(Path.getDiskCacheDir("Update"), "12.apk");
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
		// Completion already starts an ACTION_VIEW activity before the button is tapped again.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		click(b);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme()); // a file: URI may not leave the app
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The content URI's path must equal the file's absolute path, so the installer gets the
		// file that was downloaded.
		assertEquals(f.getAbsolutePath(), install.getData().getPath());

		// The next start keeps the downloaded update (12 is not the running 1) and goes straight to the main screen.
		start(InitActivity.class, RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvivex"));
		waitForStart();
		next(MainActivity.class);
		assertTrue(f.exists());

		click(u.findViewById(R.id.delApkTextView));
		assertFalse(f.exists());
		waitForText(u, "已删除原安装包");
	}

	/** The system restarts the sticky service without an intent after killing the process mid-download. */
	@Test
	public void serviceRestartedWithoutItsIntentStops() {
		DownLoadApkService service = Robolectric.buildService(DownLoadApkService.class).create().get();
		// Start id 2 with a null intent gives the service nothing to fetch, and it must stop
		// itself.
		service.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void secondClickCancelsDownload() {
		store().setRelease(8, "3.0", "新功能", new byte[1024]);
		CheckUpdateActivity u = openUpdate();
		waitForText(u, "版本：3.0");
		click(u.findViewById(R.id.downLoadButton));
		waitForText(u, "取消");
		// A second tap while downloading cancels. The button then offers a new download and the
		// progress bar is hidden.
		click(u.findViewById(R.id.downLoadButton));
		waitForText(u, "已取消");
		waitForText(u, "重新下载");
		assertFalse(u.findViewById(R.id.downProgressBar).isShown());
	}

	@Test
	public void currentVersionNeedsNoUpdate() {
		// Version code 1 matches the running version and carries no APK, so the download button
		// stays disabled.
		store().setRelease(1, "1.0", "首个版本", null);
		CheckUpdateActivity u = openUpdate();
		waitForText(u, "当前已是最新版本");
		assertFalse(u.findViewById(R.id.downLoadButton).isEnabled());
	}
}
