/*
 * Reports a keyed double value on both cancel and finish.
 */
package com.fenvivex.dialog.callback;

/**
 * 双精度浮点数输入回调
 *
 */
public interface DoubleInputCallback {
	
    void onInputCancel(String key, double value);

    void onInputFinish(String key, double value);

}
