/*
 * Delivers a chosen date as year, month and day strings plus a long time.
 */
package com.fenvivex.dialog.callback;

public interface SelectTimeDialogCallBack {

	void onSelectTime(String year, String month, String day, long time);
	
}
