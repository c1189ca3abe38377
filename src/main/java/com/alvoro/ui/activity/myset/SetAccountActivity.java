/*
 * Shows the logged-in user's bound WeChat nickname and bank card, and starts the binding screens:
 * WeChat with request code 1 and bank card with request code 2. If an account is already bound, a
 * confirmation dialog comes first. onActivityResult updates the labels from the extras those
 * screens return. Each Set_ click records account_style (1 bank, 2 WeChat), which the popup built
 * by showPopupWindow and initPop reads to choose between a withdraw screen and rebinding.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.app.lib.widget.MyAlertDialog;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetAccountActivity extends BaseAcvtivity {
	@ViewInject(click = "Set_wx", id = R.id.set_wx)
	RelativeLayout set_wx;
	@ViewInject(click = "Set_bankcard", id = R.id.set_bankcard)
	RelativeLayout set_bankcard;
	@ViewInject(id = R.id.weixin_user)
	TextView weixin_user;
	@ViewInject(id = R.id.bankcard)
	TextView bankcard;
	private String bankname;
	private String bank_card;
	private String bankcard_used;
	private String weixin_user_text;
	private PopupWindow popWindow;
	private LinearLayout cancel;
	private TextView take_account,update_account,account_name;
	private int account_flag;
    private String account_name_text;
    /**
     * 1 for bank card and 2 for WeChat, set by the last Set_ click; the popup buttons branch on
     * it, and the initial 0 matches neither branch.
     */
    private int account_style;
    public static final int WX_NAME = 1;
    public static final int BANK_CARD = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_set_account));
		// Defaults to 0 when the caller sends no such extra.
		account_flag = getIntent().getIntExtra("account_flag", 0);
		weixin_user_text = getLoginUser().getNickname();
			// A non-empty nickname counts as a bound WeChat account.
			if (weixin_user_text != null && weixin_user_text.length() > 0) {
				weixin_user.setText(weixin_user_text);
			} else {
				weixin_user.setText("未绑定");
			}
		bankname = getLoginUser().getBankname();
		bank_card = getLoginUser().getBankcard();
		bankcard_used = getLoginUser().getBankcard_used();
			// Binding is judged by the bank name alone; the label reads name, " 尾号", card tail,
			// then the usage text.
			if (bankname != null && bankname.length() > 0) {
				bankcard.setText(bankname + " 尾号" + bank_card + " "
						+ bankcard_used);
			} else {
				bankcard.setText("未绑定");
			}
	}

	/**
	 * If a bank card is already bound, the user confirms rebinding in a type-1 dialog; otherwise
	 * the binding screen opens directly with request code 2.
	 */
	public void Set_bankcard(View v) {
		account_style = 1;
		if (getLoginUser().getBankname() != null
				&& getLoginUser().getBankname().length() > 0) {
			String msg = "已绑定" + getLoginUser().getBankname() + " 尾号"
					+ getLoginUser().getBankcard() + " "
					+ getLoginUser().getBankcard_used() + ",确定重新绑定银行卡？";
			showAlertDilog(msg,1);
		}else{
		Intent intent = new Intent(getApplicationContext(),
				SetBankcardActivity.class);
		startActivityForResult(intent, 2);
		}
	}

	/**
	 * Same flow as Set_bankcard for WeChat, with dialog type 2 and request code 1.
	 */
	public void Set_wx(View v) {
		account_style = 2;
		if (getLoginUser().getNickname() != null
				&& getLoginUser().getNickname().length() > 0) {
			String msg = "已绑定微信号" + getLoginUser().getNickname()
					+ ",确定重新绑定微信号？";
			showAlertDilog(msg,2);
		}else{
			Intent intent = new Intent(getApplicationContext(),
					BoundWXActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	
	/**
	 * The layout is inflated fresh on each call, so initPop rebinds the popup fields to the new
	 * views every time.
	 */
	private void showPopupWindow(View parent) {  
	    	View view = View.inflate(this, R.layout.pop_choose_account, null);  
	    	popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);  //适应屏幕
	        initPop(view);
	        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);//动画
	        popWindow.setFocusable(true); //设置弹窗之外的地方可以被点击，但是不会执行那里的点击事件
	        popWindow.setOutsideTouchable(true);// 设置外部可点击  
	        popWindow.setBackgroundDrawable(new BitmapDrawable()); //一定要加上这句，外部点击才起作用 
	        popWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
	        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  
	    }  
	    
	public void initPop(View view){
		account_name = (TextView) view.findViewById(R.id.account_name);
		account_name.setText(account_name_text);
		take_account = (TextView) view.findViewById(R.id.take_account);		
		update_account = (TextView) view.findViewById(R.id.update_account);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);	
		// Stores the chosen account_style in preferences before opening the matching withdraw
		// screen, then always finishes this activity, even when account_style matched neither
		// branch.
		take_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				if(account_style==1){
					setIntPF("account_style", 1);			
					Intent intent = new Intent(getApplicationContext(),
							BankWithdrawActivity.class);
					startActivity(intent);
				}else if(account_style==2){
					setIntPF("account_style", 2);	
					Intent intent = new Intent(getApplicationContext(),
							WithdrawActivity.class);
					startActivity(intent);
				}		
				finish();
			}
		});
		// Restarts the binding flow with the same request codes as Set_bankcard and Set_wx, so
		// onActivityResult updates the labels.
		update_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				if(account_style==1){
					Intent intent = new Intent(getApplicationContext(),
							SetBankcardActivity.class);
					startActivityForResult(intent, 2);
				}else if(account_style==2){
					Intent intent = new Intent(getApplicationContext(),
							BoundWXActivity.class);
					startActivityForResult(intent, 1);
				}		 
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				popWindow.dismiss();		
			}
		});
	}
	
	
	/**
	 * The cancel button only closes the dialog; confirming with type 1 opens bank-card binding,
	 * and any other type opens WeChat binding.
	 */
	private void showAlertDilog(String msg,final int type) {
		final MyAlertDialog dialog = new MyAlertDialog(this).builder(true)
				.setMsg(msg, 40).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==1){
							Intent intent = new Intent(getApplicationContext(),
									SetBankcardActivity.class);
							startActivityForResult(intent, 2);	
						}else{
							Intent intent = new Intent(getApplicationContext(),
									BoundWXActivity.class);
							startActivityForResult(intent, 1);	
						}
					}
				});
				
				dialog.setCancelable(false);
				dialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a label changes only when the returned intent carries the
		// expected extra. Case 1 has no break, so a WeChat result also runs the bank-card check,
		// which does nothing unless "bankinfo" is present.
		switch (requestCode) {
		case 1:
			if (data != null && data.hasExtra("nickname")) {
				String nickname = data.getStringExtra("nickname");
				weixin_user.setText(nickname);
			}
		case 2:
			if (data != null && data.hasExtra("bankinfo")) {
				String bankinfo = data.getStringExtra("bankinfo");
				bankcard.setText(bankinfo);
			}
			break;
		default:
			break;
		}
	}
}
