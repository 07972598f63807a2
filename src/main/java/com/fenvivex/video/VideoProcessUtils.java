/*
 * Pulls a preview frame from a video and runs the recording pipeline in the background. Clips are
 * merged with VideoMerger and then deleted, FFmpeg crops the merge to 480x360 and overlays a
 * watermark copied from the app assets, and the final path, or null on failure, goes to the
 * FinishCallback on the main thread. All work files live in one folder under external storage, and
 * the intermediates are removed after success. Two static helpers measure a track's duration and
 * snap a time to a sync sample.
 */
package com.fenvivex.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;

import com.googlecode.mp4parser.authoring.Track;
import com.fenvivex.shit.jni.FFMPEGBridge;
import com.fenvivex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 视频加工工具类
 * 
 */
public class VideoProcessUtils {

	/**
	 * 根据视频路径获取关键帧
	 * @param path 视频文件路径
	 * @return 一个bitmap(视频的关键帧)对象
	 */
	public static Bitmap extractFrame(String path){
		
	    // Stays null when the source cannot be read; getFrameAtTime() with no argument lets the
	    // retriever pick a representative frame.
	    Bitmap bitmap = null;
	    MediaMetadataRetriever retriever;
	    retriever = new MediaMetadataRetriever();
	    try {
	      retriever.setDataSource(path);
	      bitmap = retriever.getFrameAtTime();
	    } catch (IllegalArgumentException ex) {
	        Logger.printStackTrace(ex);
	    } catch (RuntimeException ex) {
	        Logger.printStackTrace(ex);
	    } finally {
	      try {
	        // The retriever is released on every path, and failures while releasing are only
	        // logged.
	        retriever.release();
	      } catch (RuntimeException | IOException ex) {
	        // Ignore failures while cleaning up.
	          Logger.printStackTrace(ex);
	      }
	    }
	  return bitmap;
	}
	
	/**
	 * 视频加工异步任务
	 * 
	 */
	public static class VideoProcessingAsyncTask extends AsyncTask<Void, Integer, String> {
		
		/**
		 * Shared folder for merged, cropped and final files and the watermark copy; the static
		 * block creates it when the class loads, and mkdir does not create missing parent folders.
		 */
		private static String Ppath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/FenviVexVideo/";
		
		static {
			File filePath = new File(Ppath);
			if (!filePath.exists())
				filePath.mkdir();
		}

		private String videoPath_merge;

		private String[] videoPaths;

		private Context context;

		private FinishCallback callback;

		public static String getPpath() {
			return Ppath;
		}

		/**
		 * A null context or path array throws here; callback is not checked and is called in
		 * onPostExecute.
		 */
		public VideoProcessingAsyncTask(String[] videoPaths, Context context, FinishCallback callback) {
			this.videoPaths = videoPaths;
			if (context == null || videoPaths == null) {
				throw new NullPointerException();
			}
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			// The merge target is named on the calling thread just before the background work,
			// stamped with the current millisecond.
			videoPath_merge = Ppath + System.currentTimeMillis() + "source.mp4";
		}

		@Override
		protected String doInBackground(Void... params) {
			int i = videoPaths.length;
			try {
				VideoMerger.mergeVideos(videoPaths, videoPath_merge);// 此处将视频片段按照顺序合并
				// Source clips are deleted from the last index down as soon as the merge returns,
				// before FFmpeg runs, so a later FFmpeg failure leaves only the merged file.
				while (i > 0) {
					i--;
					File file = new File(videoPaths[i]);
					if (file.exists()) {
						file.delete();
					}
				}
				FFMPEGBridge merter = new FFMPEGBridge(); // 直接调用FFmpeg
				try {
					// First pass: copy audio through the aac_adtstoasc bitstream filter, crop the
					// top-left 480x360 region at 800k bitrate with faststart, and overwrite
					// afterCrop.mp4 in the shared folder.
					if (merter.execute(new String[] { "-y", "-i", videoPath_merge, "-acodec", "copy", "-absf", "aac_adtstoasc", "-vf",
							"crop=480:360:0:0", "-f", "mp4", "-b", "800k", "-movflags", "faststart", Ppath + "afterCrop.mp4" })) {
						String watermarkPath = getWaterMark();
						String outputPath = Ppath + System.currentTimeMillis() + "final.mp4";
						// Second pass: scale the watermark to 105x50 and overlay it at x=365,
						// y=10; 365 + 105 = 470 keeps it 10 pixels inside the 480 width.
						if (merter
								.execute(new String[] {
										"-i",
										Ppath + "afterCrop.mp4",
										"-acodec",
										"copy",
										"-vf",
										"movie=" + watermarkPath + ",scale=105:50[watermark];[in][watermark]overlay=365:10[out]", "-y", "-b", "800k", outputPath })) {

							// The merge file and afterCrop.mp4 are removed only after both passes
							// succeed; if either pass returns false they stay on disk.
							File temp_file = new File(videoPath_merge);
							if (temp_file.exists()) {
								temp_file.delete();
							}
							File temp_file2 = new File(Ppath + "afterCrop.mp4");
							if (temp_file2.exists()) {
								temp_file2.delete();
							}
							return outputPath;
						}
					}
				} catch (Exception e) {
					// Exceptions from FFmpeg are logged and fall through to the null return.
					Logger.printStackTrace(e);
				}
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
			// Reached on any failure; onPostExecute then hands null to the callback.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread with the final path or null.
			callback.onFinish(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * 从assets中将水印图片拷贝到视频目录，返回拷贝后的文件路径
		 */
		private String getWaterMark() {

			// Any old copy is deleted and the asset is written again on each call; after an
			// IOException the path is still returned, even if the file is missing or partial.
			File file = new File(Ppath + "watermark_480_360.png");

			if (file.exists()) {
				file.delete();
			}
			try {
				InputStream inputStream = context.getAssets().open("watermark_480_360.png");
				FileOutputStream fileOutputStream = new FileOutputStream(file);

				byte[] bytes = new byte[1024];
				int i = -1;
				// Copies in 1 KB chunks until read signals the end of the stream.
				while ((i = inputStream.read(bytes)) > 0) {
					fileOutputStream.write(bytes, 0, i);
				}
				inputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}

			// Joining with "" gives File.toString(), the path the file was built from.
			return "" + file;
		}

		/**
		 * The sum is in the track's timescale units; dividing by getTrackMetaData().getTimescale()
		 * gives seconds.
		 */
		protected static long getDuration(Track track) {
			long duration = 0;
			for (long delta : track.getSampleDurations()) {
				// Sums the sample durations, e.g. 1000, 1000, 1000, 500, 500 give 4000.
				duration += delta;
			}
			return duration;
		}

		/**
		 * Records the start time in seconds of each sync sample, then picks the sync time around
		 * cutHere.
		 */
		private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
			// binarySearch below needs track.getSyncSamples() sorted in ascending order.
			double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
			// Zero-based index and start time in seconds of the sample being visited.
			long currentSample = 0;
			double currentTime = 0;
			for (long delta : track.getSampleDurations()) {

					// A sample's start time is stored before its own duration is added, so the
					// first sample starts at 0.
					if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
						// samples always start with 1 but we start with zero
						// therefore +1
						timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
					}
					// Dividing by the timescale turns duration units into seconds; 1500 units at
					// timescale 1000 add 1.5.
					currentTime += (double) delta / track.getTrackMetaData().getTimescale();
					currentSample++;
			}
			// When next is true, returns the first recorded time after cutHere, else the one
			// before it (0 if there is none). Times 0, 2, 4 with cutHere 3 give 4 or 2. If no time
			// is later, the last one is returned. An empty track.getSyncSamples() throws.
			double previous = 0;
			for (double timeOfSyncSample : timeOfSyncSamples) {
				if (timeOfSyncSample > cutHere) {
					if (next) {
						return timeOfSyncSample;
					} else {
						return previous;
					}
				}
				previous = timeOfSyncSample;
			}
			return timeOfSyncSamples[timeOfSyncSamples.length - 1];
		}
	}
}
