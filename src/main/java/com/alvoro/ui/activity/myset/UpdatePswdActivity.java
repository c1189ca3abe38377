/*
 * Changes the logged-in user's password. The screen shows the user name. It requires a non-empty
 * new password, an old password equal to the stored one, and a new password that passes
 * checkPassword. The update then runs on a background task through AlvoRoTools.updatePwd. On
 * success it shows a message, finishes, and writes the new password into the user object held by
 * the app.
 */
package com.alvoro.ui.activity.myset;

import android.os.AsyncTask;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePswdActivity extends BaseAcvtivity {

	@ViewInject(id = R.id.update_username)
	TextView update_username;
	@ViewInject(id = R.id.old_password)
	EditText old_password;
	@ViewInject(id = R.id.new_password)
	EditText new_password;
	@ViewInject(click = "Update_psd_ok", id = R.id.update_psd_ok)
	Button update_psd_ok;
	private String username;
	private String newpasd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_update_pswd));
		init();
	}

	public void init(){
		username = getLoginUser().getUserName();
		update_username.setText(username);
	}

	public void Update_psd_ok(View v){
		String password =getLoginUser().getPassword();
		String oldpasd = old_password.getText().toString();
		// Kept in a field because the background task and onPostExecute both read it.
		newpasd = new_password.getText().toString();
		// Only the message of the first failing check is shown.
		if(TextUtils.isEmpty(newpasd)){
			sendCommMessage("新密码不能为空");
		}else if(!password.equals(oldpasd)){
			sendCommMessage("旧密码输入错误");
		}else if(!AlvoRoTools.checkPassword(newpasd)){
			sendCommMessage("新密码不符合规范");
		}else{
			new  updatePwdTask().execute();
		}
	}

	private class updatePwdTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return AlvoRoTools.updatePwd(username,newpasd);
		}

		@Override
		protected void onPostExecute(String datas) {
			JSONObject data_json;
			try {
				data_json = new JSONObject(datas);
				Boolean b = data_json.getBoolean("success");
				if(b){
					sendCommMessage("密码修改成功");
					finish();
					// The cached password changes only after the server reports success; on
					// failure it is left as it was.
					getLoginUser().setPassword(newpasd);
					getApp().setUser(getLoginUser());
				}else{
					sendCommMessage("密码修改失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
