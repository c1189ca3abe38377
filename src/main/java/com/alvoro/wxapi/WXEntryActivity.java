package com.alvoro.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alvoro.R;
import com.alvoro.core.Share;
import com.alvoro.ui.activity.myset.BoundWXActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer comes here. A granted sign-in leaves its code in BoundWXActivity.WX_CODE, which
 * that screen exchanges for the user's WeChat details when it resumes; a refused one cancels that.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		IWXAPI api = BoundWXActivity.wxApi;
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, Share.APP_ID, true);
		}
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			if (resp.errCode == 0) {
				BoundWXActivity.WX_CODE = ((SendAuth.Resp) resp).code;
			} else {
				BoundWXActivity.isbound = false;
			}
		}
		finish();
	}
}
