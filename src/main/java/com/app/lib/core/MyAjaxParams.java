/*
 * Extends the library's request parameters with a method, a parameter format and an encryption
 * setting, and with path building. Keys added through inputValue are also recorded in order, so
 * the value format can put the first one in the path. getParamString and getEntity read the format
 * and method to choose between a query string, path segments and a JSON body.
 */
package com.app.lib.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重写请求参数类用于支持按传统方式传递参数
 * 
 */
public class MyAjaxParams extends AjaxParams {

	private Constant.NetArg reqType = Constant.NetArg.post;
	private Constant.NetArg reqParam = Constant.NetArg.map;
	private Constant.NetArg reqEncrypt = Constant.NetArg.normal;

	/**
	 * Keys added through inputValue in insertion order, duplicates included; null until the first
	 * call.
	 */
	private ArrayList<String> keys;
	private StringBuilder rast;
	private String fileName;

	public Constant.NetArg getReqParam() {
		return reqParam;
	}

	public String getFileName() {
		return fileName;
	}

	public MyAjaxParams setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public void setReqParam(Constant.NetArg reqParam) {
		this.reqParam = reqParam;
	}

	public Constant.NetArg getReqEncrypt() {
		return reqEncrypt;
	}

	public void setReqEncrypt(Constant.NetArg reqEncrypt) {
		this.reqEncrypt = reqEncrypt;
	}

	public Constant.NetArg getReqType() {
		return reqType;
	}

	public void setReqType(Constant.NetArg netType) {
		this.reqType = netType;
	}

	/**
	 * 添加请求的参数，并记录参数顺序
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public MyAjaxParams inputValue(String key, String value) {
		super.put(key, value);
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		keys.add(key);
		return this;
	}

	/**
	 * 专递路径
	 * 
	 * @param url
	 * @return
	 */
	public MyAjaxParams inputRast(String url) {
		if (rast == null) {
			rast = new StringBuilder();
		}
		// Each call adds one segment: inputRast("user").inputRast("7") gives "/user/7".
		rast.append("/");
		rast.append(url);
		return this;
	}

	@Override
	public String getRast() {
		return rast != null ? rast.toString() : "";
	}

	@Override
	public HttpEntity getEntity() {
		HttpEntity entity = null;
		// Without files, only post builds a body: json format gives a UTF-8 JSON string, other
		// formats give the library's body, and other methods leave it null. With files the
		// library's body is used whatever the method.
		if (fileParams.isEmpty()) {
			if (reqType == Constant.NetArg.post) {
				if (reqParam == Constant.NetArg.json) {
					try {
						entity = new StringEntity(getParamsJson().toString(),
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else {
					entity = super.getEntity();
				}
			}
		} else {
			entity = super.getEntity();
		}
		return entity;
	}

	/**
	 * 将参数转换成JSON 字符串
	 * 
	 * @return
	 */
	protected JSONObject getParamsJson() {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : urlParams
					.entrySet()) {

				obj.put(entry.getKey(), entry.getValue());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * 将参数转换成VALUE 形式
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected String getParamsValue() throws UnsupportedEncodingException {

		StringBuilder sb = new StringBuilder();
		// With no recorded keys or exactly one, every value becomes a path segment in map
		// iteration order.
		if (keys == null || keys.size() == 1) {
			for (Map.Entry<String, String> entry : urlParams
					.entrySet()) {

				sb.append("/");
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} else {
			for (int i = 0; i < keys.size(); i++) {
				// Otherwise the first key's value becomes a path segment and later keys form the
				// query: keys id=5 and page=2 give "/5?page=2".
				if (i == 0) {
					sb.append("/");
					sb.append(URLEncoder.encode(urlParams.get(keys.get(i)),
							"UTF-8"));
				} else {
					if (i == 1) {
						sb.append("?");
					}
					sb.append(keys.get(i));
					sb.append("=");
					sb.append(URLEncoder.encode(urlParams.get(keys.get(i)),
							"UTF-8"));
				}

			}
		}

		return sb.toString();
	}

	@Override
	public String getParamString() {
		// The value format falls back to the library string if encoding fails, map puts a question
		// mark in front of it, and json or any other format returns it unchanged.
		if (reqParam == Constant.NetArg.value) {
			try {
				return getParamsValue();
			} catch (UnsupportedEncodingException e) {
			}
		} else if (reqParam == Constant.NetArg.map) {
			return "?" + super.getParamString();
		}
		return super.getParamString();
	}

}
