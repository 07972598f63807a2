/*
 * Serializable holder of one video's location string, fixed when it is constructed.
 */
package com.fenvivex.view.videoplayer;

import java.io.Serializable;

/**
 * A video to play: its local path or URL.
 */
public class VideoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public VideoBean(String url) {
		this.url = url;
	}
}
