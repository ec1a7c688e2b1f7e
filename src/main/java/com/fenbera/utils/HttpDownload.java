/*
 * Blocking GET of one URL that is fixed at construction, returning the whole response body decoded
 * as UTF-8.
 */
package com.fenbera.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载文本，须在子线程调用
 */
public class HttpDownload {

	private final String url;

	public HttpDownload(String url) {
		this.url = url;
	}

	public String getContent() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15-second limits on connecting and on each read, so a stalled server ends in an
		// IOException rather than waiting forever.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// getInputStream throws for error status codes, so those also surface as IOException.
		// try-with-resources closes the stream, and the finally block always disconnects.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
