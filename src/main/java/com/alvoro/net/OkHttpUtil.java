/*
 * Sends blocking POST requests through one shared OkHttpClient with 10-second connect and read
 * timeouts. The calling thread waits up to those timeouts, and on Android that must not be the
 * main thread.
 */
package com.alvoro.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
	/**
	 * One client for all calls lets connections and threads be reused.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

	/** Blocking POST; the reply body, or "zheyangerror" when the request does not get through. */
	public static String sendPost(String url, RequestBody body) {
		try {
			Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
			try {
				// The body is returned whatever the HTTP status, so an error page comes back as
				// text too.
				return response.body().string();
			} finally {
				// Closing in finally releases the connection even if reading the body throws.
				response.close();
			}
		} catch (IOException e) {
			// Timeouts, unreachable hosts and failed reads all end here.
			return "zheyangerror";
		}
	}
}
