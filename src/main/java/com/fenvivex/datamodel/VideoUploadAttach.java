/*
 * Wraps a local video file for upload together with its duration.
 */
package com.fenvivex.datamodel;

import com.fenvivex.network.enumtype.AttachContentType;

import java.io.File;

/**
 * A local video to upload. meta is "size|width|height|duration", as on the download side; the
 * size of the frames is not known here, so width and height are 0.
 */
public class VideoUploadAttach extends Attach {

	private File file;

	public VideoUploadAttach(File file, int duration) {
		this.file = file;
		this.type = AttachContentType.VIDEO;
		// The length is read once, here. A 1048576-byte file with duration 15 gives
		// "1048576|0|0|15".
		this.meta = file.length() + "|0|0|" + duration;
	}

	public File getFile() {
		return file;
	}
}
