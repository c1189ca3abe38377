/*
 * Shows the logged-in user's messages in a pull-to-refresh list. Every load runs a background task
 * that posts a getMessage request carrying the user's saved dateTime and a count. It decodes the
 * JSON array in the reply into News records and saves them to the local database under the user's
 * name. It then reloads all of that user's stored records, newest first, and rebinds the list. The
 * newest record's dateTime is saved in preferences under the user id plus "dateTime", which the
 * next request reads back. A load is started on creation and on a pull in either direction.
 */
package com.alvoro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.News;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
	LinearLayout		brandnewslist_body_ll;
	LinearLayout		isNetWork_false;
	TextView			errorText;
	protected ImageLoader	imageLoader;
	private PullToRefreshListView	groupListView;
	private AppAdapter	mAdapter;
	/**
	 * Backs the adapter. onPostExecute fills it twice per load: first with the server records,
	 * which are saved to the database, then with the database query result that is actually shown.
	 */
	private List<News> news_item = new ArrayList<News>();
	/**
	 * Sent as the string "10" in the request's count field.
	 */
	private int COUNT = 10;
	/**
	 * geneItems checks this before showing the progress dialog and onPostExecute checks it before
	 * closing it. Both pull handlers clear it, so only loads started before any pull show the
	 * dialog.
	 */
	boolean getdata_flag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		

		View view = inflater.inflate(R.layout.activity_news, container,false);
		RelayoutTool.relayoutViewHierarchy(view);
		// initIndicator must run after initUI, because it uses groupListView, which initUI
		// assigns.
		initUI(view);
		initIndicator();
	    return view;
	}

	public void initUI(View view){
		imageLoader = ImageLoader.getInstance();
		brandnewslist_body_ll = (LinearLayout) view.findViewById(R.id.brandnewslist_body_ll);
		
		isNetWork_false = (LinearLayout) view.findViewById(R.id.isNetWork_false);
		errorText = (TextView) view.findViewById(R.id.errorText);
		
		// The load starts before groupListView is assigned. This works because onPostExecute,
		// which uses the list, runs later on the main thread, after initUI has returned.
		geneItems();
		groupListView = (PullToRefreshListView) view.findViewById(R.id.groupListView);
		// BOTH enables pull-down and pull-up. The two handlers below do the same full reload, so
		// neither one pages or appends.
		groupListView.setMode(PullToRefreshBase.Mode.BOTH);
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getdata_flag = false;

				geneItems();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getdata_flag = false;

				geneItems();
			}
		});
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
									int paramInt, long paramLong){
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				// The clicked News is passed whole as the "new_info" extra to NewsDetailActivity.
				News new_info = (News) paramAdapterView.getItemAtPosition(paramInt);
				intent.putExtra("new_info", new_info);
				startActivity(intent);
			}
		});
		
		
		
	}
	
	private void geneItems(){
		if (getdata_flag) Dilog.showDilog(getActivity());
		new NesgoodsInfoTask().execute();	
	}
	
	/**
	 * Runs on the task's background thread and posts synchronously. It sends
	 * {"cmd":"getMessage","data":{"id":userid,"dateTime":saved,"count":"10"}}, encoded with
	 * encodedSafe. On success it returns the decoded "data" string; otherwise it returns null.
	 */
	public String getMessage(){
		String s = null;
		try {
			String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();
			// The key is the user id followed by "dateTime"; for id "42" it is "42dateTime".
			// onPostExecute writes the same key.
			String dateTime = BaseAcvtivity.baseactivity.getStringPF(userid+"dateTime");
			JSONObject data_json = new JSONObject();
			data_json.put("id", BaseAcvtivity.baseactivity.getLoginUser().getUserid());
			data_json.put("dateTime", dateTime);
			data_json.put("count",String.valueOf(COUNT));
			
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "getMessage");
			result_json.put("data", data_json);
			String result = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe(result_json.toString()), new AjaxCallbackImpl<Object>(null, "获取消息失败") {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							BaseAcvtivity.baseactivity.sendCommMessage("网络不给力");
						}

					});
			
			JSONObject jst = new JSONObject(result);
			Boolean b = jst.getBoolean("success");
			// A successful reply also resets the unread count, both in preferences and in
			// GlobalVariable.
			if(b){
				BaseAcvtivity.baseactivity.setIntPF("news_count",0);
				GlobalVariable.news_count = 0;
				s = Base64Coder.decode(jst.getString("data"));
			}
		} catch (Exception e) {
			// Any failure, including a reply that does not parse, leaves s null. The task then
			// skips the server step and shows only the stored records.
			e.printStackTrace();
		}
		return s;
	}

	private void initIndicator(){		
		// (true, false) selects the pull-down labels; (false, true) on the next block selects the
		// pull-up labels.
		ILoadingLayout startLabels = groupListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setReleaseLabel("松开刷新");

		ILoadingLayout endLabels = groupListView.getLoadingLayoutProxy(false,true);
		endLabels.setPullLabel("上拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");
		endLabels.setReleaseLabel("松开刷新");
	}

	/**
	 * Reads news_item directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as onPostExecute does.
	 */
	class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return news_item.size();
		}

		@Override
		public News getItem(int position) {
			return news_item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.activity_news_item,null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				// The constructor stores the holder as the view's tag, which the getTag cast below
				// relies on.
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			News news = getItem(position);
			// Each branch sets the image visibility and the fourth line explicitly, so a recycled
			// row does not keep the layout of another message type.
			if(news.operation.equals("0")){
				holder.money_style.setText("订单信息");
				holder.new_time.setText(news.dateTime);
				holder.newinfo_img.setVisibility(View.VISIBLE);
				// The image loader fills the row's image from photoPath.
				imageLoader.displayImage(news.photoPath,holder.newinfo_img);
				holder.news_t1.setText("收款金额  ￥"+news.money);
				holder.news_t2.setText("支付方式  "+news.payType);
				holder.news_t3.setText("商品信息  "+news.goodsInfo);
				holder.news_t4.setVisibility(View.VISIBLE);
				holder.news_t4.setText("订单编号  "+news.orderId);
			}else if(news.operation.equals("1")){
				// No details for this kind: a recycled row keeps none of the previous message.
				holder.money_style.setText("");
				holder.new_time.setText(news.dateTime);
				holder.newinfo_img.setVisibility(View.GONE);
				holder.news_t1.setText("");
				holder.news_t2.setText("");
				holder.news_t3.setText("");
				holder.news_t4.setVisibility(View.GONE);
			}else if(news.operation.equals("2")){
				holder.money_style.setText("资金提现");
				holder.new_time.setText(news.dateTime);
				holder.newinfo_img.setVisibility(View.GONE);
				holder.news_t1.setText("提现金额  ￥"+news.money);
				holder.news_t2.setText("提现方式  "+news.payType);
				// The third line repeats the record's dateTime as the withdrawal time.
				holder.news_t3.setText("提现时间  "+news.dateTime);
				holder.news_t4.setVisibility(View.GONE);
			}
			return convertView;
		}	
	}
	
	
	/**
	 * Holds the row's views, looked up once when the row is inflated and reused through the tag.
	 */
	class ViewHolder {
		ImageView newinfo_img;
		TextView money_style;
		TextView new_time;
		TextView news_t1;
		TextView news_t2;
		TextView news_t3;
		TextView news_t4;
		

		public ViewHolder(View view) {
			newinfo_img = (ImageView) view.findViewById(R.id.newinfo_img);
			news_t1 = (TextView) view.findViewById(R.id.news_t1);
			news_t2 = (TextView) view.findViewById(R.id.news_t2);
			news_t3 = (TextView) view.findViewById(R.id.news_t3);
			news_t4 = (TextView) view.findViewById(R.id.news_t4);
			money_style = (TextView) view.findViewById(R.id.money_style);
			new_time = (TextView) view.findViewById(R.id.new_time);
			view.setTag(this);
		}
	}
	
	/**
	 * Fetches on a background thread, then merges, saves and redisplays on the main thread.
	 */
	private class NesgoodsInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return getMessage();
		}

		@Override
		protected void onPostExecute(String datas) {
			// A null or empty result skips the server merge. The stored records are still reloaded
			// below, so the list works offline.
			if(datas != null && datas.length() != 0){
				try {
					JSONArray datas_array = new JSONArray(datas);
					// Cleared first so the save loop stores only this response's records.
					news_item.clear();
					news_item.addAll(News.getBeanListByJSON(datas_array));
					
					if(news_item.size() > 0){
						News news_info_first = news_item.get(0);
						String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();
						BaseAcvtivity.baseactivity.setStringPF(userid+"dateTime",news_info_first.dateTime);
					}
					
					for (int i = 0,size = news_item.size(); i < size; i++) {
						News newsinfo = news_item.get(i);
						// Each record is stamped with the user name so the username query below
						// finds it.
						newsinfo.username = BaseAcvtivity.baseactivity.getLoginUser().getUserName();
						BaseAcvtivity.baseactivity.getBaseDb().save(newsinfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String username = BaseAcvtivity.baseactivity.getLoginUser().getUserName();
			// For a user name O'Neil the clause becomes username='O''Neil'.
			StringBuffer str_bf = new StringBuffer();
			// escape quotes so the name cannot break out of the SQL literal
			str_bf.append("username").append("=").append("'"+String.valueOf(username).replace("'", "''")+"'");
			
			// Loads every record for this user, newest first; this replaces the server records in
			// news_item.
			List<News> news_info = BaseAcvtivity.baseactivity.getBaseDb().findAllByWhere(News.class,str_bf.toString(),"dateTime desc");
			news_item.clear();
			news_item.addAll(news_info);
			if(news_item.size() > 0){
				// Index 0 is the newest record because of the "dateTime desc" ordering.
				String datetime = news_item.get(0).dateTime;
				String userid = BaseAcvtivity.baseactivity.getLoginUser().getUserid();
				BaseAcvtivity.baseactivity.setStringPF(userid+"dateTime",datetime);
			}else{
				// No stored records: the list body is hidden and the empty-state text is shown
				// instead.
				brandnewslist_body_ll.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);
				errorText.setText("您还没有消息哦");
			}
			if (getdata_flag) Dilog.closeDilog(true, false);
			
			// The adapter is created on the first completed load; later loads only notify it.
			if (mAdapter == null) {
				mAdapter = new AppAdapter();
				groupListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Ends the pull indicator. This is also called after the initial load, which had no
			// pull.
			groupListView.onRefreshComplete();
		}
	}
	
	
}
