/*
 * Process-wide disk cache for images, built on a lazily opened DiskLruCache. Entries are keyed by
 * the MD5 of the caller's key and hold one value stream. That stream is written either as a
 * PNG-compressed bitmap or as a raw file copy, and read back by decoding it. Each write ends with
 * a flush, and clear deletes the cache directory and drops the instance so that the next access
 * reopens it.
 */
package com.fenvivex.image;

import android.graphics.Bitmap;

import com.jakewharton.disklrucache.DiskLruCache;
import com.fenvivex.database.Path;
import com.fenvivex.util.Logger;
import com.fenvivex.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskImageCache {

    private static DiskLruCache cache;

    public synchronized static DiskLruCache getCache() {
        if (cache == null) {
            try {
                // Opens with app version 1, one value per entry and a limit of 1024*1024*1024 =
                // 1,073,741,824 bytes. If opening fails, the field stays null, callers get null,
                // and the open is retried on the next call.
                cache = DiskLruCache.open(Path.getDiskCacheDir("Image"), 1, 1, 1024 * 1024 * 1024);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
        }
        return cache;
    }

    public static void putBitmap(String cacheKey, Bitmap bitmap) {

        DiskLruCache cache = DiskImageCache.getCache();
        if (cache == null) {
            return;
        }
        String md5Key = Md5Util.md5(cacheKey);

        try {
            // edit returns null while another editor holds this key; the write is then skipped,
            // but the flush still runs.
            DiskLruCache.Editor edit = cache.edit(md5Key);
            if (edit != null) {
                OutputStream os = edit.newOutputStream(0);
                // A failed compress aborts the edit so that no partial entry is published; PNG is
                // lossless, so the quality argument has no effect.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    os.close();
                    edit.commit();
                } else {
                    os.close();
                    edit.abort();
                }
            }
            cache.flush();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    public static void putFile(String cacheKey, File file) {

        DiskLruCache cache = DiskImageCache.getCache();
        if (cache == null) {
            return;
        }
        String md5Key = Md5Util.md5(cacheKey);

        try {
            DiskLruCache.Editor edit = cache.edit(md5Key);
            if (edit != null) {
                OutputStream os = edit.newOutputStream(0);
                FileInputStream fileInputStream = new FileInputStream(file);

                byte[] buf = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
                fileInputStream.close();
                os.close();
                edit.commit();
            }
            cache.flush();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    public static Bitmap getBitmap(String cacheKey) {
        Bitmap result = null;
        String md5Key = Md5Util.md5(cacheKey);

        DiskLruCache cache = DiskImageCache.getCache();
        if (cache == null) {
            return result;
        }
        InputStream is = null;
        try {
            // On a miss, get returns null and so does this method; a stored stream that fails to
            // decode also yields null.
            DiskLruCache.Snapshot snapshot = cache.get(md5Key);
            if (snapshot != null) {
                is = snapshot.getInputStream(0);
                if (is != null) {
                    result = BitmapDecoder.decodeStream(is);
                }
                is.close();
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    public static void clear() {
        try {
            getCache().delete();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        cache = null;
    }
}
