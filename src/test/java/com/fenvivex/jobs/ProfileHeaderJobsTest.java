/*
 * Covers the avatar job: pick a photo from the album or the camera, crop it in ClipImageActivity,
 * and upload it or be asked before discarding it. headerScreen() and chooseFromMenu() open the
 * screen and its menu. writePhoto() puts a real JPEG where the picker or camera would.
 * pickAndCrop() answers the screen's request and runs the crop step by hand. The first test
 * follows the upload through to the server's copy of the image; the second leaves without
 * uploading.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.ClipImageActivity;
import com.fenvivex.activity.MyFileModifyHeaderActivity;
import com.fenvivex.database.Properties;
import com.fenvivex.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile job: a new avatar picked from the album or camera, cropped and uploaded. */
public class ProfileHeaderJobsTest extends JobTestBase {

	static MyFileModifyHeaderActivity headerScreen() {
		click(ProfileEditJobsTest.personTab().findViewById(R.id.headerWidget));
		return next(MyFileModifyHeaderActivity.class);
	}

	static void chooseFromMenu(Activity a, String item) {
		click(a.findViewById(R.id.imageView));
		clickText(shownDialog(), item);
	}

	/**
	 * A 400x300 JPEG of one solid colour, so the served image can be checked by size and by one
	 * pixel's red channel.
	 */
	static void writePhoto(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
	}

	/** Answers the picker's request with the given result, crops in ClipImageActivity and waits for the new header. */
	static void pickAndCrop(MyFileModifyHeaderActivity a, ShadowActivity.IntentForResult asked, Intent result) {
		// Delivers the picker's answer to the exact request the screen made.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
		// The clip frame is sized when the window gains focus, which on a device comes after the first layout.
		Intent clipIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The crop screen is built by hand, not with next(), so its focus change can be fired
		// after layout, matching the order the comment above describes.
		org.robolectric.android.controller.ActivityController<ClipImageActivity> c = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup();
		// Runs pending main-thread work so the first layout is done before focus arrives.
		shadowOf(Looper.getMainLooper()).idle();
		ClipImageActivity clip = c.windowFocusChanged(true).get();
		click(clip.findViewById(R.id.confirmWidget));
		returnResult(a, clip);
		// The confirm control appears only once a cropped image is back on the header screen.
		waitFor(() -> a.findViewById(R.id.confirmWidget).isShown());
	}

	@Test
	public void newAvatarFromAlbumIsUploadedAndServed() throws Exception {
		Store.User me = signIn("13800000101", "secret1");
		MyFileModifyHeaderActivity a = headerScreen();
		waitForText(a, "我的头像");
		assertFalse(a.findViewById(R.id.confirmWidget).isShown());
		chooseFromMenu(a, "修改头像(从相册选择)");
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		writePhoto(photo);
		pickAndCrop(a, asked, new Intent().setData(Uri.fromFile(photo)));

		click(a.findViewById(R.id.confirmWidget));
		waitFor(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		synchronized (store()) { assertNotNull(me.header); }
		String url = Properties.getUser().getHeader().getUrl();
		try (InputStream in = new URL(url).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			// The 400x300 photo comes back square, which shows the crop was applied before upload.
			assertEquals(served.getWidth(), served.getHeight());
			// Red must be near 200, within 8, to allow for JPEG loss.
			assertEquals(200, Color.red(served.getPixel(10, 10)), 8);
		}
		MyFileModifyHeaderActivity again = headerScreen();
		// Waits for the avatar load to finish before saving the image to the phone.
		waitFor(() -> !again.findViewById(R.id.circleProgressBar).isShown());
		chooseFromMenu(again, "存储到手机");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片储存为"));
	}

	@Test
	public void cameraPickNotUploadedAsksBeforeLeaving() throws Exception {
		Store.User me = signIn("13800000111", "secret1");
		MyFileModifyHeaderActivity a = headerScreen();
		chooseFromMenu(a, "修改头像(拍照)");
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		// The app chooses the camera's output location, and the test writes the photo there as a
		// camera app would.
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()));
		// The result intent is null because a capture written to EXTRA_OUTPUT returns no data.
		pickAndCrop(a, asked, null);

		click(a.findViewById(R.id.backImageView));
		assertTrue(texts(shownDialog()).contains("你选的头像还没有上传，确定要放弃上传？"));
		assertFalse(a.isFinishing());
		// Leaving is only asked about, so nothing has been uploaded yet.
		synchronized (store()) { assertEquals(null, me.header); }
	}
}
