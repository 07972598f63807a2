package com.fenvivex.video;

import com.c.a.a.b_2;
import com.c.a.a.f;
import com.fenvivex.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class VideoMerger {

	public static void mergeVideos(String[] videoPaths, String outPath) throws IOException {
		
		long startTime = System.currentTimeMillis();

		// inMovies keeps the order of videoPaths, so each track kind is joined in that order.
		b_2[] inMovies = new b_2[videoPaths.length];
		int i = 0;
		for (String videoPath : videoPaths) {
			inMovies[i] = com.c.a.a.b.a.a_2.a(videoPath);
			i++;
		}
		List<f> videoTracks = new LinkedList<f>();
		List<f> audioTracks = new LinkedList<f>();

		for (b_2 m : inMovies) {
			for (f track : m.a()) {
				// Only "soun" and "vide" tracks are kept. All other tracks are dropped.
				if (track.l().equals("soun")) {
					audioTracks.add(track);
				}
				if (track.l().equals("vide")) {
					videoTracks.add(track);
				}
			}
		}

		// A kind with no tracks is skipped, so an empty videoPaths gives a result with no tracks.
		b_2 result = new b_2();
		// 音频轨道排在视频轨道前面加入
		if (audioTracks.size() > 0) {
			result.a(new com.c.a.a.d.a_2(audioTracks.toArray(new f[audioTracks.size()])));
		}
		
		if (videoTracks.size() > 0) {
			result.a(new com.c.a.a.d.a_2(videoTracks.toArray(new f[videoTracks.size()])));
		}
		
		com.a.a.a.e out = new com.c.a.a.a.a_2().a(result);
		@SuppressWarnings("resource")
		FileChannel fc = new RandomAccessFile(String.format(outPath), "rw").getChannel();
		out.b(fc);
		fc.close();
		
		final long endTime = System.currentTimeMillis();
		Logger.i("尼玛比",String.valueOf(endTime-startTime));
	}
}
