/*
 * One named, coded level of an address. equals and hashCode both use only the code, so nodes with
 * different names but the same code count as one in sets and maps.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.KeyValue;

import java.io.Serializable;

/**
 * A province, city or district: its name and its code. Two nodes are equal when their codes are.
 */
public class AddressNode implements KeyValue<Integer>, Serializable {

	private String desc;
	private int code;

	public AddressNode() {
	}

	public AddressNode(String desc, int code) {
		this.desc = desc;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public Integer getKey() {
		return code;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AddressNode && ((AddressNode) o).code == code;
	}

	@Override
	public int hashCode() {
		return code;
	}
}
