/*
 * Shows the logged-in user's authorized manufacturers in a single-choice list and lets the user
 * pick one. geneItems shows a progress dialog and starts AuthFactoryoTask, which calls myAuthority
 * on a background thread, stores each returned entry as a JSON string in items, and then creates
 * or refreshes AppAdapter. Tapping a row runs attentionFirmTask with that row's JSON, and any
 * non-empty reply goes to attentionHandler. On success the handler records the row in states, so
 * later redraws check only that row. While states is empty, each row's checked state comes from
 * its receiveGoods flag.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @描述：授权厂家列表
 */
@SuppressLint("NewApi")
public class AuthFactoryActivity extends BaseAcvtivity implements AdapterView.OnItemClickListener{

	@ViewInject(id = R.id.fanhui)
	TextView fanhui;
	
	@ViewInject(id = R.id.txt_title_text)
	TextView txt_title_text;
	
	/**
	 * Set to DISABLED mode in onCreate, so pulling does not refresh, though initIndicator still
	 * sets the labels.
	 */
	private PullToRefreshListView groupListView;
	private AppAdapter mAdapter;
	/**
	 * Holds one JSON object string per manufacturer, with company, firmId and receiveGoods keys;
	 * AppAdapter parses the string again on every getView.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * Reused for every entry, which is fine because each loop pass in AuthFactoryoTask overwrites
	 * all three keys before serializing, so no entry keeps an earlier entry's values.
	 */
	private Map<String, Object> BeanMaps = new HashMap<String, Object>();
	
	/**
	 * Maps row position to a marker, and only the presence of a key is read. An empty map means no
	 * tap has succeeded yet, so rows fall back to receiveGoods.
	 */
	HashMap<Integer,Integer> states = new HashMap<Integer,Integer>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the title and list views are used below.
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_auth_factory_list));
		txt_title_text.setText("授权厂商");
		groupListView = (PullToRefreshListView) findViewById(R.id.groupListView);
		groupListView.setOnItemClickListener(this);
		groupListView.setMode(PullToRefreshBase.Mode.DISABLED);
		initIndicator();
		geneItems();
	}

	private void geneItems() {
		Dilog.showDilog(this);
		new AuthFactoryoTask().execute();
	}
	
	/**
	 * 
	  *@描述：查询授权厂家
	 */
	public String myAuthority(){
		String s = null;
		JSONObject data_json = new JSONObject();
		try {
			data_json.put("phone", getLoginUser().getPhone());
			
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "myAuthority");
			result_json.put("data", data_json);
			String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()),new AjaxCallbackImpl<Object>(null, "查询授权厂家失败") {

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
				}
				
			});
			JSONObject jst = new JSONObject(result);
			Boolean b = jst.getBoolean("success");
			if(b){
				s = Base64Coder.decode(jst.getString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 
	  *@描述：关注厂家
	 */
	public String attentionFirm(String firm){
		String s = null;
		try {
			JSONObject firm_json = new JSONObject(firm);
			String firmId = firm_json.getString("firmId");
			
			JSONArray firmInfo_array = new JSONArray();
			firmInfo_array.put(firmId);
			
			JSONObject data_json = new JSONObject();
			data_json.put("phone", getLoginUser().getPhone());
			data_json.put("firmIds", firmInfo_array);
			
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "attentionFirm");
			result_json.put("data", data_json);
			s = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()),new AjaxCallbackImpl<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendCommMessage("网络不给力");
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private void initIndicator() {
		ILoadingLayout startLabels = groupListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新");// 刷新时
		startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = groupListView.getLoadingLayoutProxy(false,
				true);

		endLabels.setPullLabel("上拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");// 刷新时
		endLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
	}
	
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = View.inflate(
						getApplicationContext(),
						R.layout.activity_auth_factory_item, null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String item = getItem(position);
			try {
				JSONObject item_json = new JSONObject(item);
				String company = item_json.getString("company");
				String firmId = item_json.getString("firmId");
				
				holder.address_value.setText(company);
				
				Integer receiveGoods = item_json.getInt("receiveGoods");
				// Before any successful tap, a receiveGoods value of 1 checks the row and saves
				// its company and firmId via setStringPF. If several rows have 1, the stored
				// values come from whichever of them was drawn last.
				if(states.isEmpty()){//刷新数据前  
					if(receiveGoods==1){
						holder.radio.setChecked(true);
						setStringPF("company", company);
						setStringPF("firmId", firmId);
					}else{
						holder.radio.setChecked(false);
					}
				}else{
					// After a tap, only the position stored in states is checked; for example,
					// states {2:100} checks row 2 and unchecks every other row, including recycled
					// views.
					holder.radio.setChecked(states.get(Integer.valueOf(position))!=null? true:false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	
	
	class ViewHolder{
		TextView address_value;
		RadioButton radio;
		
		public ViewHolder(View view) {
			address_value = (TextView) view.findViewById(R.id.address_value);
			radio = (RadioButton) view.findViewById(R.id.redio_btn);
			view.setTag(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Turns the list position into an items index, because header views count toward the
		// position; with one header, tapping the first data row gives 1 - 1 = 0.
		paramInt -= groupListView.getRefreshableView().getHeaderViewsCount();
		// The isCheck flag is set on every tap, before the request's outcome is known.
		setBooleanPF("isCheck", true);
		attentionFirmTask attentionFirmtask = new attentionFirmTask(paramInt);
		attentionFirmtask.execute(items.get(paramInt));
	}
	
	private class attentionFirmTask extends AsyncTask<String, Integer, String>{
		int positon = 0;
		public attentionFirmTask(int positon) {
			this.positon = positon;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			return attentionFirm(arg0[0]);
		}

		@Override
		protected void onPostExecute(String datas) {
			// A null or empty reply is dropped, so the radio states stay as they were.
			if(datas!=null && datas.length()>0){
				Message msg = attentionHandler.obtainMessage();
				// The row index travels to the handler in msg.what.
				msg.what = positon;
				msg.obj = datas;
				attentionHandler.sendMessage(msg);
			}
		}
	}
	
	Handler attentionHandler = new Handler() {

		public void handleMessage(Message msg) {
			int position = msg.what;
			// This builds a new detached row view; what the user sees changes through states and
			// notifyDataSetChanged.
			View v = mAdapter.getView(position, null, null);
			String result = (String) msg.obj; 
			ViewHolder viewholder = new ViewHolder(v);
			try {
				JSONObject jst = new JSONObject(result);
				Boolean b = jst.getBoolean("success");
				if(b){
					viewholder.radio.setChecked(true);
					// Clearing before put keeps at most one row marked.
					states.clear();
					states.put(position, 100);
				}
				// Runs even when success is false, redrawing rows from the current states.
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		};
	};
	
	private class AuthFactoryoTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			return myAuthority();
		}

		@Override
		protected void onPostExecute(String datas) {
			// Only a non-empty result is parsed, and the dialog is closed on both branches.
			if(!(datas == null || datas.length() == 0))
			{
				try {
					JSONArray data_array = new JSONArray(datas);
					for (int i = 0; i < data_array.length(); i++) {
						JSONObject factory = new JSONObject(data_array.getString(i));
						String company = factory.getString("company");
						String firmId = factory.getString("firmId");
						String receiveGoods = factory.getString("receiveGoods");
						
						BeanMaps.put("company",company);
						BeanMaps.put("firmId",firmId);
						BeanMaps.put("receiveGoods",receiveGoods);
						
						// Entries are appended to the existing items rather than replacing them.
						items.add(new JSONObject(BeanMaps).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Dilog.closeDilog(true, false);
				// The first load creates and attaches the adapter; any later load only notifies
				// it.
				if (mAdapter == null) {
					mAdapter = new AppAdapter();
					groupListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}	
			}
			else
			{
				Dilog.closeDilog(true, false);
			}

		}

	}
	
}
