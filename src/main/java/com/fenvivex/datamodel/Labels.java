/*
 * Value holding a label's text, its numeric code and a used flag, set only by the three-argument
 * constructor; the no-argument one leaves them as null, 0 and false.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

public class Labels implements Serializable{

	private String  labelDesc;
	private int labelCode;
	private boolean labelUsed;
	public Labels(){
		
	}
	public String getLabelDesc(){
		return labelDesc;
	}
	public int getLabelCode() {
		return labelCode;
	}
	public boolean isLabelUsed() {
		return labelUsed;
	}	
	public Labels(String labelDesc, int labelCode, boolean labelUsed) {
		super();
		this.labelDesc = labelDesc;
		this.labelCode = labelCode;
		this.labelUsed = labelUsed;
	}
}
