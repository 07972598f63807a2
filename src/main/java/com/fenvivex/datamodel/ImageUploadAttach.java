/*
 * Wraps a local image file for upload, with a fixed type.
 */
package com.fenvivex.datamodel;

import android.graphics.Bitmap;

import com.fenvivex.network.enumtype.AttachContentType;

import java.io.File;

/**
 * A local image to upload. meta is "size|width|height", as on the download side.
 */
public class ImageUploadAttach extends Attach {

	private File file;

	public ImageUploadAttach(File file, Bitmap bitmap) {
		this.file = file;
		this.type = AttachContentType.IMAGE;
		// file.length() is read once, here. A 20480-byte 640 x 480 image gives "20480|640|480".
		this.meta = file.length() + "|" + bitmap.getWidth() + "|" + bitmap.getHeight();
	}

	public File getFile() {
		return file;
	}
}
