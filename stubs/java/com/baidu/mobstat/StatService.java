// Stand-in for the Baidu statistics SDK, which is not served: written from this app's calls; it counts nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
