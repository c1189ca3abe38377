/*
 * Shared constants: exit codes, command ids for page events, the design screen size, and the
 * NetArg options used by the request settings.
 */
package com.app.lib.core;

public class Constant {
	/***********************系统参数*******************************/
	/**
	 * 正常退出
	 */
	public static final int EXIT_NOMORL = 0;
	/**
	 * 非正常退出
	 */
	public static final int EXIT_EXCEPTION = 1;


	/***********************广播命令*******************************/

	public static final int BROACAST_NET_CHANGE = 20001;
	public static final int BROACAST_CMD_SUCCESS = 20002;
	public static final int BROACAST_CMD_Fail = 20003;
	public static final int BROACAST_ERROR_SHOW = 20004;
	public static final int HEANDLE_CODE_RETURN_MAIN = 20005;
	public static final int BROACAST_CMD_CLOSEDIALOG = 20006;
	public static final int BROACAST_CMD_OPENDIALLOG = 20007;

	/**
	 * 设计尺寸的宽度
	 */
	public static int DEFAULT_BASE_WIDTH = 720;
	/**
	 * 设计尺寸的高度
	 */
	public static int DEFAULT_BASE_HEIGHT = 1280;

	/* ********************** 请求配置相关 ************************ */
	public enum NetArg {
		/**
		 * One enum holds three groups: methods post to put, parameter formats map, value and json,
		 * and encryption normal to aes.
		 */
		post, get, delete, put, map, value, json, normal, md5, des, aes
	}

}
