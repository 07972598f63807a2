/*
 * Pairs a purpose's display text with its numeric code; there are no setters, and the no-argument
 * constructor leaves them as null and 0.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

public class PetPurpose implements Serializable{

	private String purposeDesc;
	private int purposeCode;
	
	public PetPurpose(){
		
	}
	public PetPurpose(String purposeDesc, int purposeCode) {
		super();
		this.purposeDesc = purposeDesc;
		this.purposeCode = purposeCode;
	}
	public String getPurposeDesc() {
		return purposeDesc;
	}
	public int getPurposeCode() {
		return purposeCode;
	}
	
}
