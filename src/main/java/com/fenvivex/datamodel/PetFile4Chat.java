/*
 * Flat, mutable holder for a pet plus a target user, with every value reduced to an id, text or an
 * int and reached through a plain getter and setter pair; it contains no logic.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

public class PetFile4Chat implements Serializable{
	
	private long petId;
	private long targetUserId;
	private String targetUserNickName;
	/**
	 * Header images are kept as URL strings here, not as ImageDownloadAttach objects as in Pet.
	 */
	private String targetHeaderUrl;
	private String petHeaderUrl;
	private String petNickName;
	/**
	 * Gender is a raw int, unlike the PetGender enum in Pet, so any mapping between the two
	 * happens outside this class.
	 */
	private int petGender;
	/**
	 * Breed is kept only as its description text, not as a PetBreed.
	 */
	private String petBreedDesc;
	private int petRecommendation;
	
	public long getPetId() {
		return petId;
	}
	public void setPetId(long petId) {
		this.petId = petId;
	}
	public long getTargetUserId() {
		return targetUserId;
	}
	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}
	public String getTargetUserNickName() {
		return targetUserNickName;
	}
	public void setTargetUserNickName(String targetUserNickName) {
		this.targetUserNickName = targetUserNickName;
	}
	public String getTargetHeaderUrl() {
		return targetHeaderUrl;
	}
	public void setTargetHeaderUrl(String targetHeaderUrl) {
		this.targetHeaderUrl = targetHeaderUrl;
	}
	public String getPetHeaderUrl() {
		return petHeaderUrl;
	}
	public void setPetHeaderUrl(String petHeaderUrl) {
		this.petHeaderUrl = petHeaderUrl;
	}
	public String getPetNickName() {
		return petNickName;
	}
	public void setPetNickName(String petNickName) {
		this.petNickName = petNickName;
	}
	public int getPetGender() {
		return petGender;
	}
	public void setPetGender(int petGender) {
		this.petGender = petGender;
	}
	public String getPetBreedDesc() {
		return petBreedDesc;
	}
	public void setPetBreedDesc(String petBreedDesc) {
		this.petBreedDesc = petBreedDesc;
	}
	public int getPetRecommendation() {
		return petRecommendation;
	}
	public void setPetRecommendation(int petRecommendation) {
		this.petRecommendation = petRecommendation;
	}
	
	
}
