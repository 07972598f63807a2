package com.fenvivex.dialog.callback;

/**
 *
 * Selector对话框回调
 */
public interface SelectorCallback {
	
	/**
	 * 点击左侧按钮
	 */
	void onClickLeftFunction();
	
	/**
	 * 点击右侧按钮
	 */
	void onClickRightFunction();

}
