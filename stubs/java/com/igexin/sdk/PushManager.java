// Stand-in for the Getui push SDK, which is not served: written from this app's calls; it only records whether push is on.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private volatile boolean on;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		on = true;
	}

	public void stopService(Context context) {
		on = false;
	}

	public boolean isPushTurnedOn(Context context) {
		return on;
	}
}
