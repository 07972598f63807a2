package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's MiPushClient, under the names the app calls: a = registerPush, b = setAlias,
 * c = unsetAlias. No push service is reached: each call is only logged (see b); messages come from
 * PushMessageReceiver.deliver.
 */
public class c {

    public static void a(Context context, String appId, String appKey) {
        b.log("register " + context.getPackageName() + " app " + appId);
    }

    public static void b(Context context, String alias, String category) {
        b.log("set alias " + alias);
    }

    public static void c(Context context, String alias, String category) {
        b.log("unset alias " + alias);
    }
}
