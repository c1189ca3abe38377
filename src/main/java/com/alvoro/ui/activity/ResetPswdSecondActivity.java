/*
 * Second reset step: it shows the user name and phone passed from the first step, then requests a
 * verification code for that phone and checks the code the user types, each through AlvoRoTools on
 * a background task. After a successful request the code button is disabled while MyCount counts
 * down 60 seconds, relabelling it each second and re-enabling it at the end. A successful check
 * opens the third step with the userName.
 */
package com.alvoro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPswdSecondActivity extends BaseAcvtivity {

	@ViewInject(id = R.id.user_hint)
	TextView user_hint;
	@ViewInject(id = R.id.getpassword_phonenumET)
	EditText getpassword_phonenumET;
	@ViewInject(id = R.id.getpassword_validateET)
	EditText getpassword_validateET;
	//获取验证码
	@ViewInject(id = R.id.getpassword_validateBtn, click = "onGetCode")
	Button getpassword_validateBtn;
	@ViewInject(id = R.id.getpassword_Submitbtn, click = "onSubmit")
	Button getpassword_Submitbtn;
	private String phone;
	private String avalidate;
	private String userName;
	/**
	 * Holds the latest countdown; each successful code request replaces it with a new timer.
	 */
	private MyCount mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(
				ResetPswdSecondActivity.this, R.layout.activity_reset_pswd_sstep));
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		userName = intent.getStringExtra("userName");
		user_hint.setText(userName + "用户,请填写验证码");
		getpassword_phonenumET.setText(phone);
	}
	/**
	 * 获取验证码
	 * @param v
	 */
	public void onGetCode(View v) {
		new getIdentifyCodeTask().execute();
	}
	public void onSubmit(View v) {
		
		avalidate = getpassword_validateET.getText().toString();
		if (TextUtils.isEmpty(avalidate)) {
			sendCommMessage("验证码不能为空");
		} else if (avalidate.length() < 6) {
			sendCommMessage("请输入正确的验证码");
		} else {
			new identifyCodeCheckTask().execute();
		}
	}
	/**
	 * 获取验证码
	 */
	private class getIdentifyCodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return AlvoRoTools.getIdentifyCode(phone);
			
		}

		protected void onPostExecute(String datas) {
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					sendCommMessage("验证码已发送");
					// Disabled before the timer starts so the button cannot request another code
					// until MyCount.onFinish re-enables it.
					getpassword_validateBtn.setEnabled(false);
				    // 60000 ms in 1000 ms ticks gives about sixty label updates before onFinish.
				    mc = new MyCount(60000, 1000);
				    mc.start();
				}else {
					sendCommMessage("验证码发送失败");
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	 class MyCount extends CountDownTimer {
			public MyCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {// 计时完毕时触发
				getpassword_validateBtn.setEnabled(true);
				getpassword_validateBtn.setText("获取验证码");
				getpassword_validateBtn.setTextColor(getResources().getColor(
						R.color.select_bg));
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示
				// Integer division truncates, so with 59400 ms left the label shows 59.
				getpassword_validateBtn.setText("获取验证码(" + millisUntilFinished
						/ 1000 + ")");
				getpassword_validateBtn.setTextColor(getResources().getColor(
						R.color.unselect_bg));
			}
		}
	 /**
	  * 验证码验证
	  */
	 private class identifyCodeCheckTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... arg0) {

				return AlvoRoTools.identifyCodeCheck(phone,avalidate);
			}

			protected void onPostExecute(String datas) {
				try {
					JSONObject jst = new JSONObject(datas);
					Boolean b = jst.getBoolean("success");
					// Only success navigates; a failed check shows no message and leaves the user
					// on this screen.
					if (b) {
							Intent intent = new Intent(getApplicationContext(),
									ResetPswdThirdActivity.class);
							intent.putExtra("userName", userName);
							startActivity(intent);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}
}
