/*
 * Maps the integer codes of push messages to constants, each carrying a display description and
 * its numeric code, and turns a received code back into a constant.
 */
package com.fenvivex.network.enumtype;

public enum PushMessageType {
    UNDEFINED("未知", 0),
    SOMEONE_FOLLOW_ME("我被关注", 1),
    RECEIVE_LETTER("我收到了站内信", 2),
    MY_PET_WAS_COLLECTED("我的宠物档案被收藏", 3),
    MY_PET_WAS_COMMENTED("我的宠物档案被评论", 4),
    MY_PETBO_WAS_COMMENTED("我的宠物档案旗下的宠博被评论", 5),
    MY_PET_COMMENT_WAS_REPLIED("我对宠物档案发布的评论被回复", 6),
    MY_PETBO_COMMENT_WAS_REPLIED("我对宠博发布的评论被回复", 7),
    SOMEONE_LIKE_MY_PET("我的宠物档案被点赞", 8),
    SOMEONE_LIKE_MY_PETBO("我的宠物档案旗下的宠博被点赞", 9),
    SOMEONE_UNLIKE_MY_PET("我的宠物档案被点踩", 10),
    SOMEONE_UNLIKE_MY_PETBO("我的宠物档案旗下的宠博被点踩", 11),
    MY_PET_STATE_CHANGE("我的宠物档案状态改变", 12),
    MY_COLLECTED_PET_STATE_CHANGE("我收藏的宠物档案状态改变了", 13),
    MY_COLLECTED_PET_PUBLISH_NEW_PETBO("我收藏的宠物档案发表宠博", 14),
    MY_COLLECTED_PET_PROPUSE_CHANGE("我收藏的宠物档案改变了用途（含价格）", 15),
    TERMINAL_UPDATE("APP版本更新", 16),
    SYSTEM_ACTIVITY("系统活动页", 17),
    SYSTEM_NOTIFICATION("系统通知", 18);

    /**
     * Scans every constant and compares codes; the codes 0 to 18 are each used once, so at most
     * one matches, and an unmatched code such as 19 or -1 returns UNDEFINED rather than null.
     */
    public static PushMessageType parse(int value) {
        PushMessageType testEnum[] = values();
        for (PushMessageType enumInstance : testEnum) {
            if (enumInstance.value == value)
                return enumInstance;
        }
        return UNDEFINED;
    }

    public final String desc;
    /**
     * The numeric code that parse matches against.
     */
    public final int value;

    PushMessageType(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }
}
