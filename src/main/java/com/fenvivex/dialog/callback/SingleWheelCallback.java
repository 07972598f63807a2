/*
 * Reports the selected index and its string from a single wheel.
 */
package com.fenvivex.dialog.callback;

/**
 * 单个滚轮值
 *
 */
public interface SingleWheelCallback {
	
	public void onSelectItem(int index, String selected);

}
