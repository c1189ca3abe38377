/*
 * Shows a camera fragment inside the main layout with the function panel hidden, and listens for
 * connectivity changes while open. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired. A static flag is copied from the launch intent's
 * track_number_flag extra and reset in onDestroy.
 */
package com.alvoro.ui.activity.mipcamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseFragmentActivity;
import com.alvoro.ui.fragment.MipCameraFragment;
import com.alvoro.utils.AlvoRoTools;
import com.alvoro.utils.NetReceiver;
import com.alvoro.view.CustomRadioGroup;
import com.alvoro.view.NoScrollViewPager;

public class TrackNumberMipActivity extends BaseFragmentActivity {

	private NoScrollViewPager pager;
	private MipCameraFragment MipCameraFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CustomRadioGroup panel_function;
	/**
	 * Registered for CONNECTIVITY_CHANGE in onCreate; onDestroy unregisters it.
	 */
	NetReceiver mReceiver = new NetReceiver();
	IntentFilter mFilter = new IntentFilter();
	/**
	 * Static; written when the intent carries the extra and cleared in onDestroy.
	 */
	public static boolean track_number_flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_main));
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		initUI();
		loadFirst();

	}

	@SuppressLint("NewApi")
	private void initUI() {
		panel_function = (CustomRadioGroup) findViewById(R.id.panel_function);
		panel_function.setVisibility(View.GONE);
		// The flag changes only when the extra is present, so a launch without the extra keeps the
		// current static value.
		Intent i=getIntent();
		if(i.hasExtra("track_number_flag")){
			track_number_flag=i.getBooleanExtra("track_number_flag",false);
		}
	}

	/**
	 * Replaces the content of frame_content1 with a new MipCameraFragment. The manager is fetched
	 * once and then reused.
	 */
	private void loadFirst() {

		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		MipCameraFragment = new MipCameraFragment();
		fragmentTransaction.replace(R.id.frame_content1, MipCameraFragment);
		fragmentTransaction.commit();

	}

	
	@Override
	public void custHandleMessage(Message paramMessage) {}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		
		// Unregistered before super.onDestroy, so the receiver registered in onCreate does not
		// outlive the activity.
		unregisterReceiver(mReceiver);
		track_number_flag = false;
		super.onDestroy();// 记录销毁的时间
		System.out.println(AlvoRoTools.getdata_time());

	}
}
