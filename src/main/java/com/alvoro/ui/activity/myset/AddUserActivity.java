/*
 * Lets the user recommend a new user by entering a name and phone number and choosing authorized
 * vendors. Add_auth_factory opens FactoryListActivity with request code 1, and onActivityResult
 * stores the returned vendor ids and shows the vendor names. Adduser_ok validates the form and
 * opens a confirmation dialog, whose positive button runs Choose_FactoryTask. That task posts the
 * recommendUser command in the background, then closes the screen on success. The click handlers
 * are bound by name through the ViewInject click attributes, so renaming them breaks the buttons.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.app.lib.widget.MyAlertDialog;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户
 */
public class AddUserActivity extends BaseAcvtivity {

	@ViewInject(id = R.id.real_name)
	EditText real_name;
	@ViewInject(id = R.id.real_phone)
	EditText real_phone;
	@ViewInject(id = R.id.adduser_title)
	TextView adduser_title;
	@ViewInject(id = R.id.auth_factory, click = "Add_auth_factory")
	TextView auth_factory;
	@ViewInject(id = R.id.adduser_ok, click = "Adduser_ok")
	Button adduser_ok;
	private String realname;
	private String realphone;
	/**
	 * Stays null until the picker returns ids; it is required before submitting.
	 */
	private JSONArray firmId_array;
	private JSONArray firmName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_adduser));
		// setFlags replaces all paint flags, so anti-aliasing is switched back on right after.
		auth_factory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		auth_factory.getPaint().setAntiAlias(true);
		addImageSpan();
	}

	/**
	 * Appends one space whose ImageSpan draws the pointer image in its place; bounds are set to
	 * the drawable's own size so the span has dimensions.
	 */
	private void addImageSpan() {
		// 添加图片的操作
		SpannableString spanString = new SpannableString(" ");
		Drawable d = getResources().getDrawable(R.drawable.pointer);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		adduser_title.append(spanString);
	}

	/**
	 * 点击添加用户的确定按钮
	 */
	public void Adduser_ok(View v) {
		// Checks run in order (name present, phone present, phone format, at least one vendor),
		// and only the first failure is reported.
		realname = real_name.getText().toString();
		realphone = real_phone.getText().toString();
		if (TextUtils.isEmpty(realname)) {
			sendCommMessage("用户名不能为空");
		} else if (TextUtils.isEmpty(realphone)) {
			sendCommMessage("手机号码不能为空");
		} else if (!Tools.isPhoneNO(realphone)) {
			sendCommMessage("请输入正确的手机号码");
		} else if (firmId_array == null || firmId_array.length() <= 0) {
			sendCommMessage("请选择授权厂商");
		} else {
			showAlertDilog(realname ,realphone);
		}
	}

	private void showAlertDilog(String realname ,String realphone) {
		// The dialog cannot be dismissed by tapping outside it; the negative button has an empty
		// handler.
		MyAlertDialog dialog1 = new MyAlertDialog(this).builder(false).setTitle("确定好友" + realname + "的手机号码").setMsg(realphone,40).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog1.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each confirmation starts a new submit task.
				new Choose_FactoryTask().execute();
			}
		});
		dialog1.setCancelable(false);
		dialog1.show();
	}

	/**
	 * 点击选择授权厂商进入授权页面
	 */
	public void Add_auth_factory(View v) {
		Intent i = new Intent(getApplicationContext(), FactoryListActivity.class);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Case 1 matches the request code used in Add_auth_factory.
		switch (requestCode) {
		case 1:
			try {
				if (data != null && data.hasExtra("firmIds")) {
					String firmIds = data.getStringExtra("firmIds");
					// Ids are stored before the names are parsed, so a failure parsing names keeps
					// the new ids with the old label.
					firmId_array = new JSONArray(firmIds);
				}
				if (data != null && data.hasExtra("firmname")) {
					String firmname = data.getStringExtra("firmname");
					firmName = new JSONArray(firmname);
					StringBuffer sb = new StringBuffer();
					// Joins names with "; ", e.g. ["A","B"] gives "A; B"; an empty array shows the
					// placeholder prompt instead.
					for (int i = 0; i < firmName.length(); i++) {
						// 遇到空的厂商名时不更新显示
						if (firmName.get(i) == null){
							return;
						}if (i == firmName.length() - 1) {
							sb.append(firmName.get(i));
						} else {
							sb.append(firmName.get(i) + ";" + " ");
						}
					}
					if(firmName.length()<=0){
						sb.append("选择授权厂商");
					}
					auth_factory.setText(sb);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交推荐用户及所选授权厂商
	 */
	public String Choose_Factory() {
		// Sends name, phone, the logged-in user's name and phone, and firmIds as a nested JSON
		// array under cmd recommendUser. It returns the raw response, or null if anything throws.
		String s = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("name", realname);
			data_json.put("phone", realphone);
			data_json.put("myName", getLoginUser().getName());
			data_json.put("firmIds", firmId_array);
			data_json.put("myPhone", getLoginUser().getPhone());

			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "recommendUser");
			result_json.put("data", data_json);
			s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()), new AjaxCallbackImpl<Object>(null, "") {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private class Choose_FactoryTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return Choose_Factory();
		}

		@Override
		protected void onPostExecute(String datas) {
			// The server message is shown on both success and failure, after finish() on success;
			// a null or unparseable response goes to the catch block and shows nothing here.
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					finish();
				}
				sendCommMessage(jst.getString("message"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
