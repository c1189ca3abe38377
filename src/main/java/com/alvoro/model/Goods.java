/*
 * Holds a goods item's text fields and its parameter list. getBeanListByJSON builds a list of them
 * from a JSON array, one Goods per object.
 */
package com.alvoro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods item of a firm, cached by afinal; Param (the parameter list) is not stored.
 */
public class Goods {
	/**
	 * getBeanListByJSON does not set id, so it stays 0 after parsing.
	 */
	public int id;
	public String goodsId;
	public String barCode;
	public String firmId;
	public String name;
	public String photoPath;
	public String price;
	public String date;
	public List<Param> Param;

	public int getId() {
		return id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getFirmId() {
		return firmId;
	}

	/** Keys as the fields; "Param" is a list of {param, param_value} (param_value JSON-array text). */
	public static ArrayList<Goods> getBeanListByJSON(JSONArray arr) throws JSONException {
		ArrayList<Goods> ls = new ArrayList<Goods>();
		// A null array gives an empty list.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			Goods g = new Goods();
			// Absent keys become "" rather than null.
			g.goodsId = json.optString("goodsId", "");
			g.barCode = json.optString("barCode", "");
			g.firmId = json.optString("firmId", "");
			g.name = json.optString("name", "");
			g.photoPath = json.optString("photoPath", "");
			g.price = json.optString("price", "");
			g.date = json.optString("date", "");
			// After parsing, Param is never null, though it may be empty.
			g.Param = new ArrayList<Param>();
			JSONArray params = json.optJSONArray("Param");
			for (int j = 0; params != null && j < params.length(); j++) {
				JSONObject pj = params.getJSONObject(j);
				Param p = new Param();
				p.param = pj.optString("param", "");
				// A missing param_value defaults to "[]", so code reading it as a JSON array gets
				// an empty array.
				p.param_value = pj.optString("param_value", "[]");
				g.Param.add(p);
			}
			ls.add(g);
		}
		return ls;
	}
}
