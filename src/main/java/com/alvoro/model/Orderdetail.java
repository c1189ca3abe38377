/*
 * Parses an account-history JSON array into entries of explanation, date and amount.
 */
package com.alvoro.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the account history.
 */
public class Orderdetail {
	public String explain;
	public String date;
	/**
	 * A missing or non-numeric money gives 0; optDouble also parses a numeric string such as
	 * "12.5".
	 */
	public double money;

	public static ArrayList<Orderdetail> getBeanListByJSON(JSONArray arr) throws JSONException {
		ArrayList<Orderdetail> ls = new ArrayList<Orderdetail>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			Orderdetail o = new Orderdetail();
			o.explain = json.optString("explain", "");
			o.date = json.optString("date", "");
			o.money = json.optDouble("money", 0);
			ls.add(o);
		}
		return ls;
	}
}
