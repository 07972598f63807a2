/*
 * Callback contract that receives an activity result's request code, result code and returned
 * intent.
 */
package com.fenvivex.activity.base;

import android.content.Intent;

public interface ActivityResultCallback {
    void onResultCallback(int requestCode, int resultCode, Intent data);
}
