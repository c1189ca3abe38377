/*
 * Runs the app's start-up sequence: it sets up crash reporting, opens the local database, restores
 * a saved user and then chains two background checks. The autologin task asks the server whether
 * the saved session belongs to this device, and then either sends the user to login or starts the
 * version check. The version task compares the server's version code with the installed one, and
 * then either shows an update dialog or calls init_load. init_load picks the next screen after a
 * one-second delay. Both server requests send a Base64-encoded JSON command and read back a Base64
 * 'data' field plus a boolean 'success'.
 */
package com.alvoro.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.core.CommandEvent;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.app.lib.widget.MyAlertDialog;
import com.igexin.sdk.PushManager;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.utils.ApkInfoTool;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.UpdateManager;
import com.testin.agent.TestinAgent;
import com.testin.agent.TestinAgentConfig;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseAcvtivity {

	@ViewInject(id = R.id.tv_versionName)
	TextView tv_versionName;
	private String key = "YOUR_TESTIN_APP_KEY";
	/**
	 * Set by GetVersionTask before the update dialog can appear; the dialog's update button reads
	 * it.
	 */
	private String downLoadAddress;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is already set while the base class's onCreate
		// runs.
		getApp().setLuanchActivity(true);
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_welcome));
		tv_versionName.setText("V" + Tools.getPackageInfo().versionName);

		 TestinAgentConfig configs = new TestinAgentConfig.Builder(getApplicationContext())
			.withAppKey(key).withAppChannel("").withUserInfo("").withDebugModel(true).withErrorActivity(true).
			withCollectNDKCrash(true).withOpenCrash(true).withReportOnlyWifi(true).withReportOnBack(true).build();
		 TestinAgent.init(configs);
		// The database version is the app's version code, so installing a build with a higher code
		// runs onUpgrade with the old and new codes.
		getApp().setDb(FinalDb.create(this, "news_info.db", true, ApkInfoTool.getVersionCode(getApplicationContext()), new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Only databases older than version 10 lack counterFee. An upgrade from 8 to 12
				// adds the column; an upgrade from 10 to 12 leaves the table as it is.
				if (oldVersion < 10) {
					db.execSQL("ALTER TABLE news_info ADD counterFee TEXT");
				}
			}
		}));
		List<User> users = null;
		// If reading the User table throws, the table is dropped and users stays null.
		try {
			 users = getBaseDb().findAll(User.class);
		} catch (Exception e) {
			getBaseDb().dropTable(User.class);
		}
		// Only the first stored row becomes the app user; an empty table is dropped as well.
		if (users != null && users.size() > 0) {

			getApp().setUser(users.get(0));
		} else {
			getBaseDb().dropTable(User.class);
		}

		// Starts the chain; the version check is launched only from autologinTask.onPostExecute.
		new autologinTask().execute();
	}

	/**
	 * Runs on a background thread. Returns the decoded server payload only when a login user
	 * exists and the server reports success; every other path, including any exception, returns
	 * null.
	 */
	public String autologin() {

		try {

			// With no base activity, the auto-login service and the push service are stopped and
			// no check is made.
			if (baseactivity == null) {
				Intent i = new Intent(getApplicationContext(), AutoLoginServer.class);
				this.getApplicationContext().stopService(i);
				PushManager.getInstance().stopService(this.getApplicationContext());
				return null;
			}
			User user = baseactivity.getLoginUser();
			if (user != null) {
				JSONObject data_json = new JSONObject();
				data_json.put("id", user.getUserid());
				JSONObject res_json = new JSONObject();
				res_json.put("cmd", "appLoginCheck");
				res_json.put("data", data_json);

				// The body is the Base64 form of {cmd: appLoginCheck, data: {id}}; on a network
				// failure the callback also stops the auto-login and push services.
				String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(res_json.toString()), new AjaxCallbackImpl<Object>(null, "") {
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Intent i = new Intent(getApplicationContext(), AutoLoginServer.class);
						WelcomeActivity.this.getApplicationContext().stopService(i);
						PushManager.getInstance().stopService(WelcomeActivity.this.getApplicationContext());

					};
				});
				// A reply whose 'success' is false falls through to the null return.
				JSONObject result_json = new JSONObject(result);
				String s = Base64Coder.decode(result_json.getString("data"));
				boolean success = result_json.getBoolean("success");
				if (success) {
					return s;
				}
			}
		} catch (Exception e) {
			// any failure is treated as "no login data"
		}
		return null;
	}

	/**
	 * Runs autologin off the UI thread, then decides on the main thread whether to go on to the
	 * version check.
	 */
	private class autologinTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return autologin();
		}

		protected void onPostExecute(String datas) {

			// A null or empty result skips the device check and goes straight to the version
			// check.
			if (datas != null && datas.length() > 0) {
				try {

					JSONObject json = new JSONObject(datas);
					// A missing phoneId throws JSONException; it is caught below and also leads to
					// the version check.
					String phoneId = json.getString("phoneId");
					System.out.println("返回的设备id" + phoneId);
					System.out.println("本手机的设备id" + GlobalVariable.phoneDeviceId);
					// A matching device id means the session is valid and falls through to the
					// version check. A different non-empty id means the account is in use on
					// another device, and an empty id counts as a login error. Both failure
					// branches clear the user, stop both services, open LoginActivity and return
					// without checking the version.
					if (phoneId != null && phoneId.length() > 0 && phoneId.equals(GlobalVariable.phoneDeviceId)) {
					} else if (phoneId != null && !phoneId.equals("")) {
						
						Toast.makeText(getApplicationContext(), "您的账号已在另一台设备上登录", 5000).show();

						baseactivity.getApp().setUser(null);
						Intent i = new Intent(getApplicationContext(), AutoLoginServer.class);
						getApplicationContext().stopService(i);
						PushManager.getInstance().stopService(getApplicationContext());
						Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
						intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_login);
						return;

					} else {
						Toast.makeText(getApplicationContext(), "登录异常", 5000).show();
						baseactivity.getApp().setUser(null);
						Intent i = new Intent(getApplicationContext(), AutoLoginServer.class);
						getApplicationContext().stopService(i);
						PushManager.getInstance().stopService(getApplicationContext());
						Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
						intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getApplicationContext().startActivity(intent_login);
						return;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			new GetVersionTask().execute();

		}
	}

	/**
	 * Fetches the server version off the UI thread and chooses between the update dialog and
	 * normal start-up.
	 */
	private class GetVersionTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return getversion();
		}

		protected void onPostExecute(String datas) {

			try {
				if (datas != null && datas.length() > 0) {
					JSONObject datajson = new JSONObject(datas);
					// The 'version' string is parsed as an integer code. A server value of "12"
					// against an installed 11 shows the dialog; against 12 or higher, init_load
					// runs.
					Integer ser_versioncode = Integer.parseInt(datajson.getString("version"));
					downLoadAddress = datajson.getString("downLoadAddress");
					Integer app_vesioncode = ApkInfoTool.getVersionCode(getApplicationContext());
					if (app_vesioncode < ser_versioncode) {
						showAlertDilog();
					} else {

						WelcomeActivity.this.init_load();
					}
				} else {
					init_load();
				}
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	}

	/**
	 * The push service is initialised on every path. On first run the intro pager opens after one
	 * second. Otherwise a stored login user leads to the main screen plus the auto-login service,
	 * and no user leads to the login screen.
	 */
	public void init_load() {
		Boolean isfirst = ApkInfoTool.isFirst(getApplicationContext());
		PushManager.getInstance().initialize(this.getApplicationContext());
		if (isfirst) {
			// Fires once after 1000 ms; onTick is empty, so the timer only delays navigation.
			new CountDownTimer(1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {


				}

				@Override
				public void onFinish() {

					startActivity(ViewpagerActivity.class, false, true);
				}
			}.start();
		} else {
			User user = getApp().getLoginUser();
			if (user == null) {
				tologin();
			} else {
				toMain();
				Intent i = new Intent(this, AutoLoginServer.class);
				startService(i);
			}
		}
	}

	/**
	 * Opens LoginActivity after a one-second delay, using the same timer pattern as toMain.
	 */
	public void tologin() {
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

				startActivity(LoginActivity.class, false, true);
			}
		}.start();
	}

	public void toMain() {
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {


			}

			@Override
			public void onFinish() {

				startActivity(MainActivity.class, false, true);
			}
		}.start();
	}

	/**
	 * Sends {cmd: version, data: {type: "1"}}, Base64-encoded. Returns the decoded payload on
	 * success, and null on an empty reply, a false success flag or any exception.
	 */
	public String getversion() {
		try {

			JSONObject data_json = new JSONObject();
			data_json.put("type", "1");

			JSONObject cmd_json = new JSONObject();
			cmd_json.put("cmd", "version");
			cmd_json.put("data", data_json);

			String versionresult = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(cmd_json.toString()), new AjaxCallbackImpl<Object>() {
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On a network failure the text is passed to sendCommMessage.
					sendCommMessage("网络不给力");
				};
			});
			if (versionresult != "") {
				JSONObject getcode = new JSONObject(versionresult);
				String s = Base64Coder.decode(getcode.getString("data"));
				Boolean bn = getcode.getBoolean("success");
				if (bn) {

					return s;
				} else {
					Log.e("获取版本信息", "" + bn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The prompt is built non-cancelable, so the user must press one of its two buttons.
	 */
	private void showAlertDilog() {
		MyAlertDialog dialog1 = new MyAlertDialog(this).builder(false).setTitle("软件更新").setMsg("检测到新版本，是否立即更新?", 35).setNegativeButton("稍后更新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Postponing the update continues with the normal start-up flow.
				init_load();
			}
		});
		dialog1.setPositiveButton("立即更新", new View.OnClickListener() {

			public void onClick(View v) {

				// Uses the address that GetVersionTask stored just before this dialog was shown.
				UpdateManager manager = new UpdateManager(WelcomeActivity.this);
				manager.showDownloadDialog(downLoadAddress);
			}
		});
		dialog1.setCancelable(false);
		dialog1.show();
	}

	@Override
	public void custHandleMessage(Message msg) {

		super.custHandleMessage(msg);
	}

	@Override
	public void recivedCommand(CommandEvent event) {

		super.recivedCommand(event);
	}


	/**
	 * Returns false for every key without calling super, so no key, back included, gets the
	 * activity's default handling here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}
}
