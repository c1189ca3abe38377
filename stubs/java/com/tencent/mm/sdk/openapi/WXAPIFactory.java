// Stand-in for the WeChat sharing/sign-in service (old SDK package), which is not served: WeChat counts as installed, shares are kept, sign-in is answered through <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
	private static final String CODE = "_wxapi_sendauth_resp_code";
	private static final String STATE = "_wxapi_sendauth_resp_state";
	private static volatile BaseReq lastRequest;

	/** The last request sent to the stand-in, for runs and tests. */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001; // the level that can share to Moments
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				if (req instanceof SendAuth.Req) {
					String pkg = context.getPackageName();
					context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""))
							.putExtra(STATE, ((SendAuth.Req) req).state));
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				String code = intent == null ? null : intent.getStringExtra(CODE);
				if (code == null)
					return false;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = code;
				resp.state = intent.getStringExtra(STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
