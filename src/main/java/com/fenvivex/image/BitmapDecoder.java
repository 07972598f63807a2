/*
 * Thin wrappers over BitmapFactory decoding. Every method is static synchronized on the class, so
 * at most one decode through these methods runs at a time across all threads, and concurrent
 * callers wait here.
 */
package com.fenvivex.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.InputStream;

public class BitmapDecoder {

    public synchronized static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }

    public synchronized static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public synchronized static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    public synchronized static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        return BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
    }
}
