/*
 * Response result codes, each with a display text in desc. NetworkResult.isSuccess counts only
 * SUCCESS as success, and only when no exception was recorded.
 */
package com.fenvivex.network.enumtype;

/**
 * Result code of the response envelope. The server sends the constant name as a string
 * ("code":"SUCCESS"), which JsonMapper matches by name; an unknown name leaves the code null.
 */
public enum Code {
    UNKNOW("未知错误"),
    SUCCESS("成功"),
    ILLEGAL_ARGUMENT("参数错误"),
    NON_EXISTENT("接口不存在"),
    INSUFFICIENT_AUTHORITY("权限不足"),
    SESSION_FAILURE("会话失效"),
    SERVER_ERROR("服务器错误"),
    FORCE_UPDATE("需要强制更新");

    public final String desc;

    Code(String desc) {
        this.desc = desc;
    }
}
