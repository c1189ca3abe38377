/*
 * Runs the first registration step: phone check, SMS code request with a 60-second resend
 * countdown, and code verification before moving on to RegisterSecondActivity. onGetCode validates
 * the phone, then appPhoneCheckTask queries the server. Its mark value chooses between requesting
 * a code (1), offering login for an existing account (2) or refusing (3). A sent code disables the
 * button and starts MyCount, which relabels it each second and re-enables it after a minute;
 * onDestroy cancels the countdown. onRegistNext checks the name and code locally, then
 * identifyCodeCheckTask verifies them and passes the name and phone on in an Intent. The tasks use
 * the afinal AsyncTask.
 */
package com.alvoro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.core.CommandEvent;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.app.lib.widget.MyAlertDialog;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseAcvtivity {
	
	/**
	 * Null until a code is sent successfully, and replaced by a new countdown each time one is.
	 */
	private MyCount mc;
	@ViewInject(id = R.id.regist_phone_et)
	EditText regist_phone_et;
	
	@ViewInject(id = R.id.edit_checkNumber)
	EditText edit_checkNumber;
	
	@ViewInject(click = "onGetCode",id = R.id.btn_get_code)
	Button btn_get_code;
	
	@ViewInject(click = "onRegistNext",id = R.id.btn_register_next)
	Button btn_register_next;
	
	@ViewInject(id = R.id.reg_realname)
	EditText reg_realname;
	
	private String regist_phone;
	private String realname;
	private String checkbum;
	/**
	 * Read from the phone box again in onRegistNext, independently of regist_phone set in
	 * onGetCode.
	 */
	private String phonename;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_register));
	}
	
	public void onGetCode(View v){
		
		// The keyboard is hidden first so the validation messages below are not covered.
		Tools.hideSoftInput(this);
		regist_phone=regist_phone_et.getText().toString();
		
		if(TextUtils.isEmpty(regist_phone)){
			sendCommMessage("手机号不能为空");
			return;
		}
		else if(!Tools.isPhoneNO(regist_phone)) {
			sendCommMessage("请输入正确的手机号码");
			return;
		}
		
		new appPhoneCheckTask().execute();

	}
	
	/**
	 * Runs on the worker thread and posts an appPhoneCheck command to URL rather than URLlogin. It
	 * returns the Base64-decoded data only when success is true. Otherwise, or on any exception,
	 * it returns null, which onPostExecute ignores without a message.
	 */
	public String appPhoneCheck(){		
		String cmd_json="{\"cmd\":\"appPhoneCheck\",\"data\":{\"phone\":"+regist_phone+"}}";
		String codeStr = null;
		try {
			codeStr = HttpRequest.sendPost(GlobalVariable.URL,Base64Coder.encodedSafe(cmd_json),new AjaxCallbackImpl<Object>(null, "获取验证码失败") {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
				}
			});
			
			JSONObject jst = new JSONObject(codeStr);
			Boolean b = jst.getBoolean("success");
			
			if(b) {
				return Base64Coder.decode(jst.getString("data"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private class getIdentifyCodeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return AlvoRoTools.getIdentifyCode(regist_phone);
		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				// On success the button stays disabled until MyCount finishes; a failure leaves it
				// enabled for an immediate retry.
				if(b){
					sendCommMessage("验证码已发送");
					btn_get_code.setEnabled(false);
					// 60000 ms in total with a 1000 ms tick gives about one onTick per second for
					// a minute.
					mc = new MyCount(60 * 1000, 1000);
					mc.start();
				}else{
					sendCommMessage("验证码发送失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		
		}
	}
	
	
	private class appPhoneCheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return appPhoneCheck();
		}

		@Override
		protected void onPostExecute(String datas) {
			
			// Stays 0 unless the reply has mark; values other than 1, 2 and 3 fall through with no
			// action.
			Integer mark = 0;
			try {
				if(datas==null ) {
					return;
				}
				
				// An empty decoded string is also ignored silently.
				if(datas.length() > 0) {
					JSONObject json_data = new JSONObject(datas);
					if(json_data.has("mark")) {
						mark = json_data.getInt("mark");
						if(mark==1) {
							new getIdentifyCodeTask().execute();
							
						} else if(mark==2) {
							// A mark of 2 reply also carries userName, which the dialog shows.
							String userName = json_data.getString("userName");
							showAlertDilog(userName);
							
						} else if(mark==3) {
							sendCommMessage("手机号码未授权,暂不能注册");
						}
						
					} else {
						sendCommMessage("查询失败");
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}		
		
		}
	}
	
	
	public void onRegistNext(View v){
		
		realname=reg_realname.getText().toString();
		checkbum=edit_checkNumber.getText().toString();
		phonename=regist_phone_et.getText().toString();
		Tools.hideSoftInput(this);
		
		// The checks run in order, and only the first failure is reported. The code must be at
		// least 6 characters, and longer input passes locally.
		if(TextUtils.isEmpty(realname)){
			sendCommMessage("姓名不能为空");
			return;
		}
		else if(TextUtils.isEmpty(checkbum)){
			sendCommMessage("验证码不能为空");
			return;
		}
		else if(checkbum.length()<6){
			sendCommMessage("请输入正确的验证码");
			return;
		}
		
		new identifyCodeCheckTask().execute();				
	}
	
	

	private void showAlertDilog(String userName) {
		MyAlertDialog dialog = new MyAlertDialog(RegisterActivity.this).builder(true).setMsg("该手机号码已经被"+userName+"用户注册了", 40).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		dialog.setPositiveButton("直接登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens LoginActivity without finishing this screen.
				startActivity(LoginActivity.class);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private class identifyCodeCheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Uses the phone and code captured in onRegistNext.
			return AlvoRoTools.identifyCodeCheck(phonename,checkbum);
		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if(b){
					Intent intent=new Intent(getApplicationContext(), RegisterSecondActivity.class);
					intent.putExtra("realname", realname);
					intent.putExtra("phonename", phonename);
					startActivity(intent);
					
					// Finishing means Back from the second step does not return to this screen.
					finish();
				}else{
					sendCommMessage("验证码与手机码不匹配");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		
		}
	}
	
	
	
	/* 定义一个倒计时的内部类 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown updates this screen's button, so it ends with the screen.
		if (mc != null) {
			mc.cancel();
		}
	}

	/**
	 * Countdown that ties the get-code button's label and colour to the remaining time.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			// Restores the label and the select_bg colour so a new code can be requested.
			btn_get_code.setEnabled(true);
			btn_get_code.setText("获取验证码");
			btn_get_code.setTextColor(getResources().getColor(R.color.select_bg));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Whole seconds remain in brackets; for example, 45300 ms left shows (45).
			btn_get_code.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
			btn_get_code.setTextColor(getResources().getColor(R.color.unselect_bg));
		}
	}
	
	@Override
	public void recivedCommand(CommandEvent event) {
		super.recivedCommand(event);
		
	}
	
	@Override
	public void custHandleMessage(Message msg) {
		super.custHandleMessage(msg);
		
	}
	
	

	
}
