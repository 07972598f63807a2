/*
 * Base for attachments the server holds. Subclasses set url, and callers read it through getUrl.
 */
package com.fenvivex.datamodel;

/**
 * An attach served by the server at url.
 */
public abstract class DownloadAttach extends Attach {

	protected String url;

	public String getUrl() {
		return url;
	}
}
