/*
 * Reads a JSON string field and returns the default when the key is missing or the value is empty
 * or the text "null".
 */
package com.fenvivex.util;

import org.json.JSONObject;

public class JsonUtil {

	public static String optStringOrDefault(JSONObject json, String name, String defaultValue) {
		String str = json.optString(name);
		if (str == null || str.equals("") || str.equals("null"))
			return defaultValue;
		return str;
	}

}
