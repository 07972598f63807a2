package com.fenvivex.dialog.callback;

/**
 *
 * 输入框回调
 */
public interface InputCallback {


    /**
     * 点击取消时回调
     */
    void onInputCancel(String key);

    /**
     * 点击完成时回调
     */
    void onInputFinish(String key);

}
