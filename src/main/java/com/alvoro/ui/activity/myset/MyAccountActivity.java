/*
 * Shows the user's account: balance, withdrawable amount and frozen state, with links to the
 * withdrawal, binding and detail screens. Each time the screen is created or resumed,
 * getMyInfoTask posts a getMyInfo request off the main thread. It then stores the reply's fields
 * on the login user and fills the labels. nickname and bankcard_used, both set from that reply,
 * decide in Withdraw which withdrawal screen opens; until the first reply arrives both are null,
 * and Withdraw only offers to bind an account.
 */
package com.alvoro.ui.activity.myset;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的账户页面
 */
public class MyAccountActivity extends BaseAcvtivity {

	
	// 账户状态
	@ViewInject(id = R.id.accout_status)
	TextView accout_status;

	//用户余额
	@ViewInject(id = R.id.balance)
	TextView balance;
	
	//可提现金额
	@ViewInject(id = R.id.availBalance)
	TextView availBalance_tx;
	
	// 使用帮助与问题
	@ViewInject(click = "Question", id = R.id.question)
	TextView question;

	// 提现
	@ViewInject(click = "Withdraw", id = R.id.withdraw)
	RelativeLayout withdraw;

	// 绑定微信
	@ViewInject(click = "Bound_WX", id = R.id.bound_WX)
	RelativeLayout bound_WX;

	// 账户明细
	@ViewInject(click = "Account_detail", id = R.id.account_detail)
	RelativeLayout account_detail;

	//微信昵称
	private String nickname;
	//绑定银行卡的使用者名称
	private String bankcard_used;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_my_account));
		init();
	}

	/**
	 * init and onResume both start the task, so the first display sends two requests.
	 */
	public void init(){
		Dilog.showDilog(this);
		new getMyInfoTask().execute();
	}
	
	/*****************************************************获取我的信息的任务宏*********************************************************************/
	/**获取我的信息任务*/
	public String getMyInfo(){
		// Runs on the task's background thread and returns the raw reply text, or null if building
		// or sending the request throws. Decoding happens in onPostExecute.
		String s = null;
		JSONObject data_json = new JSONObject();
		try {
			data_json.put("id", getLoginUser().getUserid());
			data_json.put("myAccount", getLoginUser().getMyAccount());
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "getMyInfo");
			result_json.put("data", data_json);
			s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()), new AjaxCallbackImpl<Object>(null, "获取我的信息失败") {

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
	
	/*************************************************提现的处理宏****************************************/
	//提现
	public void Withdraw(View v) {
		// Any non-zero status blocks withdrawal, including one set by the latest getMyInfo reply.
		if (getLoginUser().getAccountStatus() != 0) {
			sendCommMessage("冻结账户暂不能提现");
			return;
		}else {
			// With at least one account bound, the stored int preference withdraw picks the route.
			// A nickname with -1 opens WithdrawActivity, and a bank card with 0 opens
			// BankWithdrawActivity. A bank card with no nickname and -1 also opens
			// BankWithdrawActivity. Other mixes, such as a nickname with 0 and no card, open
			// nothing.
			if ((nickname != null && nickname.length() > 0) || (bankcard_used != null && bankcard_used.length() > 0)) {
				if (nickname != null && nickname.length() > 0 && BaseAcvtivity.baseactivity.getIntPF("withdraw") == -1) {//微信提现
					startActivity(WithdrawActivity.class);
				}else if (bankcard_used != null && bankcard_used.length() > 0 && BaseAcvtivity.baseactivity.getIntPF("withdraw") == 0) {//银行卡提现
					startActivity(BankWithdrawActivity.class);
				}else if ((nickname == null || nickname.length() <= 0) && (bankcard_used != null && bankcard_used.length() > 0 && BaseAcvtivity.baseactivity.getIntPF("withdraw") == -1)) {//普通用户银行卡提现
					startActivity(BankWithdrawActivity.class);
				}
			}else {
			// Neither a nickname nor a bank account name is known, so the user is offered the
			// binding screen.
			showAlertDilog1();
			}
		}
	}

	/**
	 * The cancel button's handler is empty. The bind button opens SetAccountActivity without the
	 * account_flag extra that Bound_WX sends.
	 */
	private void showAlertDilog1() {
		MyAlertDialog dialog1 = new MyAlertDialog(
				this).builder(true)
				.setMsg("未绑定提现账号，请先绑定再提现", 40)
				.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}
						);
		dialog1.setPositiveButton("去绑定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								getApplicationContext(),
								SetAccountActivity.class);
						startActivity(intent);
					}
				});
		dialog1.setCancelable(false);
		dialog1.show();
	}
	/*******************************************************提现宏************************************************************/

	public void Account_detail(View v){
		startActivity(AccountDetailActivity.class);
	}

	// 跳转到绑定微信界面
	public void Bound_WX(View v) {
		Intent intent = new Intent(this, SetAccountActivity.class);
		// account_flag 1 is passed only here; the withdrawal dialog opens the same screen without
		// it.
		intent.putExtra("account_flag", 1);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@SuppressWarnings("deprecation")
	public void Question(View v) {
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("flag", "question");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume makes changes made on screens opened from here show up on
		// return.
		Dilog.showDilog(this);
		new getMyInfoTask().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/*****************************************************获取我的信息的任务类*********************************************************************/
	/**获取我的信息任务*/
	private class getMyInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return getMyInfo();
		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				// Any failure here, such as a missing reply or a malformed field, is caught.
				// Fields handled before it keep their new values, and the dialog is still closed.
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					JSONObject datajson = new JSONObject(Base64Coder.decode(jst.getString("data")));
					
					/****苗宝提现手续费****/
					if(datajson.has("feeRate")){
						String feeRate = datajson.has("feeRate")?datajson.getString("feeRate"):"";
						if (feeRate != null && feeRate.length() > 0) {
							// A non-numeric feeRate throws here and skips every later field.
							BigDecimal feeRate_b = new BigDecimal(feeRate);
							getLoginUser().setFeeRate(feeRate_b);
						}
					}
					
					/****苗保余额****/
					if(datajson.has("balance")){
						String balance = datajson.has("balance")?datajson.getString("balance"):"";
						getLoginUser().setBalance(balance);
					}
					
					/**用户可提现余额**/
					String availBalance = "";
					if (datajson.has("availBalance")) {
						availBalance = datajson.has("availBalance")?datajson.getString("availBalance"):"";
						getLoginUser().setAvailBalance(availBalance);
					}
					
					/****账户状态****/
					Integer accountStatus = 0;
					if(datajson.has("accountStatus")){
						accountStatus = datajson.has("accountStatus")?datajson.getInt("accountStatus"):0;
						getLoginUser().setAccountStatus(accountStatus);
						// The frozen-status label shows while the account is frozen.
						if (accountStatus != 0) {
							accout_status.setVisibility(View.VISIBLE);
						} else {
							accout_status.setVisibility(View.GONE);
						}
					}
					
					/***微信名称***/
					if(datajson.has("nickname")){
						// nickname is the field Withdraw checks; it keeps its old value when the
						// reply lacks it.
						nickname = datajson.has("nickname")?datajson.getString("nickname"):"";
						getLoginUser().setNickname(nickname);
						
						/***微信openid***/
						if (datajson.has("openid")) {
							String openid = datajson.has("openid")?datajson.getString("openid"):"";
							getLoginUser().setOpenid(openid);
						}
					}
					
					/***微信头像url***/
					if (datajson.has("headimgurl")) {
						String headimgurl = datajson.has("headimgurl")?datajson.getString("headimgurl"):"";
						getLoginUser().setHeadimgurl(headimgurl);
					}
					
					// Reads back the user's stored balance, so a reply without balance shows the
					// previous value. "0" shows 0.00; "12.5" is parsed and shown as 12.50.
					String money = getLoginUser().getBalance();
					String money_str = "0.00";
					DecimalFormat df = new DecimalFormat("0.00");//格式化为两位小数
					if (!money.equals("0")) {
						money_str = df.format(Double.parseDouble(money));
					} 
					/**用户标题栏余额**/
					balance.setText("￥"+money_str);
					
					String availBalance2 = getLoginUser().getAvailBalance();
					String availBalance_str = "0.00";
					// Same rule as the balance: "0" stays 0.00, and other text is parsed and given
					// two decimals.
					if (!availBalance2.equals("0")) {
						availBalance_str = df.format(Double.parseDouble(availBalance2));
					}
					availBalance_tx.setText("可提现金额:￥"+availBalance_str);
					
					String cardNumber = "";
					if(datajson.has("bankInfo")){
						JSONArray bank_array = datajson.getJSONArray("bankInfo");
						// Each entry overwrites the user's card fields and bankcard_used, so with
						// several entries the last one's values remain.
						for(int i=0;i<bank_array.length();i++){
							JSONObject bank_json = bank_array.getJSONObject(i);
							
							/***银行卡cardId号码***/
							if(bank_json.has("cardId")){
								String cardId = bank_json.has("cardId")?bank_json.getString("cardId"):"";
								getLoginUser().setCardId(cardId);
							}
							/***使用者账号名称***/
							if(bank_json.has("name")){
								bankcard_used = bank_json.has("name")?bank_json.getString("name"):"";//绑定银行卡时使用者的账户名称
								getLoginUser().setBankcard_used(bankcard_used);
							}
							/***银行卡号码***/
							if(bank_json.has("cardNumber")){
								cardNumber = bank_json.has("cardNumber")?bank_json.getString("cardNumber"):"";
								getLoginUser().setBankcard(cardNumber);
							}
							/***银行卡绑定的银行名称***/
							if(bank_json.has("depositBank")){
								String depositBank = bank_json.has("depositBank")?bank_json.getString("depositBank"):"";
								getLoginUser().setBankname(depositBank);
							}
						}
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closes the loading dialog opened by init or onResume on every path.
			Dilog.closeDilog(true, false);
		}

	}

}
