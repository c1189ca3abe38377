package com.alvoro.core;

import okhttp3.MediaType;

/**
 * Server addresses and app-wide values. Every address hangs off SERVER, which the system property
 * alvoro.server can point elsewhere.
 */
public class GlobalVariable {
	public static String SERVER = System.getProperty("alvoro.server", "http://127.0.0.1:8686");
	public static String URL = SERVER + "/app/api";
	public static String URLlogin = SERVER + "/app/login";
	public static String pictureURL = SERVER + "/app/upload";
	public static String KNOW_Alvoro = SERVER + "/page/about.html";
	public static String Question = SERVER + "/page/question.html";
	public static String wuliu = SERVER + "/page/wuliu.html";
	public static String agreement = SERVER + "/page/agreement.html";
	/** WeChat sign-in service; HttpRequest.httpsGet sends https://api.weixin.qq.com requests here. */
	public static String WX_API = System.getProperty("alvoro.wechat", "https://api.weixin.qq.com");
	/** Set by BaseApplication at start. */
	public static String phoneDeviceId;
	public static int news_count;
	public static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
