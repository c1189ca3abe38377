/*
 * Reports network state by asking the library Tools for connectivity and the active network. The
 * Wi-Fi and mobile checks each compare the active network's type and then also require a
 * connection.
 */
package com.alvoro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.lib.utils.Tools;

public class NetUtils {
	public static boolean isNetworkConnected(Context context) {
		return Tools.isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_WIFI && isNetworkConnected(context);
	}

	public static boolean isMobileConnected(Context context) {
		return getConnectedType(context) == ConnectivityManager.TYPE_MOBILE && isNetworkConnected(context);
	}

	/** A ConnectivityManager.TYPE_* value, or -1 with no active network. */
	public static int getConnectedType(Context context) {
		NetworkInfo info = Tools.getActiveNetwork(context);
		// -1 matches no ConnectivityManager type, so both typed checks fail when there is no
		// active network.
		return info == null ? -1 : info.getType();
	}
}
