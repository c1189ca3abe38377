/*
 * Receives connectivity-change broadcasts and logs the connection details from NetUtils to
 * standard output. It stores whether the network is connected in a static field, which
 * getnetworkstatus returns.
 */
package com.alvoro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetReceiver extends BroadcastReceiver {

	/**
	 * Static, so the last reported state is shared across receiver instances; it is null until the
	 * first connectivity broadcast arrives.
	 */
	static Boolean networkStatus;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction(); 
		
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {  
            boolean connected = NetUtils.isNetworkConnected(context);
            
            System.out.println("网络状态：" + connected);
            System.out.println("wifi状态：" +NetUtils.isWifiConnected(context));
            System.out.println("移动网络状态：" +NetUtils.isMobileConnected(context));
            System.out.println("网络连接类型：" + NetUtils.getConnectedType(context));
            
            networkStatus = connected;
		}  
	}
	
	public Boolean getnetworkstatus(){
		return networkStatus;
	}
	
}
