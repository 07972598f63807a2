package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for Xiaomi push's MiPushMessage: one push message (content is the app's payload). */
public class MiPushMessage implements Serializable {

    private String content, title, description, alias, topic;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias; }

    public String getTopic() { return topic; }

    public void setTopic(String topic) { this.topic = topic; }
}
