/*
 * Handles the crop screen's result: it reads the cropped image path from the "crop_image" extra
 * and, when that path is not blank, shows the processing dialog and starts the picker's
 * ImageProcessTask on that file.
 */
package com.fenvivex.image;

import android.content.Intent;

import com.fenvivex.activity.base.ActivityResultCallback;
import com.fenvivex.util.TextUtils2;

class CropResultCallback implements ActivityResultCallback {
    final ImagePicker picker;

    CropResultCallback(ImagePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onResultCallback(int requestCode, int resultCode,
                                 Intent data) {
        String path = null;
        if (data != null) {
            path = data.getStringExtra("crop_image");
        }
        if (!TextUtils2.isBlank(path)) {
            picker.activity.showProcessingDialog("图片处理中");

            picker.new ImageProcessTask(path).execute();
        }
    }
}
