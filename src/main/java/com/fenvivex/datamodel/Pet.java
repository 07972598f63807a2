/*
 * Mutable record of one pet's profile: id, nickname, header image, recommendation value, gender
 * and breed, each field tagged with a @Named name carrying a pet prefix.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.annotation.Named;
import com.fenvivex.network.enumtype.PetGender;

import java.io.Serializable;

/**
 * 宠物的个人资料
 */
public class Pet implements Serializable{

	@Named(name = "petId")
	private long id;
	@Named(name = "petNickName")
	private String nickName;
	@Named(name = "petHeader")
	private ImageDownloadAttach header;
	@Named(name = "petRecommendation")
	private int recommendation;
	@Named(name = "petGender")
	private PetGender gender;
	@Named(name = "petBreed")
	private PetBreed petBreed;

	public final long getId() {
		return id;
	}

	public final String getNickName() {
		return nickName;
	}

	public final ImageDownloadAttach getHeader() {
		return header;
	}

	public final int getRecommendation() {
		return recommendation;
	}

	public final PetGender getGender() {
		return gender;
	}

	/**
	 * Unlike the other getters, the breed getter and setter are not final, so a subclass can
	 * override them.
	 */
	public PetBreed getPetBreed() {
		return petBreed;
	}

	public void setPetBreed(PetBreed petBreed) {
		this.petBreed = petBreed;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Stores the given attachment object itself, so later changes to it show through getHeader.
	 */
	public void setHeader(ImageDownloadAttach header) {
		this.header = header;
	}

	public void setRecommendation(int recommendation) {
		this.recommendation = recommendation;
	}

	public void setGender(PetGender gender) {
		this.gender = gender;
	}
    
	
	
}
