/*
 * Creates one AsyncHttpClient lazily on the first call and returns that same instance to every
 * caller.
 */
package com.fenbera.httphelper;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局唯一的 AsyncHttpClient
 */
public class AsyncHttpHelper {

	private static AsyncHttpClient client;

	/**
	 * synchronized so that two threads calling at the same time cannot each build a client.
	 */
	public static synchronized AsyncHttpClient getAsyncHttpClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(20000);
		}
		return client;
	}
}
