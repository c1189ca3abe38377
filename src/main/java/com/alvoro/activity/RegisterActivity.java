/*
 * Runs the first registration step: phone number, name and SMS code. onGetCode validates the
 * number, then asks the server whether it can register. Mark 1 requests a code and starts a
 * 60-second countdown that locks the button; mark 2 offers login to the existing user; mark 3
 * reports the number as unauthorised. onRegistNext validates the name and code and has the server
 * check the code. On success it opens RegisterSecondActivity with the name and phone, then
 * finishes. The tasks here are afinal's AsyncTask.
 */
package com.alvoro.activity;

import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.RegisterSecondActivity;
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
	@ViewInject(id = R.id.regist_phone_et)
	EditText		regist_phone_et;
	@ViewInject(id = R.id.btn_get_code, click = "onGetCode")
	Button			btn_get_code;
	@ViewInject(id = R.id.btn_register_next, click = "onRegistNext")
	Button			btn_register_next;
	@ViewInject(id = R.id.edit_checkNumber)
	EditText		edit_checkNumber;
	@ViewInject(id = R.id.reg_realname)
	EditText		reg_realname;

	/**
	 * regist_phone is read in onGetCode and used when requesting the code. phonename is read again
	 * from the field in onRegistNext and used for the check.
	 */
	private String	regist_phone;
	private MyCount	mc;
	private String realname;
	private String checkbum;
	private String phonename;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_register));

	}

	public void onGetCode(View v) {
		Tools.hideSoftInput(this);
		regist_phone = regist_phone_et.getText().toString();
		if (TextUtils.isEmpty(regist_phone)) {
			sendCommMessage("手机号不能为空");
		} else if(!Tools.isPhoneNO(regist_phone)){
			sendCommMessage("请输入正确的手机号码");
		}else {
			new appPhoneCheckTask().execute();
		}
	}

	public String appPhoneCheck() {
		// The phone is inserted without quotes, so it goes out as a JSON number; for 12345 the
		// data part is {"phone":12345}. onGetCode has validated it beforehand.
		String cmd_json = "{\"cmd\":\"appPhoneCheck\",\"data\":" + "{\"phone\":" + regist_phone + "}}";
		try {
			String codeStr = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(cmd_json),
			        new AjaxCallbackImpl<Object>(null, "获取验证码失败") {
				        @Override
				        public void onFailure(Throwable t, int errorNo, String strMsg) {
					        super.onFailure(t, errorNo, strMsg);
					        RegisterActivity.this.sendCommMessage("网络不给力");
				        }
			        });

			JSONObject jst = new JSONObject(codeStr);
			boolean b = jst.getBoolean("success");
			// Returns the decoded data string only on success. A false success or any exception
			// gives null, which onPostExecute ignores.
			if (b == true) {
			
				return Base64Coder.decode( jst.getString("data"));
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 模拟倒计时
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown updates this screen's button, so it ends with the screen.
		if (mc != null) {
			mc.cancel();
		}
	}

	/**
	 * Shows the remaining seconds on the code button every interval, and restores the button when
	 * the time is up.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_code.setEnabled(true);
			btn_get_code.setText("获取验证码");
			btn_get_code.setTextColor(getResources().getColor(R.color.select_bg));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division: 59500 ms remaining shows as 59.
			btn_get_code.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
			btn_get_code.setTextColor(getResources().getColor(R.color.unselect_bg));

		}
	}

	// 检测手机号
	private class appPhoneCheckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return appPhoneCheck();
		}

		@Override
		protected void onPostExecute(String datas) {
			// A null or empty reply does nothing. A reply without "mark" shows a query failure,
			// and a mark other than 1 to 3 shows nothing.
			Integer mark = 0;
			if (datas != null && datas.length() > 0) {
				try {
					JSONObject json_data = new JSONObject(datas);
					
					if (json_data.has("mark")) {
						mark = json_data.getInt("mark");
						if (mark == 1) {
							new getIdentifyCodeTask().execute();
						} else if (mark == 2) {
							String userName = json_data.getString("userName");
							showAlertDilog(userName);
						} else if (mark == 3) {
							sendCommMessage("手机号码未授权,暂不能注册");
						}
					} else {
						sendCommMessage("查询失败");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
	
	// 后台获取验证码
		private class getIdentifyCodeTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... arg0) {
				return AlvoRoTools.getIdentifyCode(regist_phone);
			}

			@Override
			protected void onPostExecute(String datas) {

				try {
					JSONObject jst = new JSONObject(datas);
					Boolean b = jst.getBoolean("success");
					if (b) {
						sendCommMessage("验证码已发送");
						btn_get_code.setEnabled(false);
						// The button stays disabled until onFinish, 60 seconds later, re-enables
						// it.
						mc = new MyCount(60 * 1000, 1000);
						mc.start();
					}
					else{
						sendCommMessage("验证码发送失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}
		}

		// 验证验证码
			private class identifyCodeCheckTask extends AsyncTask<String, Integer, String> {

				@Override
				protected String doInBackground(String... arg0) {
					// Checks the code and phone captured by onRegistNext.
					return AlvoRoTools.identifyCodeCheck(phonename,checkbum);
				}

				@Override
				protected void onPostExecute(String datas) {
					try {
						JSONObject jst = new JSONObject(datas);
						Boolean b = jst.getBoolean("success");
						if (b) {
							// Carries the entered name and phone on to the second registration
							// step; this screen then finishes.
							Intent intent = new Intent(getApplicationContext(), RegisterSecondActivity.class);
							intent.putExtra("realname", realname);
							intent.putExtra("phonename", phonename);
							startActivity(intent);
							finish();
						}
						else{
							sendCommMessage("验证码与手机码不匹配");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
				}
			}

	/**
	 * Offers to log in as the user already registered with this number. The cancel handler itself
	 * does nothing.
	 */
	private void showAlertDilog(String userName) {
		MyAlertDialog dialog = new MyAlertDialog(this).builder(true).setMsg("该手机号码已经被" + userName + "用户注册了",
		        40).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.setPositiveButton("直接登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(LoginActivity.class);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public void onRegistNext(View v){
		realname = reg_realname.getText().toString();
		checkbum = edit_checkNumber.getText().toString();
		phonename = regist_phone_et.getText().toString();
		Tools.hideSoftInput(this);
		if (TextUtils.isEmpty(realname)) {
			sendCommMessage("姓名不能为空");
		} else if(TextUtils.isEmpty(checkbum)){
			sendCommMessage("验证码不能为空");
		}else if(checkbum.length() < 6){
			sendCommMessage("请输入正确的验证码");
		} else{
			new identifyCodeCheckTask().execute();
		}
	}
	
	
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void recivedCommand(CommandEvent event) {
		super.recivedCommand(event);
	}

	@Override
	public void custHandleMessage(Message msg) {
		super.custHandleMessage(msg);
	}

}
