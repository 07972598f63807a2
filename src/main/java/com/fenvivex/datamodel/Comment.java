/*
 * A comment whose fields are set one by one, with a getter only for the display text.
 * createTimeText holds a formatted time that a caller stores.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.annotation.NotSerialized;

/**
 * A comment on a pet or a petbo. replyUser is the author of the comment replied to, or null.
 */
public class Comment {

	private String commentId;
	private String content;
	private long createTime;
	private User user;
	private User replyUser;
	/**
	 * Left out when serialised, so the output carries only the raw createTime.
	 */
	@NotSerialized
	private String createTimeText;

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeText() {
		return createTimeText;
	}

	public void setCreateTimeText(String createTimeText) {
		this.createTimeText = createTimeText;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setReplyUser(User replyUser) {
		this.replyUser = replyUser;
	}
}
