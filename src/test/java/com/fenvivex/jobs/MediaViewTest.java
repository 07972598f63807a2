/*
 * Seeds images and a video into the test server's store and checks the viewer screens. These are a
 * single image from a profile header, a pager of petbo photos, and a full-screen video player.
 * Every direct store change is made while synchronized on store(). back and pet are also used by
 * other test classes in this package. shownPhoto finds the pager's visible page once its image has
 * loaded.
 */
package com.fenvivex.jobs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.FullVideoActivity;
import com.fenvivex.activity.ImageActivity;
import com.fenvivex.activity.ImagesActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.UserFileDetailActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.server.Store;
import com.fenvivex.view.videoplayer.MediaHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View one image, swipe through petbo photos, play a video full screen. */
public class MediaViewTest extends JobTestBase {

	/**
	 * Only the key-down of BACK is sent. Idling the main looper afterwards runs everything queued,
	 * so the screen's reaction is complete before the caller asserts.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Creates a new user for the phone with the shared password and gives that user one pet.
	 */
	static Store.Pet pet(String phone) {
		return store().addPet(store().addUser(phone, "secret1"), "豆豆", 1, null, 2, 500, null, null, null);
	}

	@Test
	public void viewOneImageFetchesTheOriginalAndSavesIt() throws Exception {
		Store.User owner = store().addUser("13900001401", "secret1");
		// The header is assigned while holding the store's lock, as every direct store change in
		// these tests is.
		synchronized (store()) {
			owner.header = store().addFile(png(900, 600), "image/png", false, null);
		}
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showUserFileDetailActivity(main, owner.id);
		UserFileDetailActivity profile = next(UserFileDetailActivity.class);
		waitForText(profile, owner.nickName);
		click(profile.findViewById(R.id.headerWidget));

		ImageActivity image = next(ImageActivity.class);
		View photo = image.findViewById(R.id.imageView);
		// The image is ready only when its progress bar is hidden.
		waitFor(() -> !image.findViewById(R.id.circleProgressBar).isShown());
		press(photo, 0);
		assertTrue(texts(shownDialog()).contains("存储到手机"));
		// The original-size entry shows the file size as size / 1000 rounded down, so the label is
		// built the same way here.
		clickText(shownDialog(), "查看原图(" + owner.header.size / 1000 + "kb)");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(900, ((BitmapDrawable) ((ImageView) photo).getDrawable()).getBitmap().getWidth()); // the original, not the 320 wide copy
		press(photo, 0);
		// Once the original is shown, the long-press menu no longer offers it.
		assertFalse(texts(shownDialog()).contains("查看原图"));
		clickText(shownDialog(), "存储到手机");
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast ends with the saved path. Cutting off the prefix leaves the path, whose file
		// must exist and not be empty.
		assertTrue(toast, toast.startsWith("图片储存为"));
		assertTrue(new File(toast.substring("图片储存为".length())).length() > 0);
	}

	@Test
	public void swipeThroughPetboPhotosAndTapToClose() throws Exception {
		Store.FileRef last = null;
		synchronized (store()) {
			Store.Petbo b = store().addPetbo(pet("13900001402"), "豆豆的三张照片", null);
			// With the two photos added here the pager has three pages, as the 2/3 and 3/3
			// counters show; last keeps the final one for its size.
			for (int i = 0; i < 2; i++) b.photos.add(last = store().addFile(png(600, 400), "image/png", false, null));
		}
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tab2));
		waitForText(main, "豆豆的三张照片");
		// Clicking the second picture opens the pager on page 2 of 3.
		click(inRow(main.getWindow().getDecorView(), "豆豆的三张照片", R.id.picImageView2));

		ImagesActivity images = next(ImagesActivity.class);
		waitForText(images, "2/3");
		ViewPager pager = (ViewPager) images.findViewById(R.id.viewPager);
		// Jumping to index 2 shows the last page, whose photo must finish loading before it is
		// pressed.
		pager.setCurrentItem(2);
		waitForText(images, "3/3");
		waitFor(() -> shownPhoto(pager) != null);
		// A press of 1000 brings up the same save menu that a press of 0 does in the single-image
		// test.
		press(shownPhoto(pager), 1000);
		assertTrue(texts(shownDialog()).contains("存储到手机"));
		clickText(shownDialog(), "查看原图(" + last.size / 1000 + "kb)");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(600, ((BitmapDrawable) ((ImageView) shownPhoto(pager)).getDrawable()).getBitmap().getWidth());
		// A short press on the shown photo finishes the viewer.
		press(shownPhoto(pager), 0);
		assertTrue(images.isFinishing());
	}

	/** The photo of the pager's current page once its image is shown. */
	static View shownPhoto(ViewPager pager) {
		// A page counts as current when its left edge equals the pager's scroll offset. It is
		// returned only if it has an image view and its progress bar is hidden; otherwise the
		// result is null, so callers poll with waitFor.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			View photo = page.findViewById(R.id.imageView);
			if (page.getLeft() == pager.getScrollX() && photo != null && !page.findViewById(R.id.circleProgressBar).isShown())
				return photo;
		}
		return null;
	}

	@Test
	public void playVideoFullScreenSwitchesOrientationAndReturnsPosition() throws Exception {
		String url;
		synchronized (store()) {
			Store.Petbo b = store().addPetbo(pet("13900001403"), "豆豆跑步视频", null);
			// pattern 2, with the photos cleared and a video plus a screenshot added, marks the
			// petbo as a video one. The url is the address the player will be given, built from
			// the video file's id.
			b.pattern = 2;
			b.photos.clear();
			b.video = store().addFile(new byte[4096], "video/mp4", true, "4096|640|480|10000");
			b.screenshot = store().addFile(png(640, 480), "image/png", false, null);
			url = server.url() + "/files/" + b.video.id;
		}
		// Registers a 10000 ms duration for that URL with Robolectric's media player shadow, with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tab2));
		waitForText(main, "豆豆跑步视频");
		click(inRow(main.getWindow().getDecorView(), "豆豆跑步视频", R.id.playVideoImageView));

		FullVideoActivity full = next(FullVideoActivity.class);
		// MediaHelp.getInstance gives the player the screen uses. After it starts playing, the
		// main looper advances 2000 ms, so the position reaches at least 2000.
		MediaPlayer player = MediaHelp.getInstance();
		waitFor(player::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Expand requests landscape; the first back returns to portrait without leaving the
		// screen.
		click(full.findViewById(R.id.expand));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
		back(full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
		assertFalse(full.isFinishing());
		// The second back finishes with RESULT_OK and the playback position, which must lie
		// between 2000 and the 10000 duration.
		back(full);
		assertTrue(full.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		int position = shadowOf(full).getResultIntent().getIntExtra(FullVideoActivity.REQUEST_POSITION_KEY, -1);
		assertTrue("position " + position, position >= 2000 && position < 10000);
	}
}
