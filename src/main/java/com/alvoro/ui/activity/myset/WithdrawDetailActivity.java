/*
 * Confirms a finished withdrawal. The "withdraw" extra picks the bank card or WeChat wallet label
 * and account text, and the "money" extra is shown as the amount. The OK button opens
 * MyAccountActivity and closes this screen.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class WithdrawDetailActivity extends BaseAcvtivity {


	@ViewInject(click = "Withdraw_ok", id = R.id.withdraw_ok)
	Button withdraw;
	@ViewInject(id=R.id.CXK)
	TextView mTvStyle;
	@ViewInject(id=R.id.out_money)
	TextView out_money;
	@ViewInject(id=R.id.wx_nickname)
	TextView wx_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_withdraw_detail));
		Intent intent = getIntent();
		// A missing extra defaults to 0, the bank card style; values other than 0 and 1 leave both
		// labels unchanged.
		int style = intent.getIntExtra("withdraw", 0);
		if(style==0){
			mTvStyle.setText("银联");
			// Bank name, card and used-card text are joined with no separator.
			wx_nickname.setText(this.getLoginUser().getBankname()+this.getLoginUser().getBankcard()+this.getLoginUser().getBankcard_used());
		}else if(style==1){
			mTvStyle.setText("微信钱包");
			wx_nickname.setText(this.getLoginUser().getNickname());
		}
		
		String money = intent.getStringExtra("money");
        out_money.setText("￥"+money);
        
	}

	public void Withdraw_ok(View v) {
		startActivity(MyAccountActivity.class);
		finish();	
	}
}
