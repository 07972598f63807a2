/*
 * Message counts for one topic, a total and an unread count, that expose the PushMessageTopic as
 * their key through the KeyValue interface.
 */
package com.fenvivex.datamodel;

import com.fenvivex.collection.KeyValue;
import com.fenvivex.json.annotation.FieldMarker;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.network.enumtype.PushMessageTopic;

import java.io.Serializable;

public class MessgeSituation implements com.fenvivex.collection.KeyValue<PushMessageTopic>,Serializable{

	@FieldMarker
	@ParamMarker
	private PushMessageTopic topic;
	private int count;
	private int unreadCount;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public PushMessageTopic getTopic() {
		return topic;
	}
	public void setTopic(PushMessageTopic topic) {
		this.topic = topic;
	}
	
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	@Override
	public PushMessageTopic getKey() {
		return topic;
	}

}
