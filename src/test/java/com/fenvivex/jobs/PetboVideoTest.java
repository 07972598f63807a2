/*
 * Drives the video petbo job end to end: the shot screen records two segments, ffmpeg writes a
 * real clip at each path the recorder chose, and the publish screen's background video work is
 * caught and run by hand. The published petbo is then checked in the store, and its uploaded bytes
 * are probed with ffprobe. Order matters. The clips and the output folder must exist before
 * PublishPetBlogActivity starts. The captured tasks must run before the test registers the
 * result's frame and waits for the player.
 */
package com.fenvivex.jobs;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.fenvivex.JobTestBase;
import com.fenvivex.R;
import com.fenvivex.activity.PublishPetBlogActivity;
import com.fenvivex.activity.SelectHealthCareTypeActivity;
import com.fenvivex.activity.VideoShotActivity;
import com.fenvivex.activity.base.CommonIntent;
import com.fenvivex.server.Store;
import com.fenvivex.video.VideoProcessUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static com.fenvivex.jobs.PetboPublishTest.located;
import static com.fenvivex.jobs.PetboPublishTest.petbo;
import static com.fenvivex.jobs.PetboPublishTest.publishMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a video petbo (merged, cropped and watermarked for real) published as a health petbo. */
public class PetboVideoTest extends JobTestBase {

	/** The clip the camera recorded into path: 640x480 H.264 (or MPEG-4) with sound, made by ffmpeg. */
	static void clip(String path, int seconds) throws Exception {
		// The recorder's path can point into a folder that does not exist yet, so the folders are
		// made before ffmpeg writes there.
		new File(path).getParentFile().mkdirs();
		// libx264 is tried first, and mpeg4 is the fallback for an ffmpeg built without it; the
		// first codec whose run exits with 0 ends the method.
		for (String codec : new String[] {"libx264", "mpeg4"}) {
			// Two lavfi sources give a 640x480, 25 fps test pattern and a sine tone, each
			// `seconds` long, and -shortest ends the file with the shorter stream. The output is
			// thrown away so a full pipe cannot stall the process.
			Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25:duration=" + seconds,
					"-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", codec, "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", path)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// A nonzero exit moves on to the next codec rather than failing at once.
			if (p.waitFor() == 0) return;
		}
		// Reached only when neither codec produced a file, so the test fails here and not later on
		// a missing clip.
		throw new AssertionError("ffmpeg made no clip");
	}

	@Test
	public void recordAVideoAndPublishItAsAHealthPetbo() throws Exception {
		cameras();
		// Every media source reports a 4000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		Store.User me = signIn("13900000401", "secret1");
		Store.Pet pet = store().addPet(me, "小黑", 1, null, 2, 500, null, null, null);
		located();
		publishMenu(pet, "保健宠博");
		VideoShotActivity shot = next(VideoShotActivity.class);
		// Two presses of the start button make two recorded segments, which is what the path count
		// below expects.
		press(shot.findViewById(R.id.startImageButton), 2000);
		press(shot.findViewById(R.id.startImageButton), 2000);
		click(shot.findViewById(R.id.enterImageView));
		// Peeked, not taken, so next(PublishPetBlogActivity.class) can still consume this intent
		// below.
		Intent publishIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// The recorder hands its segment paths to the publish screen in the intent's Bindle, under
		// "videoPaths".
		String[] paths = (String[]) ((CommonIntent.Bindle) publishIntent.getSerializableExtra(CommonIntent.PARAMS_KEY)).get("videoPaths");
		assertEquals(2, paths.length);
		// Each path gets a 2-second clip before the publish screen starts and reads them.
		for (String p : paths) clip(p, 2);
		// The processed file is looked for in this folder below, so the folder must exist before
		// the work runs.
		new File(VideoProcessUtils.VideoProcessingAsyncTask.getPpath()).mkdirs(); // the device's DCIM folder

		List<Runnable> background = new ArrayList<>();
		// AsyncTask work is queued into the list rather than run, so the test decides when the
		// merge happens: after the publish activity exists, on this thread.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		PublishPetBlogActivity publish = next(PublishPetBlogActivity.class);
		// The merge, crop and watermark run; the retriever then finds the result's first frame, as a device's does.
		for (Runnable r : background) r.run();
		// Picks the latest file ending in final.mp4, with names compared as strings. get() throws
		// if processing left no such file.
		File done = Arrays.stream(new File(VideoProcessUtils.VideoProcessingAsyncTask.getPpath()).listFiles((d, n) -> n.endsWith("final.mp4")))
				.max(Comparator.comparing(File::getName)).get(); // named by the time it was made
		File frame = new File(done.getParent(), "frame.png");
		// ffmpeg extracts the result's first frame to frame.png beside it, and the assert requires
		// exit code 0.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-i", done.getPath(), "-frames:v", "1", frame.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		// The shadow retriever answers a frame request for this path at time 1 with that bitmap,
		// standing in for a real device's decoder.
		ShadowMediaMetadataRetriever.addFrame(done.getPath(), 1, BitmapFactory.decodeFile(frame.getPath()));
		// Either view being shown counts as the processed video having reached the screen.
		waitFor(() -> publish.findViewById(R.id.play_btn).isShown() || publish.findViewById(R.id.videoPlayer).isShown());
		type(publish.findViewById(R.id.petboDescEditText), "小黑打疫苗很勇敢");
		// The city from located() has to appear before the health type is chosen.
		waitForText(publish, "杭州市");
		click(publish.findViewById(R.id.healthLinearLayout));
		SelectHealthCareTypeActivity pick = next(SelectHealthCareTypeActivity.class);
		waitForText(pick, "驱虫");
		clickText(pick.getWindow().getDecorView(), "疫苗");
		click(pick.findViewById(R.id.commitButton));
		// Delivers the pick screen's result to the publish screen, which then shows the chosen
		// type.
		returnResult(publish, pick);
		waitForText(publish, "疫苗");
		waitFor(() -> publish.findViewById(R.id.commitButton).isClickable());
		click(publish.findViewById(R.id.commitButton));
		waitToast("发表成功");
		File uploaded = File.createTempFile("uploaded", ".mp4");
		// The store is read while holding its monitor, the same lock these tests take around every
		// store access.
		synchronized (store()) {
			Store.Petbo b = petbo("小黑打疫苗很勇敢");
			// The record must carry the type and health code the 疫苗 choice leads to, a video
			// flagged as such, and a screenshot.
			assertEquals(3, b.type);
			assertEquals(Integer.valueOf(101), b.healthCode);
			assertTrue(b.video.video && b.screenshot != null);
			// The uploaded bytes are copied to a temp file so ffprobe can read them.
			java.nio.file.Files.write(uploaded.toPath(), b.video.data);
		}
		// The server got the cropped, watermarked clip: 480x360.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
				"-of", "csv=p=0", uploaded.getPath()).start();
		// csv=p=0 prints only "width,height" for the first video stream, so the first line must
		// match the cropped size exactly.
		assertEquals("480,360", new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine());
	}
}
