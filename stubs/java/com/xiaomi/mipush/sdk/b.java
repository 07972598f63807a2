package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.c.a_2;

/** Stand-in for Xiaomi push's Logger, under the name the app calls: a(Context, logger) sets where the push client logs. */
public class b {

    private static a_2 logger;

    public static void a(Context context, a_2 l) {
        logger = l;
    }

    static void log(String msg) {
        if (logger != null) logger.a(msg);
    }
}
