package com.alvoro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class ApkInfoTool {
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	/** True only the first time it is asked on this install; the answer is recorded. */
	public static boolean isFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences("apk_info", Context.MODE_PRIVATE);
		boolean first = sp.getBoolean("isFirst", true);
		if (first) {
			sp.edit().putBoolean("isFirst", false).commit();
		}
		return first;
	}
}
