/*
 * Pairs a Petbo with per-item state: playing and start-play flags (both starting false), a name, a
 * picture count and a video flag. Unlike Petbo it is not Serializable, and every field has a
 * getter and a setter.
 */
package com.fenvivex.datamodel;

public class PetboBean {
	
	private Petbo petbo;
	private boolean isPlaying = false;
	private boolean isStartPlay = false;
	private String name;
	private int picCount;
	private boolean isVideo;
	
	public Petbo getPetbo() {
		return petbo;
	}
	public void setPetbo(Petbo petbo) {
		this.petbo = petbo;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public boolean isStartPlay() {
		return isStartPlay;
	}
	public void setStartPlay(boolean isStartPlay) {
		this.isStartPlay = isStartPlay;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPicCount() {
		return picCount;
	}
	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}
	public boolean isVideo() {
		return isVideo;
	}
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	
}
