/*
 * Holds the integer codes of a province, city and district plus a detail line. The constructor
 * writes every field once, and the class has no accessors.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

/**
 * An address by its codes, sent as the param "userAddressInfo".
 */
public class AddressInfo implements Serializable {

	private int provinceCode;
	private int cityCode;
	private int districtCode;
	private String detail;

	public AddressInfo(int provinceCode, int cityCode, int districtCode, String detail) {
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.districtCode = districtCode;
		this.detail = detail;
	}
}
