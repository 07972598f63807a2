/*
 * Holds one push message: id, creation time, topic, type, description, a JsonNode of extra data
 * and a read flag, all exposed read-only with no setters.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.enumtype.PushMessageTopic;
import com.fenvivex.network.enumtype.PushMessageType;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessage implements Serializable {

	private String messageId;
	private long createTime;
	private PushMessageTopic topic;
	private PushMessageType type;
	private String desc;
	private JsonNode extra;
	@TypeMarker
	private boolean read = false;

	/**
	 * Package-private no-argument constructor; it leaves read false and every other field at its
	 * default.
	 */
	PushMessage() {
	}

	public PushMessage(String messageId, long createTime, PushMessageTopic topic, PushMessageType type, String desc,
			JsonNode extra) {
		this.messageId = messageId;
		this.createTime = createTime;
		this.topic = topic;
		this.type = type;
		this.desc = desc;
		this.extra = extra;
		// The public constructor always marks the message as read; only the no-argument path
		// produces an unread message.
		this.read = true;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public PushMessageTopic getTopic() {
		return topic;
	}

	public PushMessageType getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public JsonNode getExtra() {
		return extra;
	}

	public boolean isRead() {
		return read;
	}
}
