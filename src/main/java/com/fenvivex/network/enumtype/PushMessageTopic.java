/*
 * Push-message topics whose display text and code are both public final fields. Codes run from 1
 * to 9 in declaration order. MainTabSegment uses these constants as the keys of its unread counts.
 */
package com.fenvivex.network.enumtype;

import com.fenvivex.json.annotation.FieldOnly;

/**
 * Topic of push messages; value is the request param "topic" and the message's "topic".
 */
public enum PushMessageTopic {
    FOLLOW("关注", 1),
    LETTER("站内信", 2),
    COLLECT("收藏", 3),
    COMMENT("评论", 4),
    LIKE("点赞", 5),
    UNLIKE("点踩", 6),
    PET_STATUS("宠物档案状态", 7),
    COLLECTION_SITUATION("收藏动态", 8),
    PLATFORM("平台消息", 9);

    public final String desc;
    @FieldOnly
    public final int value;

    PushMessageTopic(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
