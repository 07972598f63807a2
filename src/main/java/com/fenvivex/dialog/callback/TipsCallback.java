package com.fenvivex.dialog.callback;

/**
 *
 * tips回调
 */
public interface TipsCallback {
	
	/**
	 * 点击确认按钮
	 */
	void onConfirm();

}
