/*
 * First password-reset step: it checks the entered phone number, asks AlvoRoTools.is_ok about it
 * on a background task and routes on the "mark" value in the JSON reply. Mark 1 offers
 * registration in a dialog, 2 opens the code-verification step carrying the phone and the returned
 * userName, and 3 reports that the number is not authorized.
 */
package com.alvoro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.app.lib.widget.MyAlertDialog;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.utils.AlvoRoTools;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置
 */
public class ResetPswdActivity extends BaseAcvtivity{
	@ViewInject(id = R.id.getpswd_phone)
	EditText getpswd_phone;
	@ViewInject(id = R.id.getpassword_firststep, click = "Onstep")
	Button getpassword_firststep;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(
				ResetPswdActivity.this, R.layout.activity_reset_pswd_fstep));
	}

	/**
	 * Emptiness is checked before format so an empty field gets its own message; only a number
	 * passing Tools.isPhoneNO reaches the server.
	 */
	public void Onstep(View v) {
		phone = getpswd_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			sendCommMessage("手机号码不能为空");
		} else if (!Tools.isPhoneNO(phone)) {
			sendCommMessage("请输入正确的手机号码");
		} else{
			new is_okTask().execute();
		}
	}
	private class is_okTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return AlvoRoTools.is_ok(phone);
		}

		protected void onPostExecute(String datas) {
			// A null or empty reply counts as a connection failure and a reply without "mark" as a
			// failed query; any mark other than 1, 2 or 3 shows nothing.
			if (datas != null && datas.length() > 0) {
				try {
					JSONObject data_json = new JSONObject(datas);
					if (data_json.has("mark")) {
						Integer isok = data_json.getInt("mark");
						if (isok==1) {
							
							showAlertDilog();
						}else if (isok==2) {
							String userName = data_json.getString("userName");
							Intent intent = new Intent(
									getApplicationContext(),
									ResetPswdSecondActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("userName", userName);
							startActivity(intent);
						}else if (isok==3) {
							sendCommMessage("该手机号码还未授权");
						}
					}else {
						sendCommMessage("查询失败");
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			} else {
				sendCommMessage("服务器连接失败");
			}
		}
	}
	/**
	 * Not cancelable, so the user has to pick a button; the negative listener has an empty body,
	 * and the positive one opens RegisterActivity.
	 */
	private void showAlertDilog() {
		MyAlertDialog dialog1 = new MyAlertDialog(ResetPswdActivity.this)
				.builder(true).setMsg("该手机号码还未注册", 40)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog1.setPositiveButton("现在注册", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		dialog1.setCancelable(false);
		dialog1.show();
	}
}
