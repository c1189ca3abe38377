package com.alvoro.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The server protocol's Base64: requests are sent URL-safe, replies may use either alphabet.
 */
public class Base64Coder {
	public static String encodedSafe(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/** The UTF-8 text of a standard or URL-safe Base64 string; "" for null or empty. */
	public static String decode(String base64) {
		if (base64 == null || base64.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(base64.replace('-', '+').replace('_', '/'), Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
