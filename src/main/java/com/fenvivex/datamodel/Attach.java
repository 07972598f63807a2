/*
 * Abstract base for attachments, holding a content type and a meta string that subclasses such as
 * ImageDownloadAttach interpret.
 */
package com.fenvivex.datamodel;

import com.fenvivex.network.enumtype.AttachContentType;

import java.io.Serializable;

/**
 * 附件
 */
public abstract class Attach implements Serializable {
	/**
	 * Starts as UNKNOW with an empty meta, so a fresh attachment reports a type even before
	 * setType is called.
	 */
	protected AttachContentType type = AttachContentType.UNKNOW;
	protected String meta = "";

	protected Attach() {
	}

	public AttachContentType getType() {
		return type;
	}

	public String getMeta() {
		return meta;
	}

	public void setType(AttachContentType type) {
		this.type = type;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}
}
