/*
 * Final reset step: it takes the user name from the previous step, checks a new password and sends
 * it through AlvoRoTools.updatePwd on a background task. On success it logs in with the new
 * credentials, using the same "salerLogin" request and User-building steps as registration. A
 * successful login stores the User on the application object and opens MainActivity.
 */
package com.alvoro.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置
 */
public class ResetPswdThirdActivity extends BaseAcvtivity{
	@ViewInject(id = R.id.reset_username)
	EditText reset_username;
	@ViewInject(id = R.id.reset_password)
	EditText reset_password;
	@ViewInject(id = R.id.reset_password_ok, click = "Reset_password_ok")
	Button reset_password_ok;
	/**
	 * Set in Reset_password_ok and then used as both the update payload and the login credential.
	 */
	private String password;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(
				ResetPswdThirdActivity.this, R.layout.activity_reset_pass_word));
		Intent intent=getIntent();
		userName = intent.getStringExtra("userName");
		reset_username.setText(userName);
	}
	/**
	 * Rejects an empty password first, then anything AlvoRoTools.checkPassword refuses; only then
	 * does the update start.
	 */
	public void Reset_password_ok(View v) {
		password = reset_password.getText().toString();
		if (TextUtils.isEmpty(password)) {
			sendCommMessage("密码不能为空");
		} else if (!AlvoRoTools.checkPassword(password)) {
			sendCommMessage("密码不符合规范");
		} else{
			new updatePwdTask().execute();
		}
	}
	/**
	 * 点击确定之后执行的登录方法
	 */
	public void onLogin() {
		// Called from updatePwdTask after a successful reset; the dialog shown here is closed at
		// the end of LoginTask.onPostExecute.
		Tools.hideSoftInput(this);
		Dilog.showDilog(ResetPswdThirdActivity.this);
		new LoginTask().execute();
	}

	/**
	 *根据用户名登录
	 * @return
	 */
	public String login() {
		// Builds {"cmd":"salerLogin","data":{userName, password, phoneId, phoneType 1, clientId}},
		// Base64-encodes it and posts it synchronously to URLlogin; returns null if building or
		// posting throws.
		String result = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("userName", userName);
			data_json.put("password", password);
			data_json.put("phoneId", GlobalVariable.phoneDeviceId);
			data_json.put("phoneType", 1);
			data_json.put("clientId", getStringPF("ClientID"));
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "salerLogin");
			result_json.put("data", data_json);
			result = HttpRequest
					.sendPost(
							GlobalVariable.URLlogin,
							Base64Coder.encodedSafe(result_json.toString()),
							new AjaxCallbackImpl<Object>(null, "注册失败") {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									sendCommMessage("网络不给力");
								}
							});
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 登录
	 */
	private class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			
			return login();
		}

		protected void onPostExecute(String datas) {
			try {
				// A null or non-JSON reply throws and goes to the catch, which skips the message
				// and only closes the dialog.
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					// The "data" field holds Base64-encoded JSON; missing keys leave the matching
					// User values as empty strings.
					JSONObject datajson=new JSONObject(Base64Coder.decode(jst.getString("data")));
					String userid="";
					if (datajson.has("id")) {
						userid=datajson.getString("id");
					}
					String myAccount="";
					if (datajson.has("myAccount")) {
						myAccount=datajson.getString("myAccount");
					}
					String phone = "";
					if (datajson.has("phone")) {
						phone=datajson.getString("phone");
					}
					String headImg = "";
					if (datajson.has("headImg")) {
						headImg=datajson.getString("headImg");
					}
					String s="";
					if (datajson.has("name")) {
						s=datajson.getString("name");
					}
					User user = new User();
					user.setUserid(userid);
					user.setMyAccount(myAccount);
					// User name and password come from this screen's values, not from the reply.
					user.setUserName(userName);
					user.setName(s);
					user.setPassword(password);
					user.setPhone(phone);
					user.setHeadImg(headImg);
					getApp().setUser(user);
					
					startActivity(MainActivity.class);
					finish();
				}
				// The server's "message" is shown whether or not login succeeded.
				sendCommMessage(jst.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Dilog.closeDilog(true, false);
		}
	}

	/**
	 * 更新修改的密码
	 */
	private class updatePwdTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return AlvoRoTools.updatePwd(userName, password);
		}

		protected void onPostExecute(String datas) {

			try {
				// A reply without a boolean "success" throws JSONException, which is only logged,
				// so no message appears and login is not started.
				Boolean b = new JSONObject(datas).getBoolean("success");
				if (b) {
					sendCommMessage("密码重置成功");
					onLogin();
				} else {
					sendCommMessage("密码重置失败");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
