package com.alvoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.app.lib.core.AjaxCallbackImpl;
import com.alvoro.core.GlobalVariable;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AlvoRoTools {

	/** Sends an SMS code to the phone; the raw reply ("" on failure). */
	public static String getIdentifyCode(String phone) {
		return post("getIdentifyCode", "phone", phone);
	}

	/** Checks the SMS code sent to the phone; the raw reply ("" on failure). */
	public static String identifyCodeCheck(String phone, String code) {
		return post("identifyCodeCheck", "phone", phone, "code", code);
	}

	/** Sets a new password; the raw reply ("" on failure). */
	public static String updatePwd(String userName, String password) {
		return post("updatePwd", "userName", userName, "password", password);
	}

	/**
	 * The phone's status as appPhoneCheck decodes it ({"mark":1|2|3, "userName"}); null on failure.
	 * The phone goes as a JSON number, as in the registration check.
	 */
	public static String is_ok(String phone) {
		try {
			String reply = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe("{\"cmd\":\"appPhoneCheck\",\"data\":{\"phone\":" + phone + "}}"),
					new AjaxCallbackImpl<Object>() {});
			JSONObject jst = new JSONObject(reply);
			return jst.getBoolean("success") ? Base64Coder.decode(jst.getString("data")) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String post(String cmd, String... keyValues) {
		try {
			JSONObject data = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2) {
				data.put(keyValues[i], keyValues[i + 1]);
			}
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			json.put("data", data);
			return HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(json.toString()),
					new AjaxCallbackImpl<Object>() {});
		} catch (Exception e) {
			return "";
		}
	}

	/** 6 to 16 letters or digits. */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** Now, in the server's dateTime format. */
	public static String getdata_time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Lets the field take only an amount: digits with at most two decimals. */
	public static void setPricePoint(EditText editText) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String next = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				return next.matches("((0|[1-9]\\d*)(\\.\\d{0,2})?)?") ? null : dest.subSequence(dstart, dend);
			}
		};
		editText.setFilters(filters);
	}

	/** A fee rounded up (进一) to the cent, e.g. 0.601 gives "0.61". */
	public static String jinyi(Context context, double money) {
		return BigDecimal.valueOf(money).setScale(2, RoundingMode.CEILING).toPlainString();
	}

	/** An 18-character mainland ID number: 17 digits and a check character (digit or X). */
	public static boolean checkIDcard(String id) {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** The last four digits of a card number. */
	public static String bank_four(String cardNo) {
		return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
	}

	/** Downloads an image; null on failure. */
	public static Bitmap getHttpBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
