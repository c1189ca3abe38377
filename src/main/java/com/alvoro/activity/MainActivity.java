/*
 * Hosts the app's home screen: a bottom bar of four tabs that swap one fragment container, plus
 * setup that lasts while the screen lives. onCreate registers a connectivity receiver, wires the
 * tabs, starts a one-shot Baidu location request and opens the goods tab. Each tab tap refreshes
 * the news badge, restyles the bar and puts a freshly built fragment into frame_content. Every
 * touch passes through a GestureDetector in dispatchTouchEvent before child views see it. Back
 * opens an exit confirmation that stops the auto-login and push services and calls the app's exit,
 * and onDestroy releases the receiver and location client.
 */
package com.alvoro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.base.BaseFragmentActivity;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.utils.NetReceiver;

/**
 * 首页
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private LinearLayout lin_saomiao, lin_news, lin_goods, lin_myset;
	private ImageView img_saomiao, img_news, img_goods, img_myset;
	private TextView text_saomiao, text_news, text_goods, text_myset;

	/**
	 * Tab indices 0 to 3 passed to setWidgetClick, setReplaceDrawable and replaceFragment; MARK is
	 * set to the same number as the tab last opened.
	 */
	private final int SAOYISAO_ACTION = 0;
	private final int NEWS_ACTION = 1;
	private final int GOODS_ACTION = 2;
	private final int MYSET_ACTION = 3;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private NewgoodsFragment NewgoodsFragment;
	private MipCameraFragment MipCameraFragment;
	private NewsFragment NewsFragment;
	private MySetFragment MySetFragment;
	
	private LinearLayout  panel_function;
	
	/**
	 * Static and public; assigned at the end of onCreate and dereferenced by both touch overrides,
	 * so it must exist before any touch reaches them.
	 */
	public static GestureDetector detector;
	private String currentFragment = null;
	
	public int MARK = 0;
	final int DISTANT = 100;
	public static boolean login_flag = false;
	
	/**
	 * The filter gets CONNECTIVITY_ACTION in onCreate just before the receiver is registered;
	 * onDestroy unregisters it, pairing with that registration.
	 */
	NetReceiver mReceiver= new NetReceiver();
	IntentFilter mFilter = new IntentFilter();
	
    /**
     * Last fix written by MyLocationListenner, kept static and also pushed into the application
     * object.
     */
    public static double latitude;
    public static double longitude;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	BitmapDescriptor mCurrentMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_main));
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mReceiver, mFilter);
	    login_flag = true;
		initUI();
		// loadFirst styles and enables the views that initUI looks up, so initUI must run first.
		loadFirst();
		// The activity itself is the listener, which is why it implements OnGestureListener; each
		// of its callbacks below returns false.
		detector = new GestureDetector(this);
	}

	@SuppressLint("NewApi")
	private void initUI() {
		lin_saomiao = (LinearLayout) this.findViewById(R.id.lin_saomiao);
		lin_saomiao.setOnClickListener(this);
		lin_news = (LinearLayout) this.findViewById(R.id.lin_news);
		lin_news.setOnClickListener(this);
		lin_goods = (LinearLayout) this.findViewById(R.id.lin_goods);
		lin_goods.setOnClickListener(this);
		lin_myset = (LinearLayout) this.findViewById(R.id.lin_myset);
		lin_myset.setOnClickListener(this);

		img_saomiao = (ImageView) this.findViewById(R.id.img_saomiao);
		text_saomiao = (TextView) this.findViewById(R.id.text_saomiao);
		img_news = (ImageView) this.findViewById(R.id.img_news);
		text_news = (TextView) this.findViewById(R.id.text_news);
		img_goods = (ImageView) this.findViewById(R.id.img_goods);
		text_goods = (TextView) this.findViewById(R.id.text_goods);
		img_myset = (ImageView) this.findViewById(R.id.img_myset);
		text_myset = (TextView) this.findViewById(R.id.text_myset);

		panel_function = (LinearLayout) findViewById(R.id.panel_function);
		
		
		// The null check and the isStarted check keep a repeated initUI call from building a
		// second client or registering the listener twice.
		if (mLocClient == null) {
		 	mLocClient = new LocationClient(getApplicationContext());
		 	LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Scan span in milliseconds: 3 × 1000 × 60 = 180000, one fix every three minutes,
			// though the listener stops the client after its first non-null fix.
			option.setScanSpan(3*1000*60);
			mLocClient.setLocOption(option);
		}
	    	
		if (!mLocClient.isStarted()) {
			mLocClient.registerLocationListener(myListener);
			mLocClient.start();
		}
	}

	BadgeView badgeView;
	/**
	 * Builds the badge on the first call and then updates it from the stored "news_count"; a count
	 * of 0 or less hides it. The news tab click relies on this call to make badgeView non-null.
	 */
	public void showNewsCount(){
	  if(badgeView==null){
	 	 badgeView = new BadgeView(this);
	  }
	  // Reads the count through the static BaseAcvtivity.baseactivity, which must already be set
	  // when onResume first calls this.
	  int a=BaseAcvtivity.baseactivity.getIntPF("news_count");
	  if(a>0){
	 	 badgeView.setVisibility(View.VISIBLE);
	 	 // Target, margins and text size are applied again on every positive count, not only when
	 	 // the badge is first built.
	 	 badgeView.setTargetView(lin_news);
		 badgeView.setBadgeMargin(0, 5, 17, 0);
		 badgeView.setText(String.valueOf(a));
		 badgeView.setTextSize(12);
	   }else{
	 	 badgeView.setVisibility(View.GONE);
	   }
	}
	
	private void loadFirst() {
		// The goods tab (index 2) is the start tab; MARK and currentFragment are set the same way
		// a tap on lin_goods sets them.
		setWidgetClick(GOODS_ACTION);
		setReplaceDrawable(GOODS_ACTION);
		replaceFragment(GOODS_ACTION);
		currentFragment = "mallFragment";
		MARK = 2;
	}

	@Override
	public void onClick(View v) {
		// Each branch keeps the same order: badge refresh, enable state, tab styling, fragment
		// swap, then the bookkeeping fields currentFragment and MARK.
		switch (v.getId()) {
		case R.id.lin_saomiao:
			showNewsCount();
			setWidgetClick(SAOYISAO_ACTION);
			setReplaceDrawable(SAOYISAO_ACTION);
			replaceFragment(SAOYISAO_ACTION);
			currentFragment = "financingFragment";
			MARK = 0;
			break;
		case R.id.lin_news:
			showNewsCount();
			// Only the view is hidden; the stored news_count is unchanged, so the next
			// showNewsCount call from another tab or onResume shows the badge again while the
			// count stays above 0.
			badgeView.setVisibility(View.GONE);
			setWidgetClick(NEWS_ACTION);
			setReplaceDrawable(NEWS_ACTION);
			replaceFragment(NEWS_ACTION);
			currentFragment = "travelFragment";
			MARK = 1;
			break;
		case R.id.lin_goods:
			showNewsCount();
			setWidgetClick(GOODS_ACTION);
			setReplaceDrawable(GOODS_ACTION);
			replaceFragment(GOODS_ACTION);
			currentFragment = "mallFragment";
			MARK = 2;
			break;
		case R.id.lin_myset:
			showNewsCount();
			setWidgetClick(MYSET_ACTION);
			setReplaceDrawable(MYSET_ACTION);
			replaceFragment(MYSET_ACTION);
			currentFragment = "centerFragment";
			MARK = 3;
			break;

		}

	}

	private void setReplaceDrawable(int whereAction) {
		// Each of the four tabs is tested on its own, so the chosen one gets the select drawable
		// and colour and the other three the unselect pair; an index outside 0 to 3 leaves all
		// four unselected.
		if (whereAction == SAOYISAO_ACTION) {
			img_saomiao.setBackgroundResource(R.drawable.sao_select);
			text_saomiao.setTextColor(getResources().getColor(R.color.select_bg));
		} else {
			img_saomiao.setBackgroundResource(R.drawable.sao_unselect);
			text_saomiao.setTextColor(getResources().getColor(R.color.unselect_bg));
		}

		if (whereAction == NEWS_ACTION) {
			img_news.setBackgroundResource(R.drawable.msg_select);
			text_news.setTextColor(getResources().getColor(R.color.select_bg));
		} else {
			img_news.setBackgroundResource(R.drawable.msg_unselect);
			text_news.setTextColor(getResources().getColor(R.color.unselect_bg));
		}

		if (whereAction == GOODS_ACTION) {
			img_goods.setBackgroundResource(R.drawable.goods_select);
			text_goods.setTextColor(getResources().getColor(R.color.select_bg));
		} else {
			img_goods.setBackgroundResource(R.drawable.goods_unselect);
			text_goods.setTextColor(getResources().getColor(R.color.unselect_bg));
		}

		if (whereAction == MYSET_ACTION) {
			img_myset.setBackgroundResource(R.drawable.user_select);
			text_myset.setTextColor(getResources().getColor(R.color.select_bg));
		} else {
			img_myset.setBackgroundResource(R.drawable.user_unselect);
			text_myset.setTextColor(getResources().getColor(R.color.unselect_bg));
		}
	}

	private void setWidgetClick(int whereAction) {
		if (whereAction == SAOYISAO_ACTION) {
			lin_saomiao.setEnabled(false);
		} else {
			lin_news.setEnabled(true);
			lin_goods.setEnabled(true);
			lin_myset.setEnabled(true);
		}

		if (whereAction == NEWS_ACTION) {
			lin_news.setEnabled(false);
		} else {
			lin_saomiao.setEnabled(true);
			lin_goods.setEnabled(true);
			lin_myset.setEnabled(true);
		}

		if (whereAction == GOODS_ACTION) {
			lin_goods.setEnabled(false);
		} else {
			lin_saomiao.setEnabled(true);
			lin_news.setEnabled(true);
			lin_myset.setEnabled(true);
		}

		if (whereAction == MYSET_ACTION) {
			lin_myset.setEnabled(false);
		} else {
			lin_saomiao.setEnabled(true);
			lin_news.setEnabled(true);
			lin_goods.setEnabled(true);
		}
	}

	private void replaceFragment(int whereAction) {
		// The manager is fetched once and reused, but a new transaction is begun on every call
		// because a committed transaction cannot be committed again.
		if (fragmentManager == null)
			fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Every switch builds a new fragment instance, so returning to a tab never restores the
		// earlier one's state; the field only holds the latest instance. An index outside 0 to 3
		// begins a transaction that is never committed.
		if (whereAction == SAOYISAO_ACTION) {
			MipCameraFragment=new MipCameraFragment();
			fragmentTransaction.replace(R.id.frame_content,MipCameraFragment);
			fragmentTransaction.commit();
		} else if (whereAction == NEWS_ACTION) {
			NewsFragment = new NewsFragment();
			fragmentTransaction.replace(R.id.frame_content, NewsFragment);
			fragmentTransaction.commit();
		} else if (whereAction == GOODS_ACTION) {
			NewgoodsFragment = new NewgoodsFragment();
			fragmentTransaction.replace(R.id.frame_content, NewgoodsFragment);
			fragmentTransaction.commit();
		} else if (whereAction == MYSET_ACTION) {
			MySetFragment = new MySetFragment();
			fragmentTransaction.replace(R.id.frame_content, MySetFragment);
			fragmentTransaction.commit();
		}

	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it only opens the exit confirmation.
		showAlertDilog();
	}

	private void showAlertDilog() {
		// The negative button's handler is empty, so choosing it runs none of the exit steps.
		MyAlertDialog dialog = new MyAlertDialog(this).builder(false).setMsg("是否确定退出", 35).setTitle("提示")
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Exit order: stop the auto-login service, call the app's exit, clear the
				 // activity stack's command listeners, then stop the push service.
				 Intent i = new Intent(getApplicationContext(), AutoLoginServer.class);
			     getApplicationContext().stopService(i);
				getApp().exit();
				getApp().getActivityStack().removeCommandAllListener(true);
			    PushManager.getInstance().stopService(getApplicationContext());
			}

		});
		dialog.setCancelable(false);
		dialog.show();
	}

	boolean isFling;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity here and are fed to the same
		// detector.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		// isFling is reset on each first-finger down so that a previous gesture cannot suppress
		// this one's ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 重新按下(第一根手指按下时)
			isFling = false;// 参数初始化
		}
		if (detector.onTouchEvent(event)) {// 手势已处理时，把本次事件改为取消
			// The event is changed in place, so the ACTION_UP check below sees the rewritten
			// action: a consumed UP becomes CANCEL and goes out through the else branch, letting
			// children drop their pressed state instead of treating it as a click.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// An UP is handed to children only while isFling is false; otherwise isHandle stays
			// false and the UP is not dispatched.
			if (!isFling) {// 滑动时不执行super.dispatchTouchEvent(event)
				isHandle = super.dispatchTouchEvent(event);
			}
		} else {
			isHandle = super.dispatchTouchEvent(event);
		}
		return isHandle;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	//定位
	public class MyLocationListenner implements BDLocationListener {
        @Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored while the client keeps running and registered, so a later
			// scan can still deliver a fix.
			if (location == null)
				return;
			LatLng point = new LatLng(location.getLatitude(),location.getLongitude());
			latitude = point.latitude;
			longitude = point.longitude;
			// The coordinates are kept on the application object as well as in the static fields.
			getApp().setLatitude(latitude);
			getApp().setLongitude(longitude);
			// Stopping and unregistering after the first non-null fix makes this a one-shot
			// request despite the three-minute scan span.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
    
    @Override
	public void onResume() {
    	// Refreshes the badge each time the screen returns, picking up any change to the stored
    	// news_count.
    	showNewsCount();
		super.onResume();
		// Paired with StatService.onPause below for Baidu Mobile Stats page tracking.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration from onCreate; the location client is stopped here too, covering
		// the case where no fix ever arrived.
		unregisterReceiver(mReceiver);
		mLocClient.stop();
		super.onDestroy();
	}
	
	@Override
	public void custHandleMessage(Message paramMessage) {
		
	}
}
