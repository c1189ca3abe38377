/*
 * Shows the app's version name and opens WebActivity from three rows, each passing a different
 * flag value: agreement, question or know.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.app.lib.utils.Tools;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 了解苗宝
 */
public class KnowMBActivity extends BaseAcvtivity {

	// 苗宝资讯
	@ViewInject(click = "Know_mb", id = R.id.know_mb)
	RelativeLayout know_mb;

	// 苗宝使用帮助与问题
	@ViewInject(click = "Account_problem", id = R.id.account_problem)
	RelativeLayout account_problem;

	// 苗宝服务协议
	@ViewInject(click = "Mb_agreement", id = R.id.mb_agreement)
	RelativeLayout mb_agreement;

	// 版本号
	@ViewInject(id = R.id.version)
	TextView version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_know_mb));
		// Prefix followed by the versionName from Tools.getPackageInfo(), read once when the
		// screen is created.
		version.setText("版本号: V"
				+ Tools.getPackageInfo().versionName);
	}
	
	//服务协议
	public void Mb_agreement(View v){
		// The three handlers differ only in the flag extra passed to WebActivity.
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("flag", "agreement");
		startActivity(intent);
	}
	//苗宝使用帮助与问题
	public void Account_problem(View v){
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("flag", "question");
		startActivity(intent);
	}
	
	//苗宝资讯
	public void Know_mb(View v){
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("flag", "know");
		startActivity(intent);
	}

}
