package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi push's PushMessageReceiver, the base of the app's push receiver. The receiver is registered
 * in the manifest (or by registerReceiver) for ACTION. No push service exists here: a message reaches it only when a
 * caller hands one to deliver(...), which broadcasts it inside the app; onReceive passes it to the matching callback
 * (on the main looper, as a broadcast).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Kinds of message: shown as a notification, its notification clicked, or passed through to the app. */
    public static final int ARRIVED = 0, CLICKED = 1, PASS_THROUGH = 2;
    private static final String KEY_MESSAGE = "message", KEY_KIND = "kind";

    public static void deliver(Context context, MiPushMessage message, int kind) {
        context.sendBroadcast(new Intent(ACTION).putExtra(KEY_MESSAGE, message).putExtra(KEY_KIND, kind).setPackage(context.getPackageName()));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (message == null) return;
        int kind = intent.getIntExtra(KEY_KIND, PASS_THROUGH);
        if (kind == ARRIVED) onNotificationMessageArrived(context, message);
        else if (kind == CLICKED) onNotificationMessageClicked(context, message);
        else onReceivePassThroughMessage(context, message);
    }

    /**
     * Only these three callbacks exist; Xiaomi's receiver also reports registration and command
     * results through onReceiveRegisterResult and onCommandResult, which nothing here calls.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }
}
