package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Stand-in for Xiaomi push's MiPushCommandMessage: the result of a client command (0 = success) and its argument. */
public class MiPushCommandMessage implements Serializable {

    private final String command, argument;
    private final long resultCode;

    MiPushCommandMessage(String command, String argument, long resultCode) {
        this.command = command;
        this.argument = argument;
        this.resultCode = resultCode;
    }

    public String getCommand() { return command; }

    /** The registration id for "register", the alias for "set-alias"/"unset-alias". */
    public String getArgument() { return argument; }

    public long getResultCode() { return resultCode; }
}
