/*
 * Shows the logged-in seller's orders in three swipeable tabs, with header counts and order lists
 * that both come from the server. A tab change or resume clears the shared order list, resets the
 * page offset and starts getorderCountTask for the tab's ship_flag. When that count reply succeeds
 * and the tab is unchanged, queryOrderDetailsTask loads the first page. Pulling up on a tab's list
 * moves start forward by COUNT and appends the next page to the same list. All three lists share
 * mlist, start, ship_flag and one adapter, so each task records the tab and offset it was started
 * for and drops a reply that no longer matches them.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.Orders;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseAcvtivity implements AdapterView.OnItemClickListener {
	/**
	 * Header count labels, filled from the deliver, netDelivery and refund fields of the decoded
	 * count reply.
	 */
	@ViewInject(id = R.id.deliver) TextView deliver_text;
	@ViewInject(id = R.id.netDelivery) TextView netDelivery_text;
	@ViewInject(id = R.id.refunded) TextView refunded_text;
	ViewPager mViewPager;
	private LinearLayout linearLayout1;
	private PullToRefreshListView listview1,listview2,listview3;
	private AppAdapter mAdapter;

	/**
	 * The cursor's next animation starts from currIndex times textViewW; textViewW stays 0 until
	 * the first tab change reads it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int textViewW = 0;// 页卡宽度
	private List<View> listViews; // Tab页面列表
	private View view1, view2, view3;// 各个页面
	private RelativeLayout Re1,Re2,Re3;
	private TextView no_order_tips1,no_order_tips2,no_order_tips3;
	/**
	 * Orders of the tab currently shown; every tab's list reads it through mAdapter, so it is
	 * cleared on each tab change and resume before loading.
	 */
	private ArrayList<Orders> mlist = new ArrayList<>();
	private ImageView imageView;
	/**
	 * These three values are the deliveryStatus sent for tabs 0, 1 and 2; ship_flag holds the one
	 * for the tab shown, starting at 1 for tab 0.
	 */
	private int not_shipping = 1;
	private int shipping = 2;
	private int refund = 3;
	private int ship_flag = 1;
	/**
	 * start is the startItem offset of the last page requested and COUNT the page size; after two
	 * pull-ups start is 20, and the request asks for startItem 20 with item 10.
	 */
	private int start = 0;
	private int COUNT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_order));
		// initControl must run first, because initViewPager and InitImageView use the mViewPager
		// and imageView it finds.
		initControl();
		initViewPager();
		InitTextView();
		InitImageView();
	}

	private void initControl() {
		imageView = (ImageView) findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		mViewPager = (ViewPager) findViewById(R.id.my_order_list);
		// With three pages, a limit of 2 keeps every page attached, so the lists found in initList
		// survive switching.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void initViewPager() {
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// The three pages inflate the same layout, so each is searched separately in initList for
		// its own list and empty-tip view.
		view1 = mInflater.inflate(R.layout.activity_order_list, null);
		view2 = mInflater.inflate(R.layout.activity_order_list, null);
		view3 = mInflater.inflate(R.layout.activity_order_list, null);
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so this first selection starts no load; the
		// first load comes from onResume.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initList();
	}

	private void initList() {
		no_order_tips1 = (TextView) view1.findViewById(R.id.no_order_tips);
		no_order_tips2 = (TextView) view2.findViewById(R.id.no_order_tips);
		no_order_tips3 = (TextView) view3.findViewById(R.id.no_order_tips);
		listview1 = (PullToRefreshListView) view1.findViewById(R.id.groupListView);
		listview2 = (PullToRefreshListView) view2.findViewById(R.id.groupListView);
		listview3 = (PullToRefreshListView) view3.findViewById(R.id.groupListView);
		// PULL_FROM_END means only pulling up past the bottom refreshes, which is the page-forward
		// path; the pull-down callbacks below are empty.
		listview1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview3.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview1.setOnItemClickListener(this);
		listview2.setOnItemClickListener(this);
		listview3.setOnItemClickListener(this);
		// 设置上拉加载的提示文字
		ILoadingLayout endLabels1 = listview1.getLoadingLayoutProxy(false, true);
		ILoadingLayout endLabels2 = listview2.getLoadingLayoutProxy(false, true);
		ILoadingLayout endLabels3 = listview3.getLoadingLayoutProxy(false, true);
		// Set the pull up labels
		endLabels1.setPullLabel("上拉刷新.");
		endLabels1.setRefreshingLabel("正在刷新");
		endLabels1.setReleaseLabel("松开刷新");
		// Set the pull up labels
		endLabels2.setPullLabel("上拉刷新.");
		endLabels2.setRefreshingLabel("正在刷新");
		endLabels2.setReleaseLabel("松开刷新");
		// Set the pull up labels
		endLabels3.setPullLabel("上拉刷新.");
		endLabels3.setRefreshingLabel("正在刷新");
		endLabels3.setReleaseLabel("松开刷新");
		listview1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// start is advanced before the task is built because the task records it as its
				// offset and queryOrderDetails sends it; 0 becomes 10, so startItem 10 is
				// requested.
				start = start+COUNT;
				new queryOrderDetailsTask().execute();
			}

		});
		listview2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same paging step as the first list; start and ship_flag are shared, so the page
				// follows whichever tab is shown.
				start = start+COUNT;
				new queryOrderDetailsTask().execute();
			}

		});
		listview3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same paging step for the third tab's list.
				start = start+COUNT;
				new queryOrderDetailsTask().execute();
			}

		});
	}


	private void InitTextView() {
		Re1 = (RelativeLayout)findViewById(R.id.Re1);
		Re2 = (RelativeLayout)findViewById(R.id.Re2);
		Re3 = (RelativeLayout)findViewById(R.id.Re3);
		// A header click only moves the pager; the page change listener then does the clearing and
		// loading.
		Re1.setOnClickListener(new MyOnClickListener(0));
		Re2.setOnClickListener(new MyOnClickListener(1));
		Re3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/**
	 * 选中page的TextView的颜色
	 */
	private void setTextTitleSelectedColor(int arg0) {
		// Each header inside linearLayout1 holds a count TextView at child 0 and a label at child
		// 1; the header at arg0 gets 0xfffc6035, and the others get grey.
		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout mTextView = (RelativeLayout) linearLayout1.getChildAt(i);// 获取每个item
			TextView text_number = (TextView) mTextView.getChildAt(0);// 获取数量控件
			TextView mText = (TextView) mTextView.getChildAt(1);// 获取文本控件
			if (arg0 == i) {
				text_number.setTextColor(0xfffc6035);
				mText.setTextColor(0xfffc6035);
			} else {
				text_number.setTextColor(0xff969696);
				mText.setTextColor(0xff969696);
			}
		}
	}

	/**
	 * 动态设置imageView的宽度
	 */
	@SuppressWarnings("deprecation")
	private void setImageViewWidth(int width) {
		// The layout params are replaced only when the width differs, so repeated tab changes
		// don't relayout the cursor needlessly.
		if (width != imageView.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			laParams.width = width;
			imageView.setLayoutParams(laParams);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Clearing first keeps the old tab's rows out of the shared list while the new tab's
			// load runs.
			mlist.clear();
			// The width is read at the first tab change, once the header has been laid out; before
			// layout getWidth returns 0.
			if (textViewW == 0) {
				textViewW = Re1.getWidth();
			}
			// Slides the cursor from the old tab's slot to the new one: with 240 px headers, going
			// from tab 0 to tab 2 moves it from x 0 to x 480 over 300 ms.
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * arg0, 0, 0);
			// currIndex changes only after the animation is built, since the start position needs
			// the old index.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			setTextTitleSelectedColor(arg0);
			setImageViewWidth(textViewW);
			// A new tab always restarts at the first page.
			start = 0 ;
			// ship_flag must be set before the task is created, because getorderCountTask captures
			// it at construction; indexes 0, 1 and 2 map to 1, 2 and 3.
			if(arg0==0){
				ship_flag = not_shipping;
				Dilog.showDilog(MyOrderActivity.this);
				new getorderCountTask().execute();
			}else if(arg0==1){
				ship_flag = shipping;
				Dilog.showDilog(MyOrderActivity.this);
				new getorderCountTask().execute();
			}else if(arg0==2){
				ship_flag = refund;
				Dilog.showDilog(MyOrderActivity.this);
				new getorderCountTask().execute();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * 定义适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the same view instance that instantiateItem added, so pages are reused and never
		 * re-inflated.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews != null ? mListViews.size() : 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/*
	 * 设置cursor
	 */
	private void InitImageView() {

		Matrix matrix = new Matrix();
		// A (0, 0) translate leaves the matrix at identity; the cursor's movement comes from the
		// TranslateAnimation in onPageSelected.
		matrix.postTranslate(0, 0);
		imageView.setImageMatrix(matrix);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg0 is whichever of the three lists was tapped; all of them are backed by mlist, so the
		// row's Orders carries the id and both statuses for the detail screen.
		Orders orders = (Orders) arg0.getItemAtPosition(arg2);
		Intent i = new Intent(getApplicationContext(), MyOrderDetailActivity.class);
		i.putExtra("orderId", orders.order_Id);
		i.putExtra("deliveryStatus", orders.order_stauts);
		i.putExtra("refundStatus", orders.refundStatus);
		startActivity(i);
	}

	/**
	 * The constructor stores the holder as the view's tag, so getView can read it back the same
	 * way for fresh and recycled rows.
	 */
	class ViewHolder {
		ImageView orderinfo_img;
		TextView order_number,order_person,order_time,order_status;

		public ViewHolder(View view) {
			orderinfo_img = (ImageView) view.findViewById(R.id.orderinfo_img);
			order_number = (TextView) view.findViewById(R.id.order_number);
			order_person = (TextView) view.findViewById(R.id.order_person);
			order_time = (TextView) view.findViewById(R.id.order_time);
			order_status = (TextView) view.findViewById(R.id.order_status);
			view.setTag(this);
		}
	}

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Orders getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Only a new row is inflated and relaid out; a recycled convertView already carries
			// its holder.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_order_item, null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			Orders orders = getItem(position);
			// Glide loads order_photo into the row image, shows ic_error if the load fails, and
			// caches on disk.
			Glide.with(getApplicationContext()).load(orders.order_photo).error(R.drawable.ic_error).fitCenter().centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.orderinfo_img);
			holder.order_number.setText("订单号:"+orders.order_Id);
			holder.order_person.setText("收货人:"+orders.order_consignee);
			holder.order_time.setText(orders.order_create_time);
			int order_stauts = orders.order_stauts;
			int refundStatus = orders.refundStatus; 
			// Refund status decides first: 0 means no refund, and then order_stauts 1 or 2 picks
			// awaiting-shipment or shipped; refund statuses 1, 2 and 3 pick refunding, refunded
			// and refund failed.
			if(refundStatus==0){
				if(order_stauts==1){
					holder.order_status.setText("待发货");
				}else if(order_stauts==2){
					holder.order_status.setText("已发货");
				}
			}else if(refundStatus==1){
				holder.order_status.setText("退款中");
			}else if(refundStatus==2){
				holder.order_status.setText("退款成功");
			}else if(refundStatus==3){
				holder.order_status.setText("退款失败");
			}
			
			return convertView;
		}
	}
	
	// 返回结果
	public String getorderCount() {
		// Returns the reply text from sendPost, or null if building or sending the request throws.
		String s = null;
		try {
			JSONObject userdata = new JSONObject();
			// The request is {"cmd":"orderCount","data":{"salersId":id}}, Base64-encoded with
			// encodedSafe and posted to GlobalVariable.URL; it runs from doInBackground, off the
			// main thread.
			userdata.put("salersId", getLoginUser().getUserid());
			JSONObject data_json = new JSONObject();
			data_json.put("cmd", "orderCount");
			data_json.put("data", userdata);
			s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(data_json.toString()), new AjaxCallbackImpl<Object>(null,"查询统计失败") {
				// A failed post reports a network message and closes the loading dialog that
				// onPageSelected or onResume opened.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
					Dilog.closeDilog(true, false);
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
		return s;
	}

	
	private class getorderCountTask extends AsyncTask<String, Integer, String> {
		// The tab this load is for; once another tab is chosen, that tab's own load lists its orders.
		int flag = ship_flag;

		@Override
		protected String doInBackground(String... arg0) {
			return getorderCount();

		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				// A null reply makes this constructor throw. The catch below then prints the
				// error and closes the dialog, and no details are loaded.
				JSONObject jst = new JSONObject(datas);
				// On success, data is Base64 JSON holding the three count strings; on failure the
				// server's message is shown and the chain stops, so no order page loads.
				Boolean b = jst.getBoolean("success");
				if(b){
					if(datas != null && datas.length() > 0){
						JSONObject datajson = new JSONObject(Base64Coder.decode(jst.getString("data")));
						String deliver = datajson.getString("deliver");
						String netDelivery = datajson.getString("netDelivery");
						String refund = datajson.getString("refund");
						deliver_text.setText(deliver);
						netDelivery_text.setText(netDelivery);
						refunded_text.setText(refund);
						// Details are requested only after the counts succeed, and only for the tab still shown.
						if (flag == ship_flag) {
							new queryOrderDetailsTask().execute();
						}
					}
				}else{
					sendCommMessage(jst.getString("message"));
					Dilog.closeDilog(true, false);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				Dilog.closeDilog(true, false);
			}
		}
	}
	
	// 返回结果
		public String queryOrderDetails() {
			// Same request path as getorderCount, but it adds paging and tab: startItem from
			// start, item from COUNT and deliveryStatus from ship_flag, read when doInBackground
			// runs.
			String s = null;
			try {
				JSONObject userdata = new JSONObject();
				userdata.put("salersId", getLoginUser().getUserid());
				userdata.put("startItem", start);
				userdata.put("item", COUNT);
				userdata.put("deliveryStatus", ship_flag);
				JSONObject data_json = new JSONObject();
				data_json.put("cmd", "queryOrderDetails");
				data_json.put("data", userdata);
				s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(data_json.toString()), new AjaxCallbackImpl<Object>(null,"查询订单详情失败") {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						sendCommMessage("网络不给力");
						Dilog.closeDilog(true, false);
					}
				});
			} catch (Exception e) {

				e.printStackTrace();
			}
			return s;
		}

		
		private class queryOrderDetailsTask extends AsyncTask<String, Integer, String> {
			// The tab and page this load is for.
			int flag = ship_flag, from = start;

			@Override
			protected String doInBackground(String... arg0) {
				return queryOrderDetails();

			}

			@Override
			protected void onPostExecute(String datas) {
				// A load for a tab or page no longer shown adds nothing; the current one lists its own.
				if (flag != ship_flag || from != start) {
					// With two quick pull-ups, start becomes 20; the task created at 10 returns
					// here, and only the one created at 20 appends rows.
					return;
				}
				try {
					JSONObject jst = new JSONObject(datas);
					Boolean b = jst.getBoolean("success");
					if(b){
						// The decoded data is a JSON array of orders, appended to mlist; an empty
						// decode adds nothing, and an empty mlist then shows the tab's no-order
						// tip.
						String data = Base64Coder.decode(jst.getString("data"));
						if(data != null && data.length() > 0){
							JSONArray data_array = new JSONArray(data);
							mlist.addAll(Orders.getBeanListByJSON(data_array));
						}
					}else{
						sendCommMessage(jst.getString("message"));
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					// A failed page is asked for again on the next pull.
					start = Math.max(0, start - COUNT);
				}
				
				// One adapter over mlist is attached to the list of the current tab for a first page;
				// a further page only refreshes it, so the list keeps its place.
				// onRefreshComplete ends the pull-up spinner.
				if (mAdapter == null) {
					mAdapter = new AppAdapter();
				}
				// The adapter is notified before the visibility branch, so rows already attached
				// redraw with the grown list.
				mAdapter.notifyDataSetChanged();
				//判断待发货
				if(ship_flag == not_shipping){
					if(mlist.size()==0){
						listview1.setVisibility(View.GONE);
						no_order_tips1.setVisibility(View.VISIBLE);
					}else{
						listview1.setVisibility(View.VISIBLE);
						no_order_tips1.setVisibility(View.GONE);
						if (from == 0) listview1.setAdapter(mAdapter);
						listview1.onRefreshComplete();
					}
				}else if(ship_flag==shipping){	//判断已发货		
					if(mlist.size()==0){
						listview2.setVisibility(View.GONE);
						no_order_tips2.setVisibility(View.VISIBLE);
					}else{
						listview2.setVisibility(View.VISIBLE);
						no_order_tips2.setVisibility(View.GONE);
						if (from == 0) listview2.setAdapter(mAdapter);
						listview2.onRefreshComplete();
					}
				}else if(ship_flag==refund){	//判断已退款	
					if(mlist.size()==0){
						listview3.setVisibility(View.GONE);
						no_order_tips3.setVisibility(View.VISIBLE);
					}else{
						listview3.setVisibility(View.VISIBLE);
						no_order_tips3.setVisibility(View.GONE);
						if (from == 0) listview3.setAdapter(mAdapter);
						listview3.onRefreshComplete();
					}
				}
				Dilog.closeDilog(true, false);
			}
		}
		@Override
		public void onResume(){
			super.onResume();
			// Each return to the screen reloads the current tab from its first page; ship_flag is
			// kept, so coming back from the detail screen reloads the same tab.
			mlist.clear();
			start = 0;
			Dilog.showDilog(this);
			new getorderCountTask().execute();
		}
}
