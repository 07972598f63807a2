/*
 * Immutable place with a description and coordinates, read from an org.json object.
 */
package com.fenvivex.datamodel;

import com.fenvivex.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Position implements Serializable {

	public final String desc;
	public final double latitude;
	public final double longitude;

	public Position(JSONObject position) {
		if (position == null) {
			desc = "";
			latitude = 0.0;
			longitude = 0.0;
		} else {
			desc = JsonUtil.optStringOrDefault(position, "desc", "");
			// optDouble yields NaN rather than 0.0 when a key is missing or not numeric; only a
			// null position gives 0.0.
			latitude = position.optDouble("latitude");
			longitude = position.optDouble("longitude");
		}
	}

}
