/*
 * Second registration step: it takes the phone and real name passed in, checks the user name,
 * password and agreement checkbox, then posts a Base64-encoded "salerRegist" command on a
 * background task. When the server reports success, the register task chains straight into a login
 * task, which posts "salerLogin" with the same credentials. A successful login builds a User from
 * the decoded reply, stores it on the application object and opens MainActivity. The progress
 * dialog opened in onRegister stays up across both tasks and is closed by whichever task ends the
 * chain.
 */
package com.alvoro.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.alvoro.ui.activity.myset.WebActivity;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondActivity extends BaseAcvtivity {
	
	@ViewInject(id = R.id.set_username)
	EditText set_username;
	@ViewInject(id = R.id.set_password)
	EditText set_password;
	@ViewInject(id = R.id.agree_talk)
	CheckBox agree_talk;//协议
	@ViewInject(id =R.id.mb_agreement,click = "Mb_agreement")
	TextView mb_agreement;
	//注册
	@ViewInject(id = R.id.registerbtn, click = "onRegister")
	Button registerbtn;
	private String re_username;
	private String re_password;
	/**
	 * Both come from the launching intent's "phonename" and "realname" extras and are sent with
	 * the registration request; phone also prefills the user name field.
	 */
	String phone,realname;
	/**
	 * Starts true, so registration is allowed until the user unchecks the agreement box; the
	 * checkbox listener keeps it in step with the box.
	 */
	private boolean argee_flag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(
				RegisterSecondActivity.this, R.layout.activity_register_next));
		Intent intent=getIntent();
		phone=intent.getStringExtra("phonename");
		realname=intent.getStringExtra("realname");
		set_username.setText(phone);
		agree_talk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				argee_flag = arg1;
				//勾选状态
				if (arg1) {
					// Setting the box to the state it already reports leaves it unchanged, and
					// CompoundButton fires no further change callback for that, so the listener
					// does not loop.
					agree_talk.setChecked(true);

				} else {
					
					agree_talk.setChecked(false);
				}
			}
		});
	}
	/**
	 * Bound through the ViewInject click on mb_agreement; WebActivity receives flag "agreement" to
	 * choose what to show.
	 */
	public void Mb_agreement(View v) {
		Intent in = new Intent(getApplicationContext(),
				WebActivity.class);
		in.putExtra("flag", "agreement");
		startActivity(in);
	}
	/**
	 * Checks run in order (empty user name, empty password, AlvoRoTools.checkPassword, agreement
	 * flag), and only the first failure is reported; the dialog is shown before the task starts so
	 * it covers both network calls.
	 */
	public void onRegister(View v) {
		Tools.hideSoftInput(this);
		// Copied into fields because both background requests read re_username and re_password
		// later, off the UI thread.
		re_username = set_username.getText().toString();
		re_password = set_password.getText().toString();

		if (TextUtils.isEmpty(re_username)) {
			sendCommMessage("用户名不能为空");
		} else if (TextUtils.isEmpty(re_password)) {
			sendCommMessage("密码不能为空");
		} else if(!AlvoRoTools.checkPassword(re_password)){
			sendCommMessage("密码不符合规定");
		}
		else {
			if (!argee_flag) {
				sendCommMessage("注册之前请先同意协议");
			} else {
				Dilog.showDilog(RegisterSecondActivity.this);
				new salerRegistTask().execute();
			}

		}

	}

	//注册
	public String salerRegist(){
		// Builds {"cmd":"salerRegist","data":{userName, phone, password, name}}, Base64-encodes
		// the JSON text and posts it synchronously, so it must run off the UI thread; returns the
		// response text, or null if building or posting throws.
		String result = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("userName", re_username);
			data_json.put("phone", phone);
			data_json.put("password", re_password);
			data_json.put("name", realname);
			JSONObject register_json = new JSONObject();
			register_json.put("cmd", "salerRegist");
			register_json.put("data", data_json);
			result = HttpRequest
					.sendPost(
							GlobalVariable.URL,
							Base64Coder.encodedSafe(register_json.toString()),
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
	 *根据用户名登录
	 * 
	 * @return
	 */
	public String login() {
		// Same envelope as salerRegist but with cmd "salerLogin", the device id from
		// GlobalVariable, phoneType 1 and the stored "ClientID" preference, sent to URLlogin
		// instead of URL.
		String result = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("userName", re_username);
			data_json.put("password", re_password);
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
									// Dialog operations belong on the UI thread, so closing the
									// dialog from this callback is posted through runOnUiThread.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Dilog.closeDilog(true, false);
										}
									});
								}
							});
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}
	private class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			
			return login();
		}

		protected void onPostExecute(String datas) {
			try {
				// A null or non-JSON reply throws here and falls to the catch, which skips the
				// message and only closes the dialog.
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					// The "data" field is itself Base64-encoded JSON; each optional key below
					// defaults to an empty string when absent.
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
					// User name and password come from the form values, not from the reply.
					user.setUserName(re_username);
					user.setName(s);
					user.setPassword(re_password);
					user.setPhone(phone);
					user.setHeadImg(headImg);
					getApp().setUser(user);
					
					startActivity(MainActivity.class);
					finish();
				}
				// The server's "message" is shown on both outcomes; on success it appears after
				// MainActivity has been started.
				sendCommMessage(jst.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Dilog.closeDilog(true, false);
		}
	}
	private class salerRegistTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return salerRegist();
		}

		protected void onPostExecute(String datas) {
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					// Returning here skips the closeDilog below, so the dialog stays up until
					// LoginTask closes it.
					new LoginTask().execute();
					return;
				}
				sendCommMessage(jst.getString("message"));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			Dilog.closeDilog(true, false);
		}
	}
}
