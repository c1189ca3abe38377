/*
 * Lets the user withdraw available balance to the bank card stored on the logged-in user. Each
 * time the screen resumes, it reloads the card, balance and fee-rate text from getLoginUser and
 * registers the text watcher. Every edit to the amount recomputes the fee and the total. The
 * next-step button checks the amount against the balance and a 1.00 minimum, then GetBankMoneyTask
 * calls takeMoney off the UI thread. On success it opens WithdrawDetailActivity with the amount
 * and finishes; otherwise it shows the server's message.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：银行卡提现
 */

public class BankWithdrawActivity extends BaseAcvtivity implements TextWatcher,View.OnClickListener {

	private EditText mEdMoney;
	private TextView poundage;
	private Button mBtNext;
	private String mUser;
	private String mBankName;
	private String mBankCard;
	private String mMoney;
	private TextView mEdUser;
	private LinearLayout ib_title_back;
	private TextView mTvFeeRate;
	private RelativeLayout bankWithdraw;
	private TextView mTvBalance;
	private String mBalance;
	private TextView show_outmoney;

	/**
	 * Holds the amount parsed at the last next-step press and is used for the balance and minimum
	 * checks.
	 */
	private double d_money;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,R.layout.activity_bank_withdraw));
		initView();
		BaseApplication.addDestoryActivity(this, "BankWithdrawActivity");
	}

	private void initView() {
		
		mEdUser = (TextView) findViewById(R.id.bank_withdraw_name);
		mEdMoney = (EditText) findViewById(R.id.bank_withdraw_balance);
		mTvBalance = (TextView) findViewById(R.id.bank_hint_getmoney);
		mTvFeeRate = (TextView) findViewById(R.id.bank_feeRate_flag);
		mBtNext = (Button) findViewById(R.id.withdraw_nextstep);
		poundage = (TextView) findViewById(R.id.bank_poundage);
		show_outmoney = (TextView) findViewById(R.id.bank_show_outmoney);
		
		ib_title_back = (LinearLayout) findViewById(R.id.ib_title_back);
		bankWithdraw = (RelativeLayout) findViewById(R.id.withdraw);

		ib_title_back.setOnClickListener(this);
		mBtNext.setOnClickListener(this);
		bankWithdraw.setOnClickListener(this);
	}

	/**
	 * Runs from onResume, so card and balance are re-read from the login user after returning from
	 * ChooseWithDrawAccountActivity.
	 */
	private void initData() {
		
		mUser = getLoginUser().getBankcard_used();
		mBankName = getLoginUser().getBankname();
		mBankCard = getLoginUser().getBankcard();
		mBalance = getLoginUser().getAvailBalance();
		
		mEdUser.setText(mBankName + " " + mBankCard + " " + mUser);
		mTvBalance.setText("账户可提现金额" + mBalance +"元");
		AlvoRoTools.setPricePoint(mEdMoney);
		mEdMoney.addTextChangedListener(this);
		
		BigDecimal feeRate = getLoginUser().getFeeRate();
		// The rate is shown as a percentage; for example, a rate of 0.006 times 100 formats as
		// "0.60" and is displayed with %.
		feeRate = feeRate.multiply(new BigDecimal(100));
		DecimalFormat df = new DecimalFormat("0.00");  
		String str_value = df.format(feeRate);
		
		mTvFeeRate.setText("*提现按提现金额"+str_value+"%收取手续费");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Reads the field's current text rather than the s argument.
		String money = mEdMoney.getText().toString();
		
		BigDecimal feeRate = getLoginUser().getFeeRate();
		
		if(money!=null && money.length()>0){
			BigDecimal big_money = new BigDecimal(money);
			
			// The fee is amount times feeRate; for example, 100 at rate 0.006 gives 0.6 before
			// AlvoRoTools.jinyi formats it.
			double fee_money = big_money.multiply(feeRate).doubleValue();
			
			String str_money = AlvoRoTools.jinyi(getApplicationContext(), fee_money);
			
			poundage.setText("手续费:￥"+str_money);
			
			// The total shown is the typed amount plus the formatted fee, parsed back into a
			// BigDecimal; an empty field clears both labels.
			show_outmoney.setText("￥"+big_money.add(new BigDecimal(str_money)));
			
		}else{
			poundage.setText("");
			show_outmoney.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.ib_title_back:
			finish();
			break;
		// 更改提现账号
		case R.id.withdraw:
			 
			startActivity(ChooseWithDrawAccountActivity.class);

			break;
		// 下一步
		case R.id.withdraw_nextstep:

			mMoney = mEdMoney.getText().toString().trim();

			String yu_e = mBalance;
			
			 // The checks run in this order, each returning early: empty input, more than the
			 // balance, then less than 1.00.
			 if(mMoney.isEmpty()){
				 sendCommMessage("提现金额不能为空");
				 return;
			 }
			 
			 // The comparison uses doubles parsed from the balance string and the typed amount.
			 double e_money = Double.valueOf(yu_e);
			 d_money = Double.valueOf(mMoney);
			
			 if(d_money>e_money){
				 sendCommMessage("超出本次可提现金额");
				 return;
			 }
			 
			 // For example, 0.50 is rejected here even when the balance covers it.
			 if(d_money<1.00){
				 sendCommMessage("提现金额不能小于1.00元");
				 return;
			 }
			 
			 Dilog.showDilog(this);
			 new GetBankMoneyTask().execute();

			break;

		default:
			break;
		}
	}

	/**
	 * Posts cmd unionPayCash with the amount, user id and myAccount, and returns the raw reply; it
	 * returns null if an exception is thrown.
	 */
	private String takeMoney(){
		String s = null;
		try {
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("money", mMoney);
			jsonObject.put("id", getLoginUser().getUserid());
			jsonObject.put("myAccount", getLoginUser().getMyAccount());
			
			JSONObject json_data = new JSONObject();
			json_data.put("cmd", "unionPayCash");
			json_data.put("data", jsonObject);
			
			s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(json_data.toString()),new AjaxCallbackImpl<Object>(null, "提现失败") {
				
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
					// The dialog is closed through runOnUiThread, so it happens on the UI thread
					// whichever thread calls onFailure.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Dilog.closeDilog(true, false);
						}
					});
				}
				
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	class GetBankMoneyTask extends AsyncTask<String , Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			return takeMoney();
		}

		@Override
		protected void onPostExecute(String result) {
			// 请求失败时没有返回内容
			if(result != null){
				try {
					JSONObject jst = new JSONObject(result);
					boolean b = jst.getBoolean("success");
					if(b){
						Intent intent = new Intent(getApplicationContext(), WithdrawDetailActivity.class);
						intent.putExtra("money", mMoney);
						// The amount from mMoney goes to the detail screen together with a
						// withdraw value of 0.
						intent.putExtra("withdraw", 0);
						startActivity(intent);
						finish();
					}else{
						// When success is false, the server's message text is shown as is.
						sendCommMessage(jst.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is closed in every case, including a null result.
			Dilog.closeDilog(true, false);
		}
		
	}

}
