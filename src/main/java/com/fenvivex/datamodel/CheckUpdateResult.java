/*
 * Read-only result of an update check with getters only: the version code and name, content
 * length, description, and a download path relative to the host.
 */
package com.fenvivex.datamodel;

/**
 * Latest version of the app; path is relative to the host.
 */
public class CheckUpdateResult {

	private int versionCode;
	private String versionName;
	private long contentLength;
	private String desc;
	private String path;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public long getContentLenght() {
		return contentLength;
	}

	public String getDesc() {
		return desc;
	}

	public String getPath() {
		return path;
	}
}
