/*
 * Holds an address as display names: a province, city and district plus a detail line.
 * getProvinceCityDistrictDesc joins the first three for display and skips any that are unset.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

/**
 * An address by its names, as a reverse geocoder gives it.
 */
public class AddressDesc implements Serializable {

	private String provinceDesc;
	private String cityDesc;
	private String districtDesc;
	private String detail;

	public AddressDesc() {
	}

	public AddressDesc(String provinceDesc, String cityDesc, String districtDesc, String detail) {
		this.provinceDesc = provinceDesc;
		this.cityDesc = cityDesc;
		this.districtDesc = districtDesc;
		this.detail = detail;
	}

	public String getProvinceDesc() {
		return provinceDesc;
	}

	public void setProvinceDesc(String provinceDesc) {
		this.provinceDesc = provinceDesc;
	}

	public String getCityDesc() {
		return cityDesc;
	}

	public void setCityDesc(String cityDesc) {
		this.cityDesc = cityDesc;
	}

	public String getDistrictDesc() {
		return districtDesc;
	}

	public void setDistrictDesc(String districtDesc) {
		this.districtDesc = districtDesc;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Like Address.getProvinceCityDistrict: each set part followed by one space.
	 */
	public String getProvinceCityDistrictDesc() {
		// Null parts are skipped along with their space, and a trailing space remains whenever any
		// part is set. For example, "A", null, "C" gives "A C ", and all nulls give an empty
		// string.
		StringBuilder str = new StringBuilder();
		for (String part : new String[]{provinceDesc, cityDesc, districtDesc}) {
			if (part != null) {
				str.append(part).append(" ");
			}
		}
		return str.toString();
	}
}
