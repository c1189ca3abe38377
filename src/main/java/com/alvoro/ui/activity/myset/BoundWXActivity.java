/*
 * Links a WeChat account to the logged-in seller in three steps. Tapping the bind text sets the
 * static isbound flag, sends a broadcast and asks the WeChat SDK for an authorization with the
 * snsapi_userinfo scope. When the activity resumes with isbound set, a worker thread exchanges the
 * static WX_CODE for an access token and openid, fetches the profile JSON into wxUserInfo and
 * shows the nickname. The confirm button then checks the login password and posts the salerBandWX
 * command with that profile. On success it stores the openid and nickname on the login user and
 * returns the nickname with result code 1.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundWXActivity extends BaseAcvtivity {

	@ViewInject(click = "bound_wx_ok", id = R.id.bound_wx_ok)
	Button bound_wx_ok;
	@ViewInject(click = "bound_wx", id = R.id.click_bound)
	TextView click_bound;
	@ViewInject(id = R.id.login_password)
	EditText login_password;
	/**
	 * Static, and read by boundWXUserInfo when it builds the token URL; it is never assigned in
	 * this class, so it must hold the authorization code before onResume starts the worker.
	 */
	public static String WX_CODE = "";

	/**
	 * Static, so the SDK handle created in onCreate can be reached from other classes; bound_wx
	 * uses it to send the auth request.
	 */
	public static IWXAPI wxApi; // 声明IWXAPI类对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_bound_wx));

		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WX_APP_ID_PLACEHOLDER", true);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER"); // 注册AppID

		// 处理网络请求的线程策略
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		// Thread violations such as network access on this thread are only logged, while leaked
		// SQLite objects end the process through penaltyDeath.
		StrictMode.setThreadPolicy(policy);

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

	}

	/**
	 * Set by bound_wx and cleared at the end of boundWXUserInfo, so only the first resume after an
	 * auth request fetches the profile.
	 */
	public static boolean isbound = false;

	public void bound_wx(final View v) {
		isbound = true;
		Intent intent=new Intent();
		// Broadcast with action messagexx and extra message=xnm, sent before the auth request.
		intent.setAction("messagexx");
		intent.putExtra("message", "xnm");
		sendBroadcast(intent);

		// 微信授权登录
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		wxApi.sendReq(req);
	}

	public void bound_wx_ok(final View v) {

		final String login_password_text = login_password.getText().toString();
		// Checks run in order: empty password, mismatch with the stored login password, then
		// missing profile; each failure shows a message and stops.
		if (login_password_text.isEmpty()) {
			sendCommMessage("登录密码不能为空");
		} else if (!login_password_text.equals(getLoginUser().getPassword())) {
			sendCommMessage("登录密码错误");
		} else {

			// wxUserInfo stays empty until boundWXUserInfo has fetched a profile, so binding
			// before authorizing is refused here.
			if (wxUserInfo == null || wxUserInfo.length() == 0) {
				sendCommMessage("请先授权");
			} else {
				try {
					final JSONObject userObj = new JSONObject(wxUserInfo);
					final JSONObject wx_data = new JSONObject();
					wx_data.put("id", getLoginUser().getUserid());
					wx_data.put("appid", "WX_APP_ID_PLACEHOLDER");
					wx_data.put("myAccount", getLoginUser().getMyAccount());
					wx_data.put("weixin", userObj);
					final JSONObject wx_map = new JSONObject();
					wx_map.put("cmd", "salerBandWX");
					wx_map.put("data", wx_data);
					System.out.println("请求：" + wx_map.toString());
					// The call returns the response body as a string that is parsed right away;
					// the callback only adds a network-failure message. A body that cannot be
					// parsed throws into the catch below, which only prints the trace.
					String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder
							.encodedSafe(wx_map.toString()),
							new AjaxCallbackImpl<Object>(null, "绑定微信账号失败") {
								public void onFailure(java.lang.Throwable t,
										int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									sendCommMessage("网络不给力");
								}
							});
					System.out.println("BandWX--->>" + result);
					final JSONObject wx_result = new JSONObject(result);
					final boolean success = wx_result.getBoolean("success");
					if (success) {

						// Missing openid or nickname keys become empty strings instead of failing
						// the whole bind.
						String openid = "";
						if (userObj.has("openid")) {
							openid = userObj.getString("openid");
						}
						String nickname = "";
						if (userObj.has("nickname")) {
							nickname = userObj.getString("nickname");
						}

						getLoginUser().setOpenid(openid);
						getLoginUser().setNickname(nickname);
						sendCommMessage("微信钱包绑定成功");

						Intent intent = new Intent(getApplicationContext(),
								MyAccountActivity.class);
						intent.putExtra("nickname", nickname);
						// Result code 1 with the nickname extra is what
						// ChooseWithDrawAccountActivity reads under request code 1 to refresh its
						// WeChat label.
						setResult(1, intent);
						finish();

					} else {
						sendCommMessage("微信钱包绑定失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Volatile because it is written on the worker thread started in onResume and read on the UI
	 * thread in bound_wx_ok.
	 */
	private volatile String wxUserInfo = "";

	public void boundWXUserInfo() {

		final String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid="
				+ "WX_APP_ID_PLACEHOLDER"
				+ "&"
				+ "secret="
				+ "WX_APP_SECRET_PLACEHOLDER"
				+ "&"
				+ "code="
				+ WX_CODE + "&" + "grant_type=authorization_code";
		System.out.println("WX_CODE----->" + WX_CODE);
		// First request: the code exchange returns JSON with access_token and openid. A null body
		// skips the whole profile fetch, but isbound is still cleared below.
		final String tokenResult = HttpRequest.httpsGet(accessTokenUrl);
		if (tokenResult != null) {
			final com.alibaba.fastjson.JSONObject tokenObj = com.alibaba.fastjson.JSON
					.parseObject(tokenResult);
			final String accessToken = tokenObj.getString("access_token");
			final String openId = tokenObj.getString("openid");

			System.out.println("openid---->" + openId);

			final String userUrl = "https://api.weixin.qq.com/sns/userinfo?"
					+ "access_token=" + accessToken + "&" + "openid=" + openId;
			// Second request: the raw profile JSON is kept unchanged and is later embedded under
			// the weixin key of the bind request.
			wxUserInfo = HttpRequest.httpsGet(userUrl);

			System.out.println(wxUserInfo);

			try {
				final JSONObject userObj = new JSONObject(wxUserInfo);
				final String now_nickname = userObj.getString("nickname");
				// Views may only be touched on the UI thread, so the nickname label update is
				// posted there from the worker.
				runOnUiThread(new Runnable() {
					public void run() {
						click_bound.setText(now_nickname);
					}
				});
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}
		isbound = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isbound) {
			// The two sign-in requests block, so they run off the main thread.
			new Thread() {
				public void run() {
					boundWXUserInfo();
				}
			}.start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	

}
