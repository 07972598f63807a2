package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for Xiaomi push's MiPushMessage: one push message (content is the app's payload). */
public class MiPushMessage implements Serializable {

    /**
     * Only content here; Xiaomi's MiPushMessage also carries message id, title, description and
     * extras.
     */
    private String content;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
