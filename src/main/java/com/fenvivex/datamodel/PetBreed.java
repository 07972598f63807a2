/*
 * A pet breed's name and integer code, changeable through setters. getKey exposes the code as the
 * KeyValue key. Unlike AddressNode, it keeps Object's identity-based equals.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.KeyValue;

import java.io.Serializable;

public class PetBreed implements KeyValue<Integer>, Serializable {

	private String breedDesc;
	private int breedCode;

	public PetBreed() {
	}

	public PetBreed(String breedDesc, int breedCode) {
		this.breedDesc = breedDesc;
		this.breedCode = breedCode;
	}

	public int getCode() {
		return breedCode;
	}

	public String getDesc() {
		return breedDesc;
	}

	public void setCode(int breedCode) {
		this.breedCode = breedCode;
	}

	public void setDesc(String breedDesc) {
		this.breedDesc = breedDesc;
	}

	@Override
	public Integer getKey() {
		return breedCode;
	}
}
