/*
 * Mutable holder for an integer code, a version string and a URL. toString prints all three on one
 * line, for example VersionsData [code=5, version=1.2, url=...].
 */
package com.fenbera.bean;

/**
 * 服务器最新版本信息
 */
public class VersionsData {
	private int code;
	private String version;
	private String url;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "VersionsData [code=" + code + ", version=" + version + ", url=" + url + "]";
	}
}
