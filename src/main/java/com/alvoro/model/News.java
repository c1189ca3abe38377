/*
 * A message record with only text fields. getBeanListByJSON turns each object of a JSON array into
 * one News, keeping null for absent keys.
 */
package com.alvoro.model;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message (operation "0" order, "2" withdrawal), stored by afinal in the news_info table for the
 * user named in username.
 */
@Table(name = "news_info")
public class News implements Serializable {
	/**
	 * The parser sets neither id nor username; they keep their defaults until set elsewhere.
	 */
	public int id;
	public String operation;
	public String dateTime;
	public String photoPath;
	public String money;
	public String payType;
	public String goodsInfo;
	public String orderId;
	public String buyer;
	public String explain;
	public String counterFee;
	public String username;

	/** Absent keys stay null. */
	public static ArrayList<News> getBeanListByJSON(JSONArray arr) throws JSONException {
		ArrayList<News> ls = new ArrayList<News>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			News n = new News();
			n.operation = get(json, "operation");
			n.dateTime = get(json, "dateTime");
			n.photoPath = get(json, "photoPath");
			n.money = get(json, "money");
			n.payType = get(json, "payType");
			n.goodsInfo = get(json, "goodsInfo");
			n.orderId = get(json, "orderId");
			n.buyer = get(json, "buyer");
			n.explain = get(json, "explain");
			n.counterFee = get(json, "counterFee");
			ls.add(n);
		}
		return ls;
	}

	private static String get(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so both give null. getString
		// turns other values into text, so a number 12.5 becomes "12.5".
		return json.isNull(key) ? null : json.getString(key);
	}
}
