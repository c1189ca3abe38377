/*
 * Plain holder for one request's settings: method, parameter format, request and response
 * encryption, and response bean class, defaulting to post, map, normal and String.
 */
package com.app.lib.annotation;

import com.app.lib.core.Constant;

public class Net {
	/**
	 * 请求方式
	 */
	public Constant.NetArg req = Constant.NetArg.post;
	/**
	 * 请求参数格式
	 */

	public Constant.NetArg reqParam = Constant.NetArg.map;
	/**
	 * 请求加密
	 */

	public Constant.NetArg reqEncrypt = Constant.NetArg.normal;
	/**
	 * 请求结果加密
	 */

	public Constant.NetArg repEncrypt = Constant.NetArg.normal;
	/**
	 * 对应请求的Bean
	 */

	public Class<? extends Object> repModel = String.class;

}
