/*
 * Serializable value holder for one recorded clip segment, filled through its setters. The fixed
 * serialVersionUID keeps serialized instances readable as long as the field layout stays
 * compatible.
 */
package com.fenvivex.video;

import java.io.Serializable;

/**
 * One recorded clip segment: file path, length in ms and the camera used (0 front, 1 back).
 */
public class VideoBean2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private int duration;
	private int cameraPosition;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setCameraPosition(int cameraPosition) {
		this.cameraPosition = cameraPosition;
	}
}
