/*
 * Takes a withdrawal amount, previews the fee and total as it is typed, checks the amount, then
 * sends a takeMoney request in the background and opens WithdrawDetailActivity on success.
 * onResume loads the available balance that Withdraw_nextstep checks against. Withdraw_nextstep
 * stores the typed text in money and its parsed value in d_money, which takeMoney sends and
 * onPostExecute passes on. A progress dialog opened before the task starts is closed once the
 * reply is handled.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.base.BaseApplication;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 提现
 */
public class WithdrawActivity extends BaseAcvtivity implements TextWatcher {
	
	@ViewInject(click = "chooseWithDrawAccount", id = R.id.withdraw)
	RelativeLayout chooseWithDrawAccount;
	@ViewInject(id=R.id.withdraw_name)
	TextView withdraw_name;
	@ViewInject(id=R.id.withdraw_balance)
	EditText withdraw_balance;
	@ViewInject(id=R.id.hint_getmoney)
	TextView hint_getmoney;
	@ViewInject(id=R.id.poundage)
	TextView poundage;
	@ViewInject(id=R.id.show_outmoney)
	TextView show_outmoney;
	@ViewInject(id=R.id.feeRate_flag)
	TextView feeRate_flag;
	@ViewInject(click = "Withdraw_nextstep", id = R.id.withdraw_nextstep)
	Button withdraw;
	/**
	 * Parsed amount from Withdraw_nextstep; takeMoney reads it on the background task, so it must
	 * be set before execute.
	 */
	private double d_money;
	private String nickname;
	private String availBalance;
	private String money;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_withdraw));
		AlvoRoTools.setPricePoint(withdraw_balance);
		withdraw_balance.addTextChangedListener(this);
		//获取服务费率，并显示
		BigDecimal feeRate = this.getLoginUser().getFeeRate();
		// The rate is held as a fraction, so 0.006 becomes 0.600 and is shown as "0.60".
		feeRate = feeRate.multiply(new BigDecimal(100));
		DecimalFormat df = new DecimalFormat("0.00");
		String str_value = df.format(feeRate);
		feeRate_flag.setText("*提现按提现金额"+str_value+"%收取手续费");
		BaseApplication.addDestoryActivity(this, "WithdrawActivity"); // 添加关闭的Activity
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume, so the balance checked in Withdraw_nextstep matches the one last
		// shown.
		nickname = this.getLoginUser().getNickname();
		withdraw_name.setText(nickname);
		availBalance = this.getLoginUser().getAvailBalance();
		hint_getmoney.setText("账户可提现金额"+availBalance+"元");
		}

	public void chooseWithDrawAccount(View v) {
		this.startActivity(ChooseWithDrawAccountActivity.class);
	}

	@SuppressLint("NewApi")
	public void Withdraw_nextstep(View v) {
		money = withdraw_balance.getText().toString();
		String yu_e = availBalance;
		// Empty input is rejected first; otherwise, with a balance of "50.00", an input of "60"
		// exceeds it, "0.5" is under the 1.00 minimum, and "20" starts the request.
		if (money.isEmpty()) {
			super.sendCommMessage("提现金额不能为空");
		} else {
			double e_money = Double.valueOf(yu_e);
			d_money = Double.valueOf(money);
			if (d_money > e_money) {
				super.sendCommMessage("超出本次可提现金额");
			} else if (d_money < 1) {
				super.sendCommMessage("提现金额不能小于1.00元");
			} else {
				Dilog.showDilog(this);
				new takeMoneyTask().execute();

			}
		}
	}
	
	// 提现申请
		public String takeMoney() {
			// Wraps user id, appid, account, openid and d_money as data under cmd "takeMoney",
			// Base64-encodes the JSON with Base64Coder.encodedSafe and posts it to
			// GlobalVariable.URL; the reply string is returned, or null when an exception is
			// thrown before it arrives.
			String s = null;
			try {
				JSONObject data_json = new JSONObject();
				data_json.put("id", this.getLoginUser().getUserid());
				data_json.put("appid", "YOUR_WECHAT_APP_ID");
				data_json.put("myAccount", this.getLoginUser().getMyAccount());
				data_json.put("openid", this.getLoginUser().getOpenid());
				data_json.put("money", d_money);
				
				JSONObject money_json = new JSONObject();
				money_json.put("cmd", "takeMoney");
				money_json.put("data", data_json);
				System.out.println(money_json.toString());
				s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(money_json.toString()), new AjaxCallbackImpl<Object>(null, "提现失败") {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// After the base failure handling, the user also sees a network message.
						super.onFailure(t, errorNo, strMsg);
						WithdrawActivity.this.sendCommMessage("网络不给力");
					}
					
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		
		private class takeMoneyTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {
				return WithdrawActivity.this.takeMoney();
			}

			@Override
			protected void onPostExecute(String datas) {
				try {
					// The reply must be JSON with a boolean "success" and, when that is false, a
					// "message" shown to the user; a null or unreadable reply falls into the catch
					// without any message.
					JSONObject jst = new JSONObject(datas);
					Boolean b = jst.getBoolean("success");
					if (b) {
						Intent intent = new Intent(getApplicationContext(),WithdrawDetailActivity.class);
						intent.putExtra("money", money);
						// WithdrawDetailActivity reads 1 as the WeChat wallet style; money is the
						// raw typed text, not d_money.
						intent.putExtra("withdraw", 1);
						startActivity(intent);
						WithdrawActivity.this.finish();
					} else {
						WithdrawActivity.this.sendCommMessage(jst.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is closed after success, a server message, or a failed or unreadable
				// reply alike.
				Dilog.closeDilog(true, false);
			}
		}
		
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s; e.g. input "100" with rate 0.006 gives a fee of 0.6,
		// formatted by jinyi, and if that yields "0.60" the total shown is ￥100.60, the amount
		// plus the fee. Empty input clears both labels.
		String money = withdraw_balance.getText().toString();
		BigDecimal feeRate = this.getLoginUser().getFeeRate();
		if(money!=null&&money.length()>0){
			BigDecimal big_money = new BigDecimal(money);
			double fee_money = big_money.multiply(feeRate).doubleValue();
			String str_money = AlvoRoTools.jinyi(getApplicationContext(), fee_money);
			poundage.setText("手续费:￥"+str_money);
			show_outmoney.setText("￥"+big_money.add(new BigDecimal(str_money)));
		}else{
			poundage.setText("");
			show_outmoney.setText("");
		}
		
	}
}
