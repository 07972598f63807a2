/*
 * Runs VideoProcessingAsyncTask on two one-second 640x480 clips made with the ffmpeg command line,
 * and reads the output back with ffprobe, so both tools must be on the path. The task runs inline
 * through executeOnExecutor(Runnable::run). The test then expects the inputs and afterCrop.mp4 to
 * be removed, and a 480x360 result about two seconds long.
 */
package com.fenvivex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessUtilsTest {

    @Test
    public void clipsAreMergedCroppedAndWatermarked() throws Exception {
        File dir = new File(VideoProcessUtils.VideoProcessingAsyncTask.getPpath());
        dir.mkdirs();
        String[] clips = { clip(new File(dir, "a.mp4")), clip(new File(dir, "b.mp4")) };
        final String[] result = new String[1];
        new VideoProcessUtils.VideoProcessingAsyncTask(clips, RuntimeEnvironment.getApplication(), new FinishCallback() {
            @Override
            public void onFinish(String destPath) {
                result[0] = destPath;
            }
        }).executeOnExecutor(Runnable::run);
        // Runs the posted result, so onFinish is called on the main thread here.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(result[0]);
        assertFalse(new File(clips[0]).exists());
        assertFalse(new File(dir, "afterCrop.mp4").exists());
        // Prints width, height, then duration, each on its own line.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", result[0]).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertEquals("480", r.readLine());
        assertEquals("360", r.readLine());
        // Two one-second clips are merged, so the result must be 2 s within 0.3 s.
        assertTrue(Math.abs(Double.parseDouble(r.readLine()) - 2) < 0.3);
    }

    /** A one-second 640x480 clip with sound, as the camera records one (H.264 where ffmpeg has it). */
    private static String clip(File f) throws Exception {
        // Tries libx264 first, and mpeg4 when this ffmpeg lacks it.
        for (String codec : new String[] { "libx264", "mpeg4" }) {
            // Makes test pattern video and a sine tone; the output is discarded so ffmpeg never
            // blocks on a full pipe.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25:duration=1",
                    "-f", "lavfi", "-i", "sine=duration=1", "-c:v", codec, "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                    f.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() == 0) return f.getPath();
        }
        throw new AssertionError("ffmpeg made no clip");
    }
}
