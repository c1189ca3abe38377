// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.core.AsyncTask;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** Requests run in the background; the callback gets onStart, then onSuccess(body) or onFailure. */
public class FinalHttp {
	static final int TIMEOUT = 10 * 1000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private int retries = 5;

	/** How often a request whose connection could not be made is tried again. */
	public void configRequestExecutionRetryCount(int count) {
		retries = count;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, callBack);
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("GET", params == null ? url : url + "?" + params.getParamString(), null, null, callBack);
	}

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		post(url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, null, params == null ? null : params.getEntity(), callBack);
	}

	public <T> void put(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("PUT", url, null, params == null ? null : params.getEntity(), callBack);
	}

	public <T> void delete(String url, Header[] headers, AjaxCallBack<T> callBack) {
		send("DELETE", url, headers, null, callBack);
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private <T> void send(final String method, final String url, final Header[] extra, final HttpEntity entity,
			final AjaxCallBack<T> callBack) {
		new AsyncTask<Void, Void, String>() {
			private Throwable error;
			private int code;

			@Override
			protected String doInBackground(Void... v) {
				publishProgress();
				for (int i = 0;; i++) {
					try {
						return request();
					} catch (IOException e) {
						if (i < retries && (e instanceof ConnectException || e instanceof UnknownHostException))
							continue;
						error = e;
						return null;
					}
				}
			}

			private String request() throws IOException {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				try {
					c.setRequestMethod(method);
					c.setConnectTimeout(TIMEOUT);
					c.setReadTimeout(TIMEOUT);
					for (Map.Entry<String, String> h : headers.entrySet())
						c.addRequestProperty(h.getKey(), h.getValue());
					if (extra != null)
						for (Header h : extra)
							c.addRequestProperty(h.getName(), h.getValue());
					if (method.equals("POST") || method.equals("PUT")) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						if (entity != null) {
							entity.writeTo(body);
							if (entity.getContentType() != null)
								c.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						c.setDoOutput(true);
						c.setFixedLengthStreamingMode(body.size());
						OutputStream out = c.getOutputStream();
						body.writeTo(out);
						out.close();
					}
					code = c.getResponseCode();
					if (code >= 300)
						throw new IOException("response status error code:" + code);
					// The body is always decoded as UTF-8 here, while afinal's own FinalHttp
					// decodes with the charset set through configCharset, which only defaults to
					// UTF-8.
					return new String(readAll(c.getInputStream()), "UTF-8");
				} finally {
					c.disconnect();
				}
			}

			@Override
			protected void onProgressUpdate(Void... v) {
				if (callBack != null)
					callBack.onStart();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void onPostExecute(String body) {
				if (callBack == null)
					return;
				if (error == null)
					((AjaxCallBack) callBack).onSuccess(body);
				else
					callBack.onFailure(error, code, error.getMessage());
			}
		}.execute();
	}
}
