/*
 * Image attachment that reads its byte size and pixel width and height out of the pipe-separated
 * meta text once it is mapped.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.JsonConverter;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.enumtype.AttachContentType;
import com.fenvivex.util.TextUtils2;

public class ImageDownloadAttach extends DownloadAttach{
	
	String Tag  = ImageDownloadAttach.class.getSimpleName();
	@TypeMarker
	private long size;
	@TypeMarker
	private int width;
	@TypeMarker
	private int height;

	/**
	 * Returns false for any type other than IMAGE, without touching the fields. Otherwise it
	 * splits meta on a literal '|' (escaped because | means alternation in a regex);
	 * "2048|640|480" splits into three pieces for size, width and height, in that order, each
	 * passed through JsonConverter.parseOrDefault with 0 as the default. Any other piece count
	 * leaves all three fields as they were. The result is whether url is not blank.
	 */
	@InheritedActionMarker
	public boolean jsonOnMapped(JsonNode root, JsonNode node) {
		if (!this.type.equals(AttachContentType.IMAGE)) {
			return false;
		}
		// meta: size|width|height
		String[] georeference = this.meta.split("\\|");
		if (georeference.length == 3) {
			this.size = JsonConverter.parseOrDefault(long.class, georeference[0], 0L).longValue();
			this.width = JsonConverter.parseOrDefault(int.class, georeference[1], 0).intValue();
			this.height = JsonConverter.parseOrDefault(int.class, georeference[2], 0).intValue();
		}
		return !TextUtils2.isBlank(this.url);
	}

	public long getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
