/*
 * Checks the device model from Build.MODEL, trimmed and never null, for vendor substrings.
 */
package com.fenvivex.video;

import android.os.Build;

import com.fenvivex.util.TextUtils2;

public class DeviceModel {

	public static boolean isZte() { 
		// Case-insensitive check for "zte" anywhere in the model.
		return !(getModel().toLowerCase().indexOf("zte") == -1);
	}

	public static boolean isModelContainingAny(String... substrings) {
		String model = getModel();
		if(substrings == null || model == null){
			return false;
		}
		
		for (String substring : substrings) {
			// This match is case-sensitive; the first hit returns true, and an empty list returns
			// false.
			if (model.indexOf(substring) != -1) {
				return true;
			}
		}
		return false;
	}

	public static String getModel() {
		return TextUtils2.trimNullable(Build.MODEL);
	}

}
