package com.alvoro.utils;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.CrashHandler;
import com.alvoro.core.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpRequest {
	private static final String WX_PREFIX = "https://api.weixin.qq.com";

	/**
	 * Posts body as JSON text and returns the reply. On any failure cb (if any) gets onFailure and
	 * "" is returned.
	 */
	public static String sendPost(String url, String body, AjaxCallbackImpl<Object> cb) {
		int code = 0;
		try {
			HttpURLConnection conn = open(url);
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				return read(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			if (cb != null) {
				cb.onFailure(e, code, e.getMessage());
			}
			return "";
		}
	}

	/** GET for the WeChat sign-in service (sent to GlobalVariable.WX_API); the body, or null on failure. */
	public static String httpsGet(String url) {
		if (url.startsWith(WX_PREFIX)) {
			url = GlobalVariable.WX_API + url.substring(WX_PREFIX.length());
		}
		try {
			HttpURLConnection conn = open(url);
			try {
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Uploads the file as the multipart part "file"; the reply, or "" on failure. */
	public static String upload(String url, String filePath) {
		try {
			return CrashHandler.post(url, null, Collections.singletonMap("file", new File(filePath)));
		} catch (IOException e) {
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) != -1; ) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
