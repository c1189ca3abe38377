// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class AjaxParams {
	protected ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
	protected ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null)
			urlParams.put(key, value);
	}

	/** Path part placed before the query; none here. */
	public String getRast() {
		return "";
	}

	/** The url-encoded form of the parameters. */
	public HttpEntity getEntity() {
		// The body is always a url-encoded form here, while afinal's own AjaxParams also takes
		// files through put(key, File) and then sends a multipart body instead.
		ByteArrayEntity e = new ByteArrayEntity(encoded().getBytes(Charset.forName("UTF-8")));
		e.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		return e;
	}

	public String getParamString() {
		return encoded();
	}

	private String encoded() {
		StringBuilder s = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet())
				s.append(s.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return s.toString();
	}
}
