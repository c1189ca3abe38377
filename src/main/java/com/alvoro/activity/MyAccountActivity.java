/*
 * Shows the signed-in user's account: total and withdrawable balance, frozen status and WeChat
 * binding. A getMyInfoTask posts the getMyInfo command in the background, and its result updates
 * the shared login user before the views are redrawn from it. onCreate and onResume both start
 * this fetch, so it runs again whenever the screen comes back. The nickname field decides whether
 * WeChat is bound: withdraw and the bind row both branch on it, and binding runs BoundWXActivity
 * with request code 1, whose result arrives in onActivityResult.
 */
package com.alvoro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.widget.MyAlertDialog;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/*我的账户详细界面*/
public class MyAccountActivity extends BaseAcvtivity {
	
	/**
	 * afinal binds each field to its id; a click value names the public method taking a View that
	 * handles taps on that view.
	 */
	@ViewInject(id = R.id.availBalance)
	TextView availBalance_tx;
	@ViewInject(id=R.id.balance)
	TextView balance;
	@ViewInject(click="Withdraw",id = R.id.withdraw)
	RelativeLayout withdraw;
	@ViewInject(id=R.id.accout_status)
	TextView accout_status;
	@ViewInject(click="Account_detail",id = R.id.account_detail)
	RelativeLayout account_detail;
	@ViewInject(click="Bound_WX",id = R.id.bound_WX)
	RelativeLayout bound_WX;
	@ViewInject(click="Question",id=R.id.question)
	TextView question;
	@ViewInject(id = R.id.nickname)
	TextView nickname_text;

	/**
	 * Null or empty means no WeChat binding; it is set only when a response carries nickname,
	 * otherwise the previous value stays.
	 */
	private String nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_my_account));
		init();
	}
	
	
	//初始化：加载账户信息
	public void init(){
		// The loading dialog is closed by the task's onPostExecute whatever the outcome.
		Dilog.showDilog(this);
		new getMyInfoTask().execute();
	}
	
	private class getMyInfoTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... arg0) {
			    // Runs the blocking HTTP post off the UI thread; the string it returns is null if
			    // building or sending the request threw.
			    return getMyInfo();
			}

			@Override
			protected void onPostExecute(String datas) {
				try {
					// A null or malformed response throws here and is only printed; nothing is
					// updated and the dialog still closes.
					JSONObject jst = new JSONObject(datas);
					Boolean b=(Boolean) jst.getBoolean("success");
					// When success is false nothing is stored or redrawn.
					if(b){
						JSONObject datajson=new JSONObject(Base64Coder.decode(jst.getString("data")));
						
						if(datajson.has("feeRate")){
							String feeRate_=datajson.has("feeRate")?datajson.getString("feeRate"):"";
							if(feeRate_!=null&&feeRate_.length()>0){
								// A non-numeric feeRate throws, which skips every later field and
								// all the view updates for this response.
								BigDecimal feeRate=new BigDecimal(feeRate_);
							    getLoginUser().setFeeRate(feeRate);
							}
						}
						
						if(datajson.has("balance")){
							String balanace=datajson.has("balance")?datajson.getString("balance"):"";
						    getLoginUser().setBalance(balanace);
						}
						if(datajson.has("availBalance")){
							String available=datajson.has("availBalance")?datajson.getString("availBalance"):"";
						    getLoginUser().setAvailBalance(available);
						}
						
						if(datajson.has("accountStatus")){
							Integer accountStatus=datajson.has("accountStatus")?datajson.getInt("accountStatus"):0;
						    getLoginUser().setAccountStatus(accountStatus);
						    // Any non-zero status shows the frozen label; Withdraw checks the same
						    // stored status.
						    if(accountStatus!=0){
						    	accout_status.setVisibility(View.VISIBLE);
						    }
						}
						if(datajson.has("nickname")){
							nickname=datajson.has("nickname")?datajson.getString("nickname"):"";
						    getLoginUser().setNickname(nickname);
						    // openid is read only inside the nickname branch, so a response with
						    // openid but no nickname leaves it unset.
						    if(datajson.has("openid")){
							    String openid=datajson.has("openid")?datajson.getString("openid"):"";
							    getLoginUser().setOpenid(openid);
						    }
						}
						if(datajson.has("headimgurl")){
							String headimgurl=datajson.has("headimgurl")?datajson.getString("headimgurl"):"";
						    getLoginUser().setHeadimgurl(headimgurl);
						}
						
						String money=getLoginUser().getBalance();
						String money_str="0.00";
						DecimalFormat df = new DecimalFormat("0.00");
						// "0" is shown as 0.00 without parsing; other strings are parsed and
						// rounded to two places, e.g. "12.5" gives 12.50 and "3.456" gives 3.46.
						if(!money.equals("0")){
						  money_str=df.format(Double.parseDouble(money));
						}
						
						balance.setText("￥"+money_str);
						String availBalance=getLoginUser().getAvailBalance();
						String availBalance_str="0.00";
						if(!availBalance.equals("0")){
							availBalance_str=df.format(Double.parseDouble(availBalance));
						}
						availBalance_tx.setText("可提现金额:￥"+availBalance_str);
						
						if(nickname==null || nickname.length()==0){
							nickname_text.setText("未绑定");
						}else{
							nickname_text.setText("已绑定  "+nickname);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Dilog.closeDilog(true,false);
			}
		}
	
	public String getMyInfo() {
		String s = null;
		JSONObject data_json = new JSONObject();
		try {
			// Request body before encoding: {"cmd":"getMyInfo","data":{"id":…,"myAccount":…}},
			// sent Base64Coder-encoded to GlobalVariable.URL.
			data_json.put("id", getLoginUser().getUserid());
			data_json.put("myAccount", getLoginUser().getMyAccount());
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "getMyInfo");
			result_json.put("data", data_json);
			s = HttpRequest.sendPost(GlobalVariable.URL,Base64Coder.encodedSafe(result_json.toString()),new AjaxCallbackImpl<Object>(null,"获取我的信息失败") {
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/*提现*/
	public void Withdraw(View v){
		// Checks run in order: a frozen account is refused first, an unbound account then gets the
		// bind prompt, and only a bound, unfrozen account opens withdrawal.
		if(getLoginUser().getAccountStatus()!=0){
			sendCommMessage("冻结账户暂不能提现");
		}else{
			if(nickname==null||nickname.length()<=0){
				showAlertDilog1();
			}else{
				startActivity(WithdrawActivity.class);
			}
			
		}
	}
	
	private void showAlertDilog1() {
		MyAlertDialog dialog1 = new MyAlertDialog(this).builder(true).setMsg("未绑定微信账号，请先绑定再提现", 40).setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog1.setPositiveButton("去绑定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),BoundWXActivity.class);
				// Request code 1 is the one onActivityResult handles, the same code the bind row
				// uses when it launches binding directly.
				startActivityForResult(intent,1);
			}
		}); 
		dialog1.setCancelable(false);
		dialog1.show();
   }
	
	/*账户明细*/
	public void Account_detail(View v){
		startActivity(AccountDetailActivity.class);
	}
	
	/*绑定微信*/
	public void Bound_WX(View v){
		// Unbound users go straight to binding; bound users must confirm a rebind first.
		if(nickname==null||nickname.length()<=0){
			Intent intent = new Intent(getApplicationContext(),BoundWXActivity.class);
			startActivityForResult(intent,1);
		}else{
			showAlertDilog();
		}
	}
	
	private void showAlertDilog() {
		MyAlertDialog dialog1 = new MyAlertDialog(this).builder(true).setMsg("已绑定微信号"+nickname+",确定重新绑定微信号？", 40).setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog1.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),BoundWXActivity.class);
				startActivityForResult(intent,1);
			}
		}); 
		dialog1.setCancelable(false);
		dialog1.show();
  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(data!=null){
				 if(data.hasExtra("nickname")){
					 // This local shadows the field, so the nickname field keeps its old value;
					 // the text shows the bare nickname until the fetch in onResume, which runs
					 // after this callback, redraws it.
					 String nickname=data.getStringExtra("nickname");
					 nickname_text.setText(nickname);
				 }
			}
			break;
		default:
			break;
		}
	}
	
	/*常见问题*/
	public void Question(View v){
		Intent intent=new Intent(getApplicationContext(),WebActivity.class);
		intent.putExtra("flag", "question");
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetching again here refreshes balances and binding after returning from screens opened
		// from this one, such as withdrawal or binding.
		Dilog.showDilog(this);
		new getMyInfoTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
