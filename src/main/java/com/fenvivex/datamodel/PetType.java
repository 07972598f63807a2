/*
 * A pet type's name and integer code. It has no setters, and getKey exposes the code as the
 * KeyValue key.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.KeyValue;

import java.io.Serializable;

public class PetType implements KeyValue<Integer>, Serializable {

	private String typeDesc;
	private int typeCode;

	public PetType() {
	}

	public PetType(String typeDesc, int typeCode) {
		this.typeDesc = typeDesc;
		this.typeCode = typeCode;
	}

	public int getCode() {
		return typeCode;
	}

	public String getDesc() {
		return typeDesc;
	}

	@Override
	public Integer getKey() {
		return typeCode;
	}
}
