/*
 * Read-only data for one petbo entry: id, type, creation time, text, counters, address and
 * location, a label, photos or a video with its screenshot, the pet and a health label. There are
 * only getters and no constructor or setter that assigns a field, so each getter returns whatever
 * was placed in the private field, or its default.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.annotation.Named;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 宠博
 */
public class Petbo implements Serializable {

	private long petboId;
	private int petboType;

	private long petboCreateTime;
	/**
	 * Boxed Boolean, so it is null while unset; isPetboRealTime returns it as is, and unboxing a
	 * null result throws NullPointerException.
	 */
	private Boolean petboRealTime;
	private String petboDesc;
	private long petbocommentCount;
	private long petboLikedCount;
	private long petboUnlikedCount;

	private Address petboAddress;
	private Location petboLocation;

	private String petboLabel;

	private ArrayList<ImageDownloadAttach> petboPhotos;

	private VideoDownloadAttach petboVideo;

	private ImageDownloadAttach petboVideoScreenshot;

	private Pet pet;

	@Named(name = "healthLabel")
	private Labels healthLabel;

	public long getPetboId() {
		return petboId;
	}

	public int getPetboType() {
		return petboType;
	}

	public long getPetboCreateTime() {
		return petboCreateTime;
	}

	public Boolean isPetboRealTime() {
		return petboRealTime;
	}


	public String getPetboDesc() {
		return petboDesc;
	}

	public long getPetbocommentCount() {
		return petbocommentCount;
	}

	public long getPetboLikedCount() {
		return petboLikedCount;
	}

	public long getPetboUnlikedCount() {
		return petboUnlikedCount;
	}

	public Location getPetboLocation() {
		return petboLocation;
	}

	public String getPetboLabel() {
		return petboLabel;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null if nothing assigned it.
	 */
	public ArrayList<ImageDownloadAttach> getPetboPhotos() {
		return petboPhotos;
	}

	public VideoDownloadAttach getPetboVideo() {
		return petboVideo;
	}

	public ImageDownloadAttach getPetboVideoScreenshot() {
		return petboVideoScreenshot;
	}

	public Address getPetboAddress() {
		return petboAddress;
	}

	public Pet getPet() {
		return pet;
	}

	/**
	 * @return the healthLabel
	 */
	public Labels getHealthLabel() {
		return healthLabel;
	}

}
