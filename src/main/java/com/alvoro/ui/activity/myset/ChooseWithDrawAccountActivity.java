/*
 * Lets the user pick a withdrawal target, either a bank card or a WeChat wallet, and shows the
 * currently bound details of each, taken from the login user. Tapping either row records the
 * choice in account_style together with the popup texts, then shows a centered full-screen popup.
 * From the popup the user can withdraw to that account, which closes the other withdraw screen and
 * opens the matching one. The user can also bind or change the account through SetBankcardActivity
 * or BoundWXActivity, started for a result. A returned nickname or bank text updates the labels in
 * onActivityResult.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.base.BaseApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseWithDrawAccountActivity extends BaseAcvtivity {


	
	// 收款账户选择界面：
	// 1、绑定银行卡提现
	// 2、绑定微信钱包提现
	
	private PopupWindow popWindow;
	private LinearLayout cancel;
	private TextView account_name, take_account, update_account;
	public static final int WX_NAME = 1;
	public static final int BANK_CARD = 2;
	/**
	 * 1 means bank card and 2 means WeChat, set by Set_bankcard and Set_wx before showPopupWindow
	 * builds the popup.
	 */
	private int account_style;                      //点击那个账户
	private String account_name_text;
	private String this_account;
	
	private String weixin_user_text,bankname,bank_card,bankcard_used;
	
	@ViewInject(id = R.id.weixin_user)
	TextView weixin_user;
	@ViewInject(id = R.id.bankcard)
	TextView bankcard;
	
	@ViewInject(click = "Set_wx", id = R.id.set_wx)
	RelativeLayout set_wx;
	
	@ViewInject(click = "Set_bankcard", id = R.id.set_bankcard)
	LinearLayout set_bankcard;
	
	@ViewInject(click = "back", id = R.id.ib_title_back)
	LinearLayout back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_choose_withdrawaccount));
		initView();
	}
	
	private void initView() {
		
		weixin_user_text=getLoginUser().getNickname();
		// A null or empty nickname means no WeChat wallet is bound.
		if(weixin_user_text!=null&&weixin_user_text.length()>0){
			weixin_user.setText(weixin_user_text);
		}else{
			weixin_user.setText("未绑定");
		}
		
		bankname =getLoginUser().getBankname();
		bank_card =getLoginUser().getBankcard();
		bankcard_used =getLoginUser().getBankcard_used();
		if(bankname!=null&&bankname.length()>0){
			// The line is the bank name, then 尾号 with the card digits, then the usage text; it is
			// shown only when the bank name is non-empty.
			bankcard.setText(bankname+" 尾号"+bank_card+" "+bankcard_used);
		}else{
			bankcard.setText("未绑定");
		}
		
	}


	public void back(View v){
		finish();
	}
	
	

	public void Set_bankcard(View v) {
		account_style = 1;
		// Built even when nothing is bound; initPop then hides this text and offers binding
		// instead.
		account_name_text = getLoginUser().getBankname()
				+ " 尾号" + getLoginUser().getBankcard() + " " + getLoginUser().getBankcard_used();
		this_account = "提现到该银行卡账户";
		showPopupWindow(v);
	}

	public void Set_wx(View v) {
		account_style = 2;
		account_name_text = "微信 " + getLoginUser().getNickname();
		this_account = "提现到该微信钱包";
		showPopupWindow(v);
	}

	private void showPopupWindow(View parent) {
		View view = View.inflate(this, R.layout.pop_choose_account, null);
		// Focusable popup that covers the screen; the background drawable lets touches outside it
		// dismiss it.
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		initPop(view);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 居中显示
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void initPop(View view) {
		account_name = (TextView) view.findViewById(R.id.account_name);
		account_name.setText(account_name_text);
		take_account = (TextView) view.findViewById(R.id.take_account);
		take_account.setText(this_account);
		update_account = (TextView) view.findViewById(R.id.update_account);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		
		
		
		// With no bound account, the name and the withdraw choice are hidden and the update button
		// becomes a bind button. Otherwise the layout's own text remains on update_account.
		if (account_style == 1 && (getLoginUser().getBankname() == null || getLoginUser().getBankname().isEmpty())) {
			account_name.setVisibility(View.GONE);
			take_account.setVisibility(View.GONE);
			update_account.setText("绑定银行卡");
		} else if (account_style == 2
				&& (getLoginUser().getNickname() == null || getLoginUser().getNickname().isEmpty())) {
			account_name.setVisibility(View.GONE);
			take_account.setVisibility(View.GONE);
			update_account.setText("绑定微信钱包");
		}
		take_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			
					if (account_style == 1) {
						
						// The withdraw preference records which withdraw screen was opened last:
						// -1 for WithdrawActivity and 0 for BankWithdrawActivity. The other screen
						// is passed by name to BaseApplication.destoryActivity before the new one
						// is started.
						if(baseactivity.getIntPF("withdraw")==-1){
							
							BaseApplication.destoryActivity("WithdrawActivity");
							
						}
						// Stored in preferences as well as in the field, because the field is lost
						// when this activity finishes.
						setIntPF("account_style", 1);
						baseactivity.setIntPF("withdraw", 0);
						Intent intent = new Intent(getApplicationContext(),
								BankWithdrawActivity.class);
						startActivity(intent);
			
					} else if (account_style == 2) {
						
						if(baseactivity.getIntPF("withdraw")==0){
							
							BaseApplication.destoryActivity("BankWithdrawActivity");
							
						}
						setIntPF("account_style", 2);
						baseactivity.setIntPF("withdraw", -1);
						Intent intent = new Intent(getApplicationContext(),
								WithdrawActivity.class);
						startActivity(intent);
						
					}
				
				// The chooser closes after starting a withdraw screen, but stays open after a bind
				// so that onActivityResult can refresh the labels.
				finish();
			}

		});

		update_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();		
					if (account_style == 1) {
						Intent intent = new Intent(getApplicationContext(),
								SetBankcardActivity.class);
						// Request codes 2 for the bank and 1 for WeChat select the branch in
						// onActivityResult.
						startActivityForResult(intent, 2);
					} else if (account_style == 2) {
						Intent intent = new Intent(getApplicationContext(),
								BoundWXActivity.class);
						startActivityForResult(intent, 1);
					}
				
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BoundWXActivity returns the nickname under code 1. Case 1 has no break, so it also runs
		// the bankinfo check, which does nothing when that extra is absent.
		switch (requestCode) {
		case 1:
			if (data != null) {
				if (data.hasExtra("nickname")) {
					String nickname = data.getStringExtra("nickname");
					weixin_user.setText(nickname);
				}
			}
		case 2:
			if (data != null) {
				if (data.hasExtra("bankinfo")) {
					String bankinfo = data.getStringExtra("bankinfo");
					bankcard.setText(bankinfo);
				}
			}
			break;
		}
	}
}
