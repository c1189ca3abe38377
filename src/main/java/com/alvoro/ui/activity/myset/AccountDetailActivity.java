/*
 * Shows the user's account records as a paged list loaded from the server, with pull-down to
 * reload from the start and pull-up to fetch the next page. onCreate and both pull callbacks call
 * geneItems, which starts AccountDetailTask; its background step calls accountDetails to post the
 * request, and onPostExecute merges the result into orderArray, switches to the error panel when
 * there is nothing to show, then creates or refreshes the adapter. The fields start, orderArray
 * and getdata_flag are shared across these calls: start is the paging offset sent with each
 * request, and getdata_flag decides whether the loading dialog is shown.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.Orderdetail;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户详情
 * 
 */
public class AccountDetailActivity extends BaseAcvtivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.brandnewslist_body_ll)
	LinearLayout brandnewslist_body_ll;
	@ViewInject(id = R.id.isNetWork_false)
	LinearLayout isNetWork_false;
	@ViewInject(id = R.id.errorText)
	TextView errorText;
	private PullToRefreshListView groupListView;
	private ArrayList<Orderdetail> orderArray = new ArrayList<Orderdetail>();
	private AppAdapter mAdapter;
	/**
	 * Offset of the first record requested; each pull-up adds COUNT, e.g. 0 then 10 then 20, and
	 * pull-down resets it to 0.
	 */
	private int start = 0;
	private int COUNT = 10;
	/**
	 * True only until the first pull, so the loading dialog appears on the initial load and never
	 * for pull refreshes.
	 */
	boolean getdata_flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_account_detail));
		// The task is started before groupListView is assigned; this works because onPostExecute
		// runs on the main thread after onCreate has returned.
		geneItems();
		groupListView = (PullToRefreshListView) findViewById(R.id.groupListView);
		groupListView.setOnItemClickListener(this);
		// BOTH enables the pull-down header and the pull-up footer, matching the two callbacks
		// below.
		groupListView.setMode(PullToRefreshBase.Mode.BOTH);
		initIndicator();
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getdata_flag = false;
				start = 0;
				geneItems();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getdata_flag = false;
				// Moves to the next page, e.g. start 10 sends startItem "10" with item "10".
				start += COUNT;
				geneItems();
			}
		});

	}

	private void geneItems() {
		if (getdata_flag) {
			Dilog.showDilog(this);
		}
		new AccountDetailTask().execute();
	}

	/**
	 * Builds {"cmd":"accountDetails","data":{id, myAccount, startItem, item}}, Base64-encodes it
	 * and posts it, then reads the JSON reply. Only when success is true is the Base64 "data"
	 * field decoded into the JSON array text; any other outcome, including an exception, returns
	 * null. It runs on the task's background thread.
	 */
	public String accountDetails() {
		String s = null;
		JSONObject data_json = new JSONObject();
		try {
			data_json.put("id", getLoginUser().getUserid());
			data_json.put("myAccount", getLoginUser().getMyAccount());
			// Paging values are sent as strings, not numbers.
			data_json.put("startItem", String.valueOf(start));
			data_json.put("item", String.valueOf(COUNT));
			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "accountDetails");
			result_json.put("data", data_json);
			String result = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(result_json.toString()), new AjaxCallbackImpl<Object>(null, "获取账户明细失败") {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failures also report a message to the user, separate from the null
					// return value.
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

	private class AccountDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return accountDetails();
		}

		@Override
		protected void onPostExecute(String datas) {
			if (null != datas && datas.length() != 0) {
				// Existing records are dropped only for a reload from offset 0, so pages fetched
				// with start > 0 are appended.
				if (orderArray.size() > 0 && start == 0) {
					orderArray.clear();
					mAdapter.notifyDataSetInvalidated();
				}
				try {
					JSONArray data_array = new JSONArray(datas);
					setAdapterData(data_array);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (orderArray.isEmpty()) {// 网络无加载到数据显示的界面

				// No data and nothing already shown: the list is hidden, and errorText keeps
				// whatever text it already had.
				brandnewslist_body_ll.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);

			} else {
				// A failed page keeps the records shown; the next pull asks for the same page again.
				start = Math.max(0, start - COUNT);
			}
			if (getdata_flag) {
				Dilog.closeDilog(true, false);
			}
			// The adapter is created on the first result, so it exists before any later clear
			// calls notifyDataSetInvalidated on it.
			if (mAdapter == null) {
				mAdapter = new AppAdapter();
				groupListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Stops the pull animation whether or not the request succeeded.
			groupListView.onRefreshComplete();
		}
	}

	/**
	 * Appends the parsed page. If the total is still zero, the reply was an empty first page, so
	 * the panel shows the "no records" text instead of the network error.
	 */
	private void setAdapterData(JSONArray arr) throws JSONException {
		orderArray.addAll(Orderdetail.getBeanListByJSON(arr));
		if (orderArray.size() == 0) {
			brandnewslist_body_ll.setVisibility(View.GONE);
			isNetWork_false.setVisibility(View.VISIBLE);
			errorText.setText("您暂时没有账户明细");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderArray.size();
		}

		@Override
		public Orderdetail getItem(int position) {
			return orderArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A freshly inflated row gets a ViewHolder, which stores itself as the view's tag; the
			// next line then reads the holder for both new and recycled rows.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.activity_account_detail_item, null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			Orderdetail orderinfo = getItem(position);
			holder.account_title.setText(orderinfo.explain);
			holder.account_time.setText(orderinfo.date);
			double money = orderinfo.money;
			DecimalFormat df = new DecimalFormat("0.00");
			String money_str = df.format(money);
			// Positive amounts show in green with a plus sign (12.5 becomes "+12.50"); zero and
			// negatives show in red as formatted, e.g. "0.00" or "-3.00".
			if (money > 0) {
				holder.account_money.setTextColor(Color.GREEN);
				holder.account_money.setText("+" + money_str);
			} else {
				holder.account_money.setText(money_str);
				holder.account_money.setTextColor(Color.RED);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's three text views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView account_title;
		TextView account_money;
		TextView account_time;

		public ViewHolder(View view) {
			account_title = (TextView) view.findViewById(R.id.account_title);
			account_money = (TextView) view.findViewById(R.id.account_money);
			account_time = (TextView) view.findViewById(R.id.account_time);
			view.setTag(this);
		}
	}

	private void initIndicator() {
		// (true, false) selects the pull-down header labels and (false, true) the pull-up footer
		// labels.
		ILoadingLayout startLabels = groupListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setReleaseLabel("松开刷新");
		ILoadingLayout endLabels = groupListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");
		endLabels.setReleaseLabel("松开刷新");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics hooks; onResume and onPause are paired.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
