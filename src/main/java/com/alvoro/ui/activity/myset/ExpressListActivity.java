/*
 * Shows a fixed list of courier names in a list view with pull-to-refresh turned off, and returns
 * the tapped name to the caller. The adapter reads the items list built in onCreate and reuses row
 * views through a holder stored as each view's tag. A tap puts the name into the express_company
 * extra and finishes with result code 1.
 */
package com.alvoro.ui.activity.myset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import java.util.ArrayList;

public class ExpressListActivity extends BaseAcvtivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView groupListView;
	private AppAdapter mAdapter;
	private ArrayList<String> items = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_express_list));
		groupListView = (PullToRefreshListView) findViewById(R.id.groupListView);
		// Mode DISABLED keeps the list static, which fits because items never change after
		// onCreate.
		groupListView.setMode(PullToRefreshBase.Mode.DISABLED);
		groupListView.setOnItemClickListener(this);
		String[] arrayString={
				"顺丰速运", "EMS", "申通快递", "圆通速递",
				"中通快递", "韵达快递", "宅急送", "天天快递",
				"德邦物流", "百世汇通", "新邦物流", "优速快递",
				"天地华宇", "中铁快运", "盛辉物流", "全峰快递",
				"全一快递", "速尔快递", "万象物流", "中国邮政",
				"FEDEX", "TNT", "UPS", "DHL", "其它"};
		
		for (int i = 0; i < arrayString.length; i++) {
			
			items.add(arrayString[i]);
			
		}
		
		
		mAdapter = new AppAdapter();
		groupListView.setAdapter(mAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Taken from the adapter view, so the value is the name string that getItem returned for
		// that row.
		String express_company = (String) arg0.getItemAtPosition(arg2);
		Intent intent = new Intent(getApplicationContext(), ShippingActivity.class);
		intent.putExtra("express_company", express_company);
		// Result code 1 with the express_company extra is what the caller receives.
		setResult(1, intent);
		finish();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.activity_express_item, null);
				RelayoutTool.relayoutViewHierarchy(convertView);
				holder = new ViewHolder(convertView);
			}
			// The ViewHolder constructor stores itself as the tag, so this read works for both new
			// and recycled rows.
			holder = (ViewHolder) convertView.getTag();
			String express_company = getItem(position);
			holder.express_company.setText(express_company);
			return convertView;
		}

	}

	class ViewHolder {
		TextView express_company;

		public ViewHolder(View view) {
			express_company = (TextView) view.findViewById(R.id.express_company);
			// Tagging here lets getView fetch the holder on recycled rows without calling
			// findViewById again.
			view.setTag(this);
		}
	}

}
