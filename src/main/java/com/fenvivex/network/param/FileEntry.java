/*
 * Immutable holder for one upload part. The constructor keeps only the file's path string, and
 * getFile builds a new File from it on every call, so the entry stores a String rather than a
 * File. A null file throws NullPointerException at construction.
 */
package com.fenvivex.network.param;

import java.io.File;
import java.io.Serializable;

/**
 * One file part of a multipart request: its part name, the local file, the content type and the
 * attach meta appended to the content type.
 */
public class FileEntry implements Serializable {
    private final String key;
    private final String path;
    private final String contentType;
    private final String meta;

    public FileEntry(String key, File file, String contentType, String meta) {
        this.key = key;
        this.path = file.getPath();
        this.contentType = contentType;
        this.meta = meta;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return new File(path);
    }

    public String getContentType() {
        return contentType;
    }

    public String getMeta() {
        return meta;
    }
}
