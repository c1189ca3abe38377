/*
 * Starts the AutoLoginServer service each time this receiver gets a broadcast.
 */
package com.alvoro.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟的Broadcast，在这里启动服务
 */
public class AlarmReceiver extends BroadcastReceiver {	
	
	@Override
	public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(context, AutoLoginServer.class);
			context.startService(i);
	}

}
