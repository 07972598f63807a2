package com.fenvivex.dialog.callback;

/**
 * 点击整数wheel item 回调
 *
 */
public interface IntegerWheelCallback {
	
	/**
	 * 选中事件回调
	 * @param wheelIndex
	 * @param value
	 */
	public void onSelectItem(int wheelIndex, int value);

}
