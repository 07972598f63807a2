/*
 * Read-only advertisement data: an id tagged with the name advertisementId, a title, content, a
 * link URL and a picture attachment.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.annotation.Named;

import java.io.Serializable;

public class Advertisement implements Serializable{
	@Named(name = "advertisementId")
	private long id;
	/**
	 * Text fields start as empty strings, so their getters return "" rather than null until
	 * something assigns them.
	 */
	private String title = "";
	private String content = "";
	private String url ="";
	private ImageDownloadAttach pic;
	
	public final long getId() {
		return id;
	}
	public final String getTitle() {
		return title;
	}
	public final String getContent() {
		return content;
	}
	public final ImageDownloadAttach getPic() {
		return pic;
	}
	
	public final String getUrl() {
		return url;
	}
	
}
