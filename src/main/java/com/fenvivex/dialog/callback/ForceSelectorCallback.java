package com.fenvivex.dialog.callback;

/**
 *
 * 强制selector回调
 */
public interface ForceSelectorCallback extends SelectorCallback {

}
