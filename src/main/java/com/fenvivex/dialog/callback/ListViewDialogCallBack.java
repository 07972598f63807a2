/*
 * Commit, cancel and item-click hooks; itemClick receives a wheel index.
 */
package com.fenvivex.dialog.callback;

public interface ListViewDialogCallBack {
	
	void commit();
	
	void cancel();
	
	void itemClick(int wheelIndex);

}
