package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Xiaomi push's MiPushClient, under the names the app calls: a = registerPush, b = setAlias,
 * c = unsetAlias. No push service is reached: each call is logged and its result goes to the app's
 * PushMessageReceiver as a command message ("register" with a new registration id, "set-alias", "unset-alias"; an alias command before registration fails with result code 1).
 */
public class c {

    private static String regId;

    public static void a(Context context, String appId, String appKey) {
        regId = UUID.nameUUIDFromBytes((appId + ":" + appKey + ":" + context.getPackageName()).getBytes()).toString();
        b.log("register " + context.getPackageName() + " app " + appId);
        PushMessageReceiver.deliver(context, new MiPushCommandMessage("register", regId, 0));
    }

    public static void b(Context context, String alias, String category) {
        b.log("set alias " + alias);
        PushMessageReceiver.deliver(context, new MiPushCommandMessage("set-alias", alias, regId == null ? 1 : 0));
    }

    public static void c(Context context, String alias, String category) {
        b.log("unset alias " + alias);
        PushMessageReceiver.deliver(context, new MiPushCommandMessage("unset-alias", alias, regId == null ? 1 : 0));
    }
}
