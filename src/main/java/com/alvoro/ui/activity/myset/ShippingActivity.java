/*
 * Lets the user choose between two shipping modes, then sends a "handleOrder" request for the
 * order named in the launching intent. The flags ptShipping and wxShipping are always flipped
 * together. ptShipping true shows the courier panel and requires a tracking number and a company.
 * Those two values are filled in from two child activities through onActivityResult, using request
 * codes 1 and 2. On server success the activity finishes with result code 2 and deliveryStatus 2,
 * and the server's message is shown.
 */
package com.alvoro.ui.activity.myset;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.ui.activity.mipcamera.TrackingNumberActivity;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.Util;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingActivity extends BaseAcvtivity {

	@ViewInject(click = "Pt_shipping_btn", id = R.id.pt_shipping_btn)
	ImageView pt_shipping_btn;
	@ViewInject(click = "Wx_shipping_btn", id = R.id.wx_shipping_btn)
	ImageView wx_shipping_btn;
	@ViewInject(click = "Tracking_Number", id = R.id.tracking_number)
	RelativeLayout tracking_number;
	@ViewInject(click = "Express_Company", id = R.id.express_company)
	RelativeLayout express_company;
	@ViewInject(id = R.id.kuaidi_info)
	LinearLayout kuaidi_info;
	@ViewInject(click = "Send_Out", id = R.id.send_out)
	Button send_out;
	@ViewInject(id = R.id.track_number)
	TextView track_number;
	@ViewInject(id = R.id.track_company)
	TextView track_company;

	private String orderId;
	private String remarks_text;
	/**
	 * Starts in the pt mode, matching the icons and visible panel set in initdata.
	 */
	private boolean ptShipping = true;
	private boolean wxShipping = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,R.layout.activity_shipping));
		initdata();
	}

	public void initdata() {
		Intent intent = getIntent();
		// orderId and remarks are read from the launching intent and sent unchanged in the
		// request.
		orderId = intent.getStringExtra("orderId");
		remarks_text = intent.getStringExtra("remarks");
		wx_shipping_btn.setBackgroundResource(R.drawable.icon_chek_n);
		pt_shipping_btn.setBackgroundResource(R.drawable.icon_chek_p);
		kuaidi_info.setVisibility(View.VISIBLE);
	}
	public void Pt_shipping_btn(View v) {
		// Each tap flips the mode. Both flags change together, so exactly one of them is true.
		if (ptShipping) {
			pt_shipping_btn.setBackgroundResource(R.drawable.icon_chek_n);
			wx_shipping_btn.setBackgroundResource(R.drawable.icon_chek_p);
			kuaidi_info.setVisibility(View.INVISIBLE);
			ptShipping = false;
			wxShipping = true;
		} else {
			pt_shipping_btn.setBackgroundResource(R.drawable.icon_chek_p);
			wx_shipping_btn.setBackgroundResource(R.drawable.icon_chek_n);
			kuaidi_info.setVisibility(View.VISIBLE);
			ptShipping = true;
			wxShipping = false;
		}
	}

	/**
	 * Mirrors Pt_shipping_btn: tapping either icon toggles between the same two modes, whichever
	 * icon is pressed.
	 */
	public void Wx_shipping_btn(View v) {
		if (wxShipping) {
			wx_shipping_btn.setBackgroundResource(R.drawable.icon_chek_n);
			pt_shipping_btn.setBackgroundResource(R.drawable.icon_chek_p);
			kuaidi_info.setVisibility(View.VISIBLE);
			wxShipping = false;
			ptShipping = true;
		} else {
			wx_shipping_btn.setBackgroundResource(R.drawable.icon_chek_p);
			pt_shipping_btn.setBackgroundResource(R.drawable.icon_chek_n);
			kuaidi_info.setVisibility(View.INVISIBLE);
			wxShipping = true;
			ptShipping =false;
		}
	}

	public void Tracking_Number(View v) {
		Intent intent = new Intent(getApplicationContext(), TrackingNumberActivity.class);
		// Request code 1 is the one onActivityResult matches to fill the tracking number.
		startActivityForResult(intent,1);
	}

	public void Express_Company(View v) {
		Intent intent = new Intent(getApplicationContext(), ExpressListActivity.class);
		startActivityForResult(intent,2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any returned intent carrying the expected extra updates its
		// field, and a null intent is ignored.
		switch (requestCode) {
		case 1:
			if(data != null){
				if (data.hasExtra("track_number")) {
					String tracknumber = data.getStringExtra("track_number");
					track_number.setText(tracknumber);
				}
			}
			break;
		case 2:
			if(data != null){
				if (data.hasExtra("express_company")) {
					String express_company =  data.getStringExtra("express_company");
					track_company.setText(express_company);
				}
			}
			break;
		default:
			break;
		}
	}
	public void Send_Out(View v){
		// In the second mode both checks are skipped and the order is sent without courier
		// details.
		if(ptShipping&&track_number.getText().toString().isEmpty()){
			sendCommMessage("快递单号不能为空");
		}else if(ptShipping&&track_company.getText().toString().isEmpty()){
			sendCommMessage("快递公司不能为空");
		}else{
			Dilog.showDilog(this);
			new handleOrderTask().execute();
		}
	}

	private class handleOrderTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return handleOrder();
		}

		@Override
		protected void onPostExecute(String datas) {
			// datas is null when handleOrder threw or rejected the input; an empty response is
			// also skipped.
			if(datas!=null){
				if(datas.length()>0){
					JSONObject data_json;
					try {
						data_json = new JSONObject(datas);
						boolean b =data_json.getBoolean("success");
						// The server message on the next line is shown in both outcomes, including
						// after finish() on success.
						if(b){
							Intent it = new Intent(getApplicationContext(),MyOrderDetailActivity.class);
							it.putExtra("deliveryStatus", 2);
							setResult(2, it);
							finish();
						}
						sendCommMessage(data_json.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Dilog.closeDilog(true, false);
		}

	}

	public String handleOrder(){
		try {
			String datas = null;
			String trackingNumber_text = track_number.getText().toString();
			String carrierCompany_text=track_company.getText().toString();
			// Repeats the tracking-number check from Send_Out; in that case datas stays null and
			// is returned.
			if(ptShipping&&trackingNumber_text.isEmpty()){
				sendCommMessage("快递单号不能为空");
			}else{
				JSONObject userdata = new JSONObject();
				// The pt mode sends expressWay 1 together with the courier fields; the other mode
				// sends only expressWay 2.
				if(ptShipping){
					userdata.put("trackingNumber", trackingNumber_text);
					userdata.put("carrierCompany", carrierCompany_text);
					// The carrier number is derived from the company name by
					// Util.getcarrierNumber_toCompany.
					userdata.put("carrierNumber", Util.getcarrierNumber_toCompany(carrierCompany_text));
					userdata.put("expressWay", 1);
				}else{
					userdata.put("expressWay", 2);
				}
				userdata.put("orderId", orderId);
				userdata.put("deliveryStatus", 2);
				userdata.put("remarks", remarks_text);
				JSONObject data_json = new JSONObject();
				data_json.put("cmd", "handleOrder");
				data_json.put("data", userdata);
				// The envelope is serialized and encoded with encodedSafe before posting, as in
				// the other request builders.
				datas = HttpRequest.sendPost(GlobalVariable.URL, Base64Coder.encodedSafe(data_json.toString()),
						   new AjaxCallbackImpl<Object>(null,"") {
						   @Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							sendCommMessage("网络不给力");
						}

				});
			}
			return datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
