package com.fenvivex.dialog.callback;

/**
 * 整数输入回调
 *
 */
public interface IntegerInputCallback {
	
	/**
     * 点击取消时回调
     */
    void onInputCancel(int value);

    /**
     * 点击完成时回调
     */
    void onInputFinish(int value);

}
