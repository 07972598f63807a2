/*
 * Pairs a Location with its AddressDesc. Both start null and are set separately, and both are
 * serialisable, so the whole object is too.
 */
package com.fenvivex.datamodel;

import java.io.Serializable;

/**
 * A place picked on the map: its coordinates and its address names.
 */
public class LocationInfo implements Serializable {

	private Location location;
	private AddressDesc addressDesc;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public AddressDesc getAddressDesc() {
		return addressDesc;
	}

	public void setAddressDesc(AddressDesc addressDesc) {
		this.addressDesc = addressDesc;
	}
}
