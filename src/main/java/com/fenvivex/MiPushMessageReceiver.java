/*
 * Turns the push SDK's callbacks into broadcasts inside this app. Each of the three overridden
 * callbacks passes the message and an action to broadcast. broadcast parses the message content as
 * JSON into a PushMessage and sends it as an extra of an Intent limited to this app's package. An
 * arrival and a pass-through share one action, and a click has its own.
 */
package com.fenvivex;

import android.content.Context;
import android.content.Intent;

import com.fenvivex.activity.MainActivity;
import com.fenvivex.datamodel.PushMessage;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.json.JsonNode;
import com.fenvivex.util.Logger;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The app's push receiver: a message's content is one push message in the JSON form of /User/PushMessages. An arrived
 * or passed-through message is broadcast inside the app as "array", a clicked notification as "click", each with the
 * PushMessage under MainActivity.MESSAGE_CONTENT (MainActivity and ChatActivity listen for both).
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		broadcast(context, message, MainActivity.PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_ARRAY);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		broadcast(context, message, MainActivity.PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_ARRAY);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		broadcast(context, message, MainActivity.PUSH_MESSAGE_BROAD_CAST_RECEIVER_ACTION_CLICK);
	}

	/**
	 * setPackage keeps the broadcast inside this app. Any exception from parsing or sending is
	 * logged and swallowed, so the callback returns normally and nothing is broadcast for content
	 * that fails to parse.
	 */
	private static void broadcast(Context context, MiPushMessage message, String action) {
		try {
			PushMessage push = JsonMapper.createFromJson(JsonNode.build(message.getContent()), PushMessage.class);
			context.sendBroadcast(new Intent(action).putExtra(MainActivity.MESSAGE_CONTENT, push).setPackage(context.getPackageName()));
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
}
