/*
 * Callback with a single no-argument method, onBack, that carries no data.
 */
package com.fenvivex.dialog.callback;

/**
 * 点击返回
 *
 */
public interface BackCallback {
	
	void onBack();

}
