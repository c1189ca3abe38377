/*
 * Loads the firms the logged-in user can authorise, shows them as a checklist, and hands the
 * ticked ones back to the caller. onCreate starts FactoryListTask: its background step posts the
 * request, and its post-execute step fills items and attaches the adapter. Ticking or unticking a
 * row edits two JSON arrays, one of firm ids and one of company names, kept in tick order. getView
 * reads the id array to restore each checkbox. The OK button returns both arrays as JSON text in
 * the result intent and closes the screen.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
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

public class FactoryListActivity extends BaseAcvtivity {
	
	/**
	 * Pull-to-refresh is switched off in initData, so the list is loaded once per screen.
	 */
	private PullToRefreshListView groupListView;
	private AppAdapter mAdapter;
    /**
     * One JSON string per firm, holding company and firmId; this list is the adapter's only data
     * source.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Scratch map reused for every firm while building items. Only its JSON snapshot is kept, so
     * overwriting it for the next firm leaves earlier items unchanged.
     */
    private Map<String, Object> BeanMaps = new HashMap<String, Object>();
	
	LinearLayout isNetWork_false;
	TextView errorText;
	
	@ViewInject(id = R.id.factory_content)
	LinearLayout factory_content;
	
	@ViewInject(click = "Choose_Factory", id = R.id.ok_btn)
	TextView ok_btn;
	
	/**
	 * Ids of ticked firms in the order they were ticked. firmname_array gets the matching company
	 * names, and both are rebuilt through remove on untick.
	 */
	private JSONArray firmId_array = new JSONArray();
	private JSONArray firmname_array = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_factorylist));
		initData();
	}

	public void initData() {
		isNetWork_false = (LinearLayout) findViewById(R.id.isNetWork_false);
		errorText = (TextView) findViewById(R.id.errorText);
		
		groupListView = (PullToRefreshListView) findViewById(R.id.groupListView);
		groupListView.setMode(PullToRefreshBase.Mode.DISABLED);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder stored by its constructor. Toggling the checkbox fires
				// the listener attached in getView, which updates the chosen-firm arrays, and the
				// redraw rebinds every visible tick from those arrays.
				ViewHolder viewholder = (ViewHolder) view.getTag();
				viewholder.radio_box.toggle();
				mAdapter.notifyDataSetChanged();
			}
			
		});
		
		// The loading dialog is closed in FactoryListTask.onPostExecute on every path.
		Dilog.showDilog(this);
		new FactoryListTask().execute();
	}
	
	/**
	 * 获取授权的厂商列表
	 */
	private String GetFactoryList(){
		// Runs on FactoryListTask's background thread. Sends cmd addFriendAuthority with the
		// user's phone, Base64-encoded, and returns the decoded data text only when the reply has
		// success true; otherwise, or on any exception, it returns null.
		String s = null;
		try {
			JSONObject datajson = new JSONObject();
			datajson.put("phone", getLoginUser().getPhone());
			
			JSONObject cmd_json = new JSONObject();
			cmd_json.put("cmd", "addFriendAuthority");
			cmd_json.put("data", datajson);
			
			String result = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe(cmd_json.toString()),
					new AjaxCallbackImpl<Object>(null, "获取厂商列表失败") {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							sendCommMessage("网络不给力");
						}
					});
			JSONObject jst = new JSONObject(result);
			Boolean b = jst.getBoolean("success");
			if (b) {
				s = Base64Coder.decode(jst.getString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Returns a new array without the element at index; the input array is left as it was. For [A,
	 * B, C], index 1 gives [A, C], and index 3 (the length) gives a full copy, which is what
	 * tickIndex yields for an unticked firm. An index below 0 or above the length gives an empty
	 * array.
	 */
	public JSONArray remove(JSONArray jsonArray, int index) {
		JSONArray mJsonArray = new JSONArray();
		if (index >= 0 && index <= jsonArray.length()) {
			for (int i = 0; i < index; i++) {
				try {
					mJsonArray.put(jsonArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (int i = index + 1; i < jsonArray.length(); i++) {
				try {
					mJsonArray.put(jsonArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mJsonArray;
	}
	
	/** The firm's place in tick order; the number of ticked firms when it is not ticked. */
	private int tickIndex(String firmId) {
		// Linear search: with ticked ids [7, 3], id 3 gives 1 and id 5 gives 2.
		int k = 0;
		while (k < firmId_array.length() && !firmId.equals(firmId_array.optString(k))) k++;
		return k;
	}
	
	
	public void Choose_Factory(View v){
		// With nothing ticked, a message is shown and the screen stays open; otherwise both arrays
		// go back as JSON text with result code 1.
		if (firmId_array.length() <= 0) {
			sendCommMessage("没有选择授权厂商");
		}else {
			Intent intent = new Intent(getApplicationContext(), AddUserActivity.class);  
			intent.putExtra("firmIds", firmId_array.toString());
			intent.putExtra("firmname", firmname_array.toString());
			setResult(1, intent);
			finish();
		}
	}
	
	
	/**
	 * Holds the row's label and checkbox and stores itself as the row view's tag, which getView
	 * and the item click read back.
	 */
	class ViewHolder{
		TextView address_value;
		CheckBox radio_box;
		public ViewHolder(View view){
			address_value = (TextView) view.findViewById(R.id.address_value);
			radio_box = (CheckBox) view.findViewById(R.id.checkbox_btn);
			view.setTag(this);
		}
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

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_factorylist_item,
						null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				new ViewHolder(convertView);
			}
			// Recycled rows already carry their holder, so only new inflations build one.
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final String item = getItem(position);
			try {
				// Each item is the JSON text of BeanMaps, parsed back here to read company
				// and firmId.
				JSONObject item_json = new JSONObject(item);
				final String company = item_json.getString("company");
				final String firmId = item_json.getString("firmId");
				holder.address_value.setText(company);
				// The tick shows whether this firm is chosen; the old listener is dropped first so
				// that a recycled checkbox does not report for its previous row.
				holder.radio_box.setOnCheckedChangeListener(null);
				// Ticked exactly when the firm's id is in firmId_array, so the state survives
				// scrolling and redraws.
				holder.radio_box.setChecked(tickIndex(firmId) < firmId_array.length());
				holder.radio_box
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									try {
										if (firmId != null
												&& firmId.length() > 0) {
											// Id and name are appended separately, each only when
											// non-empty.
											firmId_array.put(firmId);
										}
										if (company != null
												&& company.length() > 0) {
											firmname_array.put(company);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									// Unticking removes the entries at this firm's place in tick order.
									int k = tickIndex(firmId);
									firmId_array = remove(
											firmId_array, k);
									firmname_array = remove(
											firmname_array, k);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**厂商列表任务**/
	private class FactoryListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The request runs off the main thread; its result reaches onPostExecute on the main
			// thread.
			return GetFactoryList();
		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				// On a failed load the dialog is closed and no adapter is attached, so the list
				// stays empty and the no-firms text is not shown.
				if (datas == null) {
					Dilog.closeDilog(true, false);
					return;
				}
				JSONArray datas_array = new JSONArray(datas);
				int size = datas_array.length();
				// An empty array swaps the list area for the error view, with a no-firms message.
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject factory = new JSONObject(datas_array.getString(i));
						String company = factory.getString("company");
						String firmId = factory.getString("firmId");
						BeanMaps.put("company", company);
						BeanMaps.put("firmId", firmId);
						items.add(new JSONObject(BeanMaps).toString());
					}
				}else {
					factory_content.setVisibility(View.GONE);
					isNetWork_false.setVisibility(View.VISIBLE);
					errorText.setText("暂无授权的厂商");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after parse errors too, so the dialog does not stay open.
			Dilog.closeDilog(true, false);
			// 填充列表
			if (mAdapter == null) {
				mAdapter = new AppAdapter();
				groupListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
