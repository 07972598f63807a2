/*
 * Joins MP4 files end to end with mp4parser. Each input is parsed into a Movie in array order, its
 * audio and video tracks are gathered into two lists, each list is joined into one AppendTrack,
 * and the resulting movie is built and written to outPath. Elapsed milliseconds are logged.
 */
package com.fenvivex.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.fenvivex.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class VideoMerger {

	public static void mergeVideos(String[] videoPaths, String outPath) throws IOException {
		
		long startTime = System.currentTimeMillis();

		Movie[] inMovies = new Movie[videoPaths.length];
		int i = 0;
		for (String videoPath : videoPaths) {
			// Inputs are parsed in array order, which sets the order of the clips in the output.
			inMovies[i] = MovieCreator.build(videoPath);
			i++;
		}
		List<Track> videoTracks = new LinkedList<Track>();
		List<Track> audioTracks = new LinkedList<Track>();

		for (Movie m : inMovies) {
			for (Track track : m.getTracks()) {
				// Handler type "soun" marks audio and "vide" video; tracks of any other type are
				// left out.
				if (track.getHandler().equals("soun")) {
					audioTracks.add(track);
				}
				if (track.getHandler().equals("vide")) {
					videoTracks.add(track);
				}
			}
		}

		Movie result = new Movie();
		// 音频轨道排在视频轨道前面加入
		if (audioTracks.size() > 0) {
			result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
		}
		
		if (videoTracks.size() > 0) {
			result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
		}
		
		Container out = new DefaultMp4Builder().build(result);
		@SuppressWarnings("resource")
		FileChannel fc = new RandomAccessFile(String.format(outPath), "rw").getChannel();
		out.writeContainer(fc);
		fc.close();
		
		final long endTime = System.currentTimeMillis();
		Logger.i("尼玛比",String.valueOf(endTime-startTime));
	}
}
