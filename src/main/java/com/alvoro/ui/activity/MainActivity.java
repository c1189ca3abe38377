/*
 * Hosts the main screen: a pager of four pages switched by a custom tab bar, a connectivity
 * receiver, a one-shot location request, and a gesture filter on touch dispatch. onCreate
 * registers the receiver, sets login_flag and builds the UI. It then creates the shared
 * GestureDetector that onTouchEvent and dispatchTouchEvent call for every touch. Tabs map to page
 * indexes 0 to 3, and selecting any page other than 0 clears the camera fragment cache in
 * FragmentFactory. onDestroy unregisters the receiver, stops the location client and clears the
 * fragment cache.
 */
package com.alvoro.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.app.lib.utils.RelayoutTool;
import com.app.lib.widget.MyAlertDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.jauker.widget.BadgeView;
import com.alvoro.R;
import com.alvoro.adapter.MainDataAdapter;
import com.alvoro.base.BaseFragmentActivity;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.ui.fragment.FragmentFactory;
import com.alvoro.utils.NetReceiver;
import com.alvoro.view.CustomRadioGroup;
import com.alvoro.view.LazyViewPager;
import com.alvoro.view.NoScrollViewPager;

@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseFragmentActivity implements
		GestureDetector.OnGestureListener, CustomRadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener {
	/**
	 * Static flag set to true whenever this screen is created, so it stays true for the life of
	 * the process once the main screen has opened.
	 */
	public static boolean login_flag = false;
	private NoScrollViewPager pager;
	private CustomRadioGroup mTabGroup;

	private MainDataAdapter mPagerAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_main));

		// NetReceiver gets CONNECTIVITY_CHANGE broadcasts from here until the matching
		// unregisterReceiver in onDestroy.
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);

		login_flag = true;
		initUI(savedInstanceState);

		detector = new GestureDetector(this);
	}

	BadgeView badgeView;

	@SuppressLint("NewApi")
	private void initUI(Bundle savedInstanceState) {
		pager = (NoScrollViewPager) findViewById(R.id.frame_content);

		mPagerAdapter = new MainDataAdapter(getSupportFragmentManager());
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(this);

		mTabGroup = (CustomRadioGroup) findViewById(R.id.panel_function);
		mTabGroup.setOnCheckedChangeListener(this);
		// The starting tab is lin_goods, which onCheckedChanged maps to page 2.
		mTabGroup.check(R.id.lin_goods);
		
		// The client is built only once. A scan span of 180000 ms is three minutes between fixes,
		// but the listener stops the client after its first non-null fix.
		if (mLocClient == null) {
			mLocClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps


			option.setCoorType("bd09ll");// 设置坐标类型
			option.setScanSpan(180000);
			mLocClient.setLocOption(option);
		}
		// Registering and starting only when the client is not running keeps the listener from
		// being added twice.
		if (!mLocClient.isStarted()) {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}

		

	}

	

	@Override
	public void onBackPressed() {

		// Back never leaves directly; it only opens the exit confirmation.
		showAlertDilog();

	}

	private void showAlertDilog() {
		MyAlertDialog dialog = new MyAlertDialog(this).builder(false).setMsg("是否确定退出", 35).setTitle("提示").setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming exit undoes what a successful login started: it stops
				// AutoLoginServer, exits the app and stops the push service.
				Intent i=new Intent(getApplicationContext(),AutoLoginServer.class);
				getApplicationContext().stopService(i);
				
				getApp().exit();
				getApp().getActivityStack().removeCommandAllListener(true);
				
				PushManager.getInstance().stopService(getApplicationContext());
				
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void custHandleMessage(Message msg) {
		
	}

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// Each tab id selects a fixed page index without a smooth scroll; unknown ids are ignored.
		switch (checkedId) {
		case R.id.lin_saomiao:
			pager.setCurrentItem(0, false);
			break;
		
		case R.id.lin_news:
			pager.setCurrentItem(1, false);
			break;

		case R.id.lin_goods:
			pager.setCurrentItem(2, false);
			break;
			
		case R.id.lin_myset:
			pager.setCurrentItem(3, false);
			break;
			
		default:
			break;
		}
	}

	public int MARK = 0;
	final int DISTANT = 100;
	NetReceiver mReceiver = new NetReceiver();
	IntentFilter mFilter = new IntentFilter();
	/**
	 * Static and created in onCreate; touch handling depends on it being non-null.
	 */
	public static GestureDetector detector;
	boolean isFling;

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	/**
	 * Every event goes to the detector first. isFling is cleared on each ACTION_DOWN, and an
	 * ACTION_UP is swallowed (returns false) only while isFling is true. Every other event goes
	 * through normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isFling = false;
		}

		// The cancel rewrite happens only when the detector reports a handled gesture, which
		// depends on the callbacks below, all of which return false or do nothing.
		if (detector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (isFling) {
				flag = false;
			} else {
				flag = super.dispatchTouchEvent(ev);
			}

		} else {
			flag = super.dispatchTouchEvent(ev);
		}

		return flag;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stats library expects onResume and onPause in pairs for each screen.
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Releases the receiver, location client and fragment cache set up by this screen before
		// the base class tears down.
		unregisterReceiver(mReceiver);
		mLocClient.stop();
		FragmentFactory.clearFragmentCache();
		super.onDestroy();

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 is the lin_saomiao tab; any other selection drops the cached camera fragment.
		if (position != 0) {
			FragmentFactory.clearMipCameraFragmentCache();
		}

	}
	
	

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Static fields hold the last fix for other code to read; the same values are also pushed to
	 * the application object.
	 */
	public static double latitude,longitude;
	BitmapDescriptor mCurrentMarker;
	boolean isFirstLoc = true;

	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps running, so a later callback can still
			// deliver a position.
			if (location == null)
				return;
			LatLng point = new LatLng(
					location.getLatitude(), location.getLongitude());
			latitude = point.latitude;
			longitude = point.longitude;
			getApp().setLatitude(latitude);
			getApp().setLongitude(longitude);
			// Makes the request one-shot: after the first non-null fix, the client stops and this
			// listener detaches.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
