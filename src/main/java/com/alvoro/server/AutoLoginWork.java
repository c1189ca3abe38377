/*
 * Runs a repeated login check. Each timer tick posts a message to a Handler, which starts an
 * AsyncTask that sends an appLoginCheck request for the logged-in user. Back on the main thread,
 * the task reads the returned phoneId. If that id differs from this device's id or is empty, the
 * task clears the user, stops the AutoLoginServer and push services, and opens LoginActivity.
 */
package com.alvoro.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.app.lib.core.AjaxCallbackImpl;
import com.igexin.sdk.PushManager;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.fragment.FragmentFactory;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginWork extends TimerTask {
	private Context mContext;

	/**
	 * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
	 * thread that creates this object. That thread must have a looper, and the AsyncTask is
	 * started there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				new autologinTask().execute();
			}
		}
	};

	AutoLoginWork(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		// run executes on the Timer's thread, so it only hands off through the handler rather than
		// starting the task itself.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);

	}

	/**
	 * Runs on the AsyncTask background thread. It returns the Base64-decoded data string only when
	 * the response's success flag is true. A missing base activity, no logged-in user, a failed
	 * parse or any other exception gives null, which onPostExecute ignores.
	 */
	public String autologin() {
		String result = null;
		try {
			// With no base activity there is no user to check, so the checking and push services
			// are stopped.
			if (BaseAcvtivity.baseactivity == null) {
				Intent i = new Intent(mContext, AutoLoginServer.class);
				mContext.stopService(i);
				PushManager.getInstance().stopService(mContext);
				return null;
			}

			User user = BaseAcvtivity.baseactivity.getLoginUser();
			if(user!=null){
				// The request body is {"cmd":"appLoginCheck","data":{"id":userid}}, and the whole
				// object is Base64-encoded before posting.
				JSONObject data_json = new JSONObject();
				data_json.put("id", user.getUserid());
				
				JSONObject res_json = new JSONObject();
				res_json.put("cmd", "appLoginCheck");
				res_json.put("data", data_json);
				
				result = HttpRequest.sendPost(GlobalVariable.URL,
						Base64Coder.encodedSafe(res_json.toString()),new AjaxCallbackImpl<Object>(null,"") {
	
					// On a request failure, the checking and push services are shut down; the
					// return only leaves this callback, not autologin.
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Intent i = new Intent(mContext, AutoLoginServer.class);
					mContext.stopService(i);
					PushManager.getInstance().stopService(mContext);
					return ;
					}
				});
				
	
				// The response must be JSON with a Base64 data field and a boolean success field.
				// A missing key throws, the catch below swallows it, and the method returns null.
				JSONObject result_json  = new JSONObject (result);
				 // data is decoded before success is checked, so a false flag still decodes but
				 // then returns null.
				 result = Base64Coder.decode(result_json.getString("data"));
				 if(result_json.getBoolean("success")){
					 return result;
				 }
	
			}
		} catch (Exception e) {}
		return null;
	}

	private class autologinTask extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... arg0) {
			return autologin();

		}

		/**
		 * Runs on the main thread. A missing phoneId key throws JSONException, which is only
		 * logged, and nothing else happens.
		 */
		protected void onPostExecute(String datas) {
			if (datas != null && datas.length() > 0) {
				JSONObject json;
				try {
					json = new JSONObject(datas);
					String phoneId = json.getString("phoneId");
					if (phoneId != null && phoneId.length() > 0 && phoneId.equals(GlobalVariable.phoneDeviceId)) {
						// Still logged in on this device; nothing to do.
					}else if(phoneId!=null&&!phoneId.equals("")){
						// A different non-empty phoneId means another device now holds the login,
						// so the task drops the user, stops the services, clears cached fragments
						// and returns to the login screen.
						Toast.makeText(mContext, "您的账号已在另一台设备上登录", Toast.LENGTH_LONG).show();
						BaseAcvtivity.baseactivity.getApp().setUser(null);	
						Intent i = new Intent(mContext, AutoLoginServer.class);
						mContext.stopService(i);
						PushManager.getInstance().stopService(mContext);
						FragmentFactory.clearFragmentCache();
						Intent intent = new Intent(mContext, LoginActivity.class);
						// NEW_TASK is required to start an activity when mContext is not an
						// activity; CLEAR_TOP removes activities above LoginActivity if it is
						// already in the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						
					}else{
						// An empty phoneId gets the same reset, except that the fragment cache is
						// not cleared.
						Toast.makeText(mContext, "登录异常", Toast.LENGTH_LONG).show();
						BaseAcvtivity.baseactivity.getApp().setUser(null);	
						Intent i = new Intent(mContext, AutoLoginServer.class);
						mContext.stopService(i);
						PushManager.getInstance().stopService(mContext);
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
