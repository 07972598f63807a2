/*
 * Attach kinds, each carrying a display text and a MIME type. NetworkRequest reads mime when it
 * turns an attach into a file part.
 */
package com.fenvivex.network.enumtype;

/**
 * Kind of an attach. The server sends the constant name ("type":"IMAGE"). mime is the content
 * type of an uploaded file part.
 */
public enum AttachContentType {
    UNKNOW("未知", "application/octet-stream"),
    IMAGE("图片", "image/jpeg"),
    VIDEO("视频", "video/mp4");

    public final String desc;
    public final String mime;

    AttachContentType(String desc, String mime) {
        this.desc = desc;
        this.mime = mime;
    }
}
