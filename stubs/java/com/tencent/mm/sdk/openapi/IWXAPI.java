// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk), which is not served: written from this app's calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Turns the answer WeChat sent to the app's wxapi.WXEntryActivity into a call on handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
