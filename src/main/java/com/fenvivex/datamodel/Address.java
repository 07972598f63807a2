/*
 * Holds an address as three AddressNode levels plus a free-text detail, and renders it as text or
 * compares it with another address. getContent and isSameProvinceCityDistrict read all three nodes
 * directly, while getProvinceCityDistrict tolerates missing ones.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

public class Address implements Serializable{
	private AddressNode province;
	private AddressNode city;
	private AddressNode district;
	private String detail = ""; 

	public AddressNode getProvince() {
		return province;
	}

	public AddressNode getCity() {
		return city;
	}

	public AddressNode getDistrict() {
		return district;
	}

	public void setProvince(AddressNode province) {
		this.province = province;
	}

	public void setCity(AddressNode city) {
		this.city = city;
	}

	public void setDistrict(AddressNode district) {
		this.district = district;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getDetail(){
		return detail;
	}
	
	/**
	 * Joins the three node descriptions and the detail with no separators; all three nodes must be
	 * set, since each is dereferenced without a null check.
	 */
	public String getContent() {
		// 省、市、区加上详细地址
		return (new StringBuilder())
				.append(province.getDesc())
				.append(city.getDesc())
				.append(district.getDesc())
				.append(detail).toString();
	}
	
	/**
	 * Skips any null level and adds a space after each present one, so with only province and city
	 * set the result is their two descriptions, each followed by a space, trailing space included.
	 */
	public String getProvinceCityDistrict(){
		String str = "";
		if (province != null) {
			str = (new StringBuilder(str)).append(province.getDesc()).append(" ").toString();
		}
		if (city != null) {
			str = (new StringBuilder(str)).append(city.getDesc()).append(" ").toString();
		}
		if (district != null) {
			str = (new StringBuilder(str)).append(district.getDesc()).append(" ").toString();
		}
		return str;
	}

	/**
	 * 是否为同一个市区，不比较详细信息
	 */
	public boolean isSameProvinceCityDistrict(Address dest) {
		// Compares level by level through AddressNode.equals; a null dest gives false, but this
		// object's own three nodes must be non-null.
		if ((dest != null) && province.equals(dest.province) && city.equals(dest.city)
				&& district.equals(dest.district)) {
			return true;
		} else {
			return false;
		}
	}

}
