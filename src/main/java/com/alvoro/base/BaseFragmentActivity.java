/*
 * Base for fragment-hosting screens built on CustomizeFragment, mirroring BaseAcvtivity's app
 * access, scaling helpers, resume command and Baidu StatService reporting. Handler messages are
 * ignored here, since custHandleMessage is empty.
 */
package com.alvoro.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.app.lib.CustomizeApplication;
import com.app.lib.CustomizeFragment;
import com.app.lib.core.CommandEvent;
import com.app.lib.core.CommandListener;
import com.app.lib.utils.RelayoutTool;
import com.baidu.mobstat.StatService;
import com.alvoro.ui.activity.WelcomeActivity;

public  abstract  class BaseFragmentActivity  extends CustomizeFragment {

	protected                  boolean isNeedNotContinue;

	@Override
	public void custHandleMessage(Message msg) {

	}
	public       BaseApplication  getApp(){
                   return  (BaseApplication)BaseApplication.getInstance() ;
	}
	public       float            getSX(float   x) {
                   return  RelayoutTool.getSclaX(x);
	}

	public       float            getSY(float   y) {
                   return   RelayoutTool.getSclaY(y);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate. When isLuanchActivity is false, it starts
		// WelcomeActivity with NEW_TASK and CLEAR_TOP but neither finishes this activity nor adds
		// CLEAR_TASK, so creation continues normally.
		if(!isLuanchActivity()){
			 Intent  intent = new Intent(this, WelcomeActivity.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		CommandListener cl = CustomizeApplication

				.getInstance().getActivityStack().getCurrentListener();

		// Sends command 201 only when the current listener's class name equals this activity's
		// class name, and does so before super.onResume.
		if (null != cl && cl.getClass().getName().equals(getClass().getName())) {
			getApp().getActivityStack().notifyCommandRecived(
					new CommandEvent(201, null));
		}
		super.onResume();
		StatService.onResume(this);

	}
	@Override
	public void setContentView(View root) {
		super.setContentView(root);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
}
