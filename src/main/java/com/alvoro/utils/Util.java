package com.alvoro.utils;

public class Util {
	/** Courier codes in CarrierCompany order, as the logistics page's type parameter takes them. */
	private static final String[] CODES = { "shunfeng", "ems", "shentong", "yuantong", "zhongtong", "yunda",
			"zhaijisong", "tiantian", "debangwuliu", "huitongkuaidi", "xinbangwuliu", "youshuwuliu", "tiandihuayu",
			"zhongtiekuaiyun", "shenghuiwuliu", "quanfengkuaidi", "quanyikuaidi", "suer", "wanxiangwuliu",
			"youzhengguonei", "fedex", "tnt", "ups", "dhl", "qita" };

	/** The carrier code of a company name as ExpressListActivity lists it. */
	public static String getcarrierNumber_toCompany(String company) {
		return CODES[CarrierCompany.getcarrierNumber(company).ordinal()];
	}
}
