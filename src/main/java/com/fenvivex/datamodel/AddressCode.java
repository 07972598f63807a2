/*
 * Holds the province, city and district codes of a pet search filter. It has only setters, so the
 * fields are filled here and are read only when the object is serialised.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

/**
 * Address filter of a pet search, sent as the param "addressCode".
 */
public class AddressCode implements Serializable {

	private String provinceCode;
	private String cityCode;
	private String districtCode;

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
}
