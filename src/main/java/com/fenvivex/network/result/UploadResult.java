/*
 * Holds the uploaded image's attach; getImage returns null until the field is filled.
 */
package com.fenvivex.network.result;

import com.fenvivex.datamodel.ImageDownloadAttach;

/**
 * resultObject of an uploaded pet header: {"image":<attach>}.
 */
public class UploadResult {
    private ImageDownloadAttach image;

    public ImageDownloadAttach getImage() {
        return image;
    }
}
