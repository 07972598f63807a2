/*
 * Drives the video recording screen with Robolectric. The screen is opened from the main screen,
 * segments are recorded by pressing the record button, and the publish Intent it fires is checked
 * for the recorded segments. The second test opens the scanner from the fourth tab and hands it
 * one encoded QR frame. It then waits for the scanner to toast the text and finish. Both tests
 * follow each newly started screen with next from the shared base class.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.CaptureActivity;
import com.fenvivex.activity.MainActivity;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.VideoShotActivity;
import com.fenvivex.activity.base.AppHelper;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.network.enumtype.PetboMethod;
import com.fenvivex.network.enumtype.PetboType;
import com.fenvivex.video.VideoBean2;
import com.fenvivex.zxing.QRCodeEncoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording screen's own rules, and the QR scan from the person tab. */
public class MediaCaptureTest extends JobTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void recordSegmentsWithinThreeToThirtySecondsAndDeleteTheLast() {
		cameras();
		MainActivity main = start(MainActivity.class, null);
		AppHelper.showVideoShotActivity(main, PetboType.NORMAL, PetboMethod.VIDEO, 7L);
		VideoShotActivity shot = next(VideoShotActivity.class);
		View record = shot.findViewById(R.id.startImageButton), enter = shot.findViewById(R.id.enterImageView);
		View delete = shot.findViewById(R.id.deleteImageView);
		LinearLayout bar = (LinearLayout) shot.findViewById(R.id.linear_seekbar);

		// A single press of 2000 stays under the 3-second minimum, so tapping enter gives the
		// minimum-length toast instead of moving on.
		press(record, 2000);
		click(enter);
		assertEquals("视频最少必须录制3秒以上", ShadowToast.getTextOfLatestToast());
		press(record, 2000);
		assertTrue(enter.isShown());
		// The progress bar gets one child per recorded segment, and 2000 + 2000 = 4000 ms clears
		// the minimum, so enter is now shown.
		assertEquals(2, bar.getChildCount());
		// Two delete taps remove exactly one segment: the bar drops from 2 children to 1, and the
		// remaining 2000 ms is again too short for enter to show.
		click(delete);
		click(delete);
		assertEquals(1, bar.getChildCount());
		assertTrue(!enter.isShown());

		// With 2000 ms already recorded, the 30000 press fills up to the cap, so the following 500
		// press adds nothing and gets the upper-limit toast.
		press(record, 30000);
		press(record, 500);
		assertEquals("已经达到视频长度上限", ShadowToast.getTextOfLatestToast());
		click(enter);
		// The publish Intent is taken from the application's queue of started activities.
		Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishPetBlogActivity.class.getName(), publish.getComponent().getClassName());
		// The segments travel in a CommonIntent.Bindle under PARAMS_KEY as videoBeanList; the cast
		// is unchecked, hence the suppression on the method.
		List<VideoBean2> segments = (List<VideoBean2>) ((CommonIntent.Bindle) publish.getSerializableExtra(CommonIntent.PARAMS_KEY)).get("videoBeanList");
		assertEquals(2, segments.size());
		long total = segments.get(0).getDuration() + segments.get(1).getDuration();
		// The bound allows timing slack below 30000 but none above it: the first segment plus the
		// capped second one must not pass the cap.
		assertTrue("total " + total, total > 29000 && total <= 30000);
	}

	@Test
	public void scanDecodesQrCodeInAFrameAndToastsItsText() {
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.tab4));
		click(main.findViewById(R.id.scanImageView));
		CaptureActivity scan = next(CaptureActivity.class);
		// The text is built from the test server's URL; the scanner only has to toast exactly this
		// text and then finish.
		String text = server.url() + "/qr/user/42";
		// decodeFrame receives a 300x300 encoded image directly, without going through a camera
		// preview.
		scan.decodeFrame(new QRCodeEncoder().encode(text, 300, 300));
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(scan.isFinishing());
	}
}
