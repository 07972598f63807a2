package com.fenvivex.dialog.callback;

/**
 *
 * 强制tips回调
 */
public interface ForceTipsCallback extends TipsCallback {

}
