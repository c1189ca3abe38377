/*
 * Runs the login screen: it checks the entered name and password locally, then posts a
 * Base64-encoded salerLogin command from a background AsyncTask and handles the reply on the UI
 * thread. onLogin stores the inputs in the username and password fields. The worker-thread login()
 * and onPostExecute both read them, so they must be set before LoginTask is executed. On success,
 * the decoded reply becomes a User on the application, per-user preferences are written,
 * MainActivity opens, and the push service and AutoLoginServer start. The progress dialog opened
 * in onLogin is closed after onPostExecute's try block, so a failed parse still closes it.
 */
package com.alvoro.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.igexin.sdk.PushManager;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseAcvtivity {
	
	@ViewInject(id = R.id.edit_login_name)
	EditText edit_login_name;
	@ViewInject(id = R.id.edit_login_password)
	EditText edit_login_password;

	@ViewInject(click = "onRegist", id = R.id.want_register)
	TextView want_register;
	@ViewInject(click = "onFindPwd", id = R.id.forget_pswd)
	TextView forget_pswd;
	
	@ViewInject(click = "onLogin", id = R.id.registerbtn)
	Button registerbtn;
	
	/**
	 * Snapshot of the inputs taken in onLogin; the request and the User built later both use these
	 * values, not the live text boxes.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_login));
		edit_login_password.setText("");
	}	
	
	public void onRegist(View v){
		startActivity(RegisterActivity.class);
	}
	
	public void onFindPwd(View v){
		startActivity(ResetPswdActivity.class);
	}
	
	public void onLogin(View v){
		username=edit_login_name.getText().toString();
		password=edit_login_password.getText().toString();
		
		// The name is only checked for emptiness, while the password rule is delegated to
		// AlvoRoTools.checkPassword. Either failure shows a message and returns before any dialog
		// or task starts.
		if(TextUtils.isEmpty(username)){
			sendCommMessage("用户名不能为空");
			return;
		}
		else if(!AlvoRoTools.checkPassword(password)) {
			sendCommMessage("密码不合符规范");
			return;
		}
		
		// Shown before the task starts so it covers the whole request; onPostExecute closes it.
		Dilog.showDilog(this);
		new LoginTask().execute();
	}
	
	/**
	 * Runs on the LoginTask worker thread and builds {cmd: salerLogin, data: {...}}. The JSON text
	 * is Base64-encoded and posted to URLlogin, and the raw reply text is returned. Any exception
	 * is printed and null comes back, which makes the parse in onPostExecute throw into its catch
	 * block.
	 */
	public String login(){
		String s = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("userName", username);
			data_json.put("password", password);
			data_json.put("phoneId", GlobalVariable.phoneDeviceId);
			data_json.put("phoneType", 1);
			data_json.put("clientId", getStringPF("ClientID"));

			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "salerLogin");
			result_json.put("data", data_json);
			// The callback only adds a network message on failure; the reply string itself is the
			// return value of sendPost.
			s=HttpRequest.sendPost(GlobalVariable.URLlogin,Base64Coder.encodedSafe(result_json.toString()),new AjaxCallbackImpl<Object>(null, "注册失败") {
				

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
			    	sendCommMessage("网络不给力");
				}
				
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	private class LoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return login();
		}

		@SuppressLint("ServiceCast")
		@Override
		protected void onPostExecute(String datas) {
				try {
					// The reply carries success and message at the top level. When success is
					// true, its data field is itself Base64 text that needs a second JSON parse.
					JSONObject jst = new JSONObject(datas);
					Boolean b = jst.getBoolean("success");
					
					if(b==true){
						JSONObject datajson=new JSONObject(Base64Coder.decode(jst.getString("data")));
						String userid,myAccount,phone,headImg,name;
						// Each optional key falls back to an empty string. For example, a reply
						// without headImg stores an empty head image for that user instead of
						// throwing.
						if(datajson.has("id"))
							userid=datajson.getString("id");
						else
							userid="";
						if(datajson.has("myAccount"))
							myAccount=datajson.getString("myAccount");
						else
							myAccount="";
						if(datajson.has("phone"))
							phone=datajson.getString("phone");
						else
							phone="";
						if(datajson.has("headImg"))
							headImg=datajson.getString("headImg");
						else
							headImg="";
						if(datajson.has("name"))
							name=datajson.getString("name");
						else
							name="";
						
						User user=new User();
						user.setUserid(userid);
						user.setMyAccount(myAccount);
						// The user name and password come from the fields captured in onLogin, not
						// from the reply.
						user.setUserName(username);
						user.setName(name);
						user.setPassword(password);
						user.setPhone(phone);
						getApp().setUser(user);
						
						// Preference keys are prefixed with the user id, so id 42 writes 42headimg
						// and, below, 42dateTime.
						baseactivity.setStringPF(userid +"headimg", headImg);
						
						String user_datetime=baseactivity.getStringPF(userid +"dateTime");
						// Only the first login for a given id records the time; later logins keep
						// the stored value.
						if(user_datetime==null || user_datetime.length()<=0){
							baseactivity.setStringPF(userid +"dateTime", AlvoRoTools.getdata_time());
						}
						Intent intent = new Intent();
						intent.putExtra("userid", getLoginUser().getUserid());
						startActivity(MainActivity.class);
						// Clears the password box so it is empty when this screen is shown again.
						edit_login_password.setText("");
						
						// Push registration and AutoLoginServer start only after a successful
						// login.
						PushManager.getInstance().initialize(getApplicationContext());
						Intent i=new Intent(getApplicationContext(),AutoLoginServer.class);
						getApplicationContext().startService(i);
					}
					
					// The server message is shown for both success and failure; if the key is
					// missing, getString throws and the catch skips it.
					sendCommMessage(jst.getString("message"));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			Dilog.closeDilog(true, false);
		}
	}
	
	@Override
	public void onBackPressed() {		
		// Back exits the application through the app object instead of returning to a previous
		// screen.
		getApp().exit();
		getApp().getActivityStack().removeCommandAllListener(true);		
	}
}
