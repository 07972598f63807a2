/*
 * Forwards every gallery and camera result registered by ImagePicker to its onActivityResult,
 * which checks the request and result codes itself.
 */
package com.fenvivex.image;

import android.content.Intent;

import com.fenvivex.activity.base.ActivityResultCallback;

class ImagePickerResultCallback implements ActivityResultCallback {
    final ImagePicker picker;

    ImagePickerResultCallback(ImagePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onResultCallback(int requestCode, int resultCode, Intent data) {
        picker.onActivityResult(requestCode, resultCode, data);
    }
}
