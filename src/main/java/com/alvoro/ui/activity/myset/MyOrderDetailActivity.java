/*
 * Shows one seller order fetched from the server by order id, and lets the seller ship it, refund
 * it, edit its remark or open its courier tracking. initdata reads the order id and statuses from
 * the launching intent, shows a loading dialog and starts queryOrderDetailsTask, and onResume
 * starts that task again on every return to the foreground. The task posts a Base64-encoded JSON
 * command and fills the views and the *_text fields from the reply. The refund and logistics
 * actions read those fields, so they depend on a completed query. A successful refund re-runs the
 * query.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.app.lib.widget.MyAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;

import java.text.DecimalFormat;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseAcvtivity{
	/*
	 * 出货，退款
	 * */
	private String carrierCompany_text, carrierNumber_text, orderId;
	@ViewInject(id=R.id.myscroll) ScrollView myscroll;
	@ViewInject(id=R.id.wuliu) LinearLayout wuliu;
	@ViewInject(id=R.id.shipping_money) TextView shipping_money;
	@ViewInject(id=R.id.shipping_time) TextView shipping_time;
	@ViewInject(id=R.id.customerAddress) TextView customerAddress;
	private String customerAddress_text;
	@ViewInject(id=R.id.customerName) TextView customerName;
	private String customerName_text;
	@ViewInject(id=R.id.customerPhone) TextView customerPhone;
	private String customerPhone_text;
	@ViewInject(id=R.id.goodsName) TextView goodsName;
	private String goodsName_text;
	@ViewInject(id=R.id.property) TextView property;
	private String property_text;
	@ViewInject(id=R.id.number) TextView number;
	private String number_text;
	@ViewInject(id=R.id.money) TextView money;
	private String money_text;
	@ViewInject(id=R.id.orderTime) TextView orderTime;
	private String orderTime_text;
	@ViewInject(id=R.id.trackingNumber) TextView trackingNumber;
	private String trackingNumber_text;
	@ViewInject(id=R.id.buyer_message) TextView buyer_message;
	private String buyer_message_text;
	@ViewInject(id=R.id.order_status_text) TextView order_status_text;
	@ViewInject(id=R.id.order_remark) TextView order_remark;
	private String remarks_text;
	@ViewInject(id=R.id.photo_img) ImageView photo_img;
	private String photoPath_text;
	@ViewInject(id=R.id.price) TextView price;
	/**
	 * The click attribute names the public method taking a View that afinal wires up as this
	 * button's click handler, so renaming that method means changing this string too.
	 */
	@ViewInject(click="Refund_Btn",id=R.id.refund) Button refund;
	@ViewInject(click="Sipping_Btn",id=R.id.sipping) Button sipping;
	@ViewInject(id=R.id.anniu) LinearLayout anniu;
	@ViewInject(click="Look_wuliu",id=R.id.wuliu_rel) RelativeLayout wuliu_rel;
	@ViewInject(click="Remark",id=R.id.remark) RelativeLayout remark;
	/**
	 * handleOrder_flag is set to 1 only by Refund_Btn. deliveryStatus is 1 for awaiting shipment
	 * and 2 for shipped, and becomes 3 after a successful refund. refundStatus runs from 0 to 3:
	 * untreated, in progress, succeeded, failed. An expressWay of 2 hides the logistics row.
	 */
	private int handleOrder_flag,expressWay,deliveryStatus/*订单状态*/,refundStatus/*订单退款状态*/;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_order_detail));
		initdata();
	}
	public void initdata()
	{
		// Both stay hidden until onPostExecute has data, so the buttons cannot act on an unloaded
		// order.
		myscroll.setVisibility(View.GONE);
		anniu.setVisibility(View.GONE);
		Intent i=getIntent();
		orderId=i.getStringExtra("orderId");
		// When an extra is missing, the field keeps its default of 0.
		if(i.hasExtra("deliveryStatus"))
		{
			deliveryStatus=i.getIntExtra("deliveryStatus", 0);
		}
		if(i.hasExtra("refundStatus"))
		{
			refundStatus=i.getIntExtra("refundStatus", 0);
		}
		// A shipped order (deliveryStatus 2) cannot be shipped again, so its ship button is
		// hidden.
		if(deliveryStatus==2)
		{
			sipping.setVisibility(View.GONE);
		}else if(deliveryStatus==3)
		{
			anniu.setVisibility(View.GONE);
		}
		// The query task's onPostExecute closes this dialog whatever the outcome.
		Dilog.showDilog(this);
		new queryOrderDetailsTask().execute();
	}
	public void Refund_Btn(View v)
	{//退款
		// This flag tells handleOrder to add refundAmount and refundStatus to the request.
		handleOrder_flag=1;
		showAlertDilog();
	}
	public void Sipping_Btn(View v)
	{//发货
		Intent i=new Intent(getApplicationContext(),ShippingActivity.class);
		i.putExtra("orderId", orderId);
		i.putExtra("remarks", order_remark.getText().toString());
		// Request code 2; onActivityResult takes a new deliveryStatus from the result, and
		// onResume's re-query then applies it.
		startActivityForResult(i, 2);
	}
	public void Look_wuliu(View v)
	{//物流
		Intent intent=new Intent(getApplicationContext(),WebActivity.class);
		intent.putExtra("flag", "wuliu");
		// Both values come from the last query and stay null until one has succeeded.
		intent.putExtra("trackingNumber", trackingNumber_text);
		intent.putExtra("carrierNumber", carrierNumber_text);
		this.startActivity(intent);
	}
	private void showAlertDilog()
	{//退款确认
		// The amount shown here is the order's money field, and handleOrder sends that same value
		// as refundAmount.
		MyAlertDialog dialog1 =new MyAlertDialog(this).builder(true).setMsg("确定退款￥"+money_text+"？",40).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Only the positive button sends the refund request, on a background task.
		dialog1.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new handleOrderTask().execute();
			}
		});
		dialog1.setCancelable(false);
		dialog1.show();
	}
	public void Remark(View v)
	{//修改备注
		Intent intent=new Intent(this,OrderRemarkActivity.class);
		intent.putExtra("remarks_text", remarks_text);
		// Request code 1; the current remark is passed so the editor can start from it.
		this.startActivityForResult(intent, 1);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Activity results arrive before onResume, so the values stored here are in place when
		// onResume starts its re-query.
		switch (requestCode) {
		case 1:
			if(data!=null&&data.hasExtra("remark_contents"))
			{
				String remark_contents=data.getStringExtra("remark_contents");
				order_remark.setText(remark_contents);
				// The view is now non-empty, so the next query will not overwrite this locally
				// edited remark with the server's copy.
				remarks_text=remark_contents;
			}
		case 2:
			if(data!=null&&data.hasExtra("deliveryStatus"))
			{
				deliveryStatus=data.getIntExtra("deliveryStatus", 0);
			}
			break;

		default:
			break;
		}
		
	}
	private class queryOrderDetailsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return queryOrderDetails();
		}
		@Override
		protected void onPostExecute(String datas) {
			// The reply is a JSON object holding a success flag and a Base64 data string; the
			// decoded data is a JSON array, and only its first element is used.
			String data = null;
			try {
				JSONObject jst = new JSONObject(datas);
				Boolean b = jst.getBoolean("success");
				if (b) {
					data = Base64Coder.decode(jst.getString("data"));
					if (data != null && data.length() > 0) {
						JSONObject data_json = new JSONArray(data).getJSONObject(0);
						// When present, the server's refundStatus replaces the value from the
						// intent; otherwise the previous value stays.
						if(data_json.has("refundStatus"))
						{
							refundStatus=data_json.getInt("refundStatus");
						}
						if(refundStatus==0)//未处理
						{
							// For deliveryStatus values other than 1 and 2, the layout is left as
							// initdata set it.
							if(deliveryStatus==1)
							{
								order_status_text.setText("订单状态:待发货");
								wuliu.setVisibility(View.GONE);
								anniu.setVisibility(View.VISIBLE);
								
							}else if(deliveryStatus==2)
							{
								order_status_text.setText("订单状态:已发货");
								wuliu.setVisibility(View.VISIBLE);
								if(data_json.has("handleTime"))
								{
									shipping_time.setText("发货时间:"+data_json.getString("handleTime"));
								}
								shipping_money.setVisibility(View.GONE);
								wuliu_rel.setVisibility(View.VISIBLE);
								anniu.setVisibility(View.VISIBLE);
								sipping.setVisibility(View.GONE);
							}
						}else if(refundStatus==1)//处理中
						{
							// All three refund states reuse the shipping block to show the refund
							// amount and time, and they hide the buttons and the tracking row.
							order_status_text.setText("订单状态:退款中");
							wuliu.setVisibility(View.VISIBLE);
							if(data_json.has("money"))
							{
								shipping_money.setText("退款金额:￥"+data_json.getString("money"));
							}
							if(data_json.has("handleTime"))
							{
								shipping_time.setText("退款时间:"+data_json.getString("handleTime"));
							}
							shipping_money.setVisibility(View.VISIBLE);
							anniu.setVisibility(View.GONE);
							wuliu_rel.setVisibility(View.GONE);
						}else if(refundStatus==2)//处理成功
						{
							order_status_text.setText("订单状态:退款成功");
							wuliu.setVisibility(View.VISIBLE);
							if(data_json.has("money"))
							{
								shipping_money.setText("退款金额:￥"+data_json.getString("money"));
							}
							if(data_json.has("handleTime"))
							{
								shipping_time.setText("退款时间:"+data_json.getString("handleTime"));
							}
							shipping_money.setVisibility(View.VISIBLE);
							anniu.setVisibility(View.GONE);
							wuliu_rel.setVisibility(View.GONE);
						}else if(refundStatus==3)//处理失败
						{
							order_status_text.setText("订单状态:退款失败");
							wuliu.setVisibility(View.VISIBLE);
							if(data_json.has("money"))
							{
								shipping_money.setText("退款金额:￥"+data_json.getString("money"));
							}
							if(data_json.has("handleTime"))
							{
								shipping_time.setText("退款时间:"+data_json.getString("handleTime"));
							}
							shipping_money.setVisibility(View.VISIBLE);
							anniu.setVisibility(View.GONE);
							wuliu_rel.setVisibility(View.GONE);
						}
						// Each later field is optional. A missing key leaves its view unchanged,
						// except that a missing property or explains hides its view and an empty
						// address hides the address view.
						if(data_json.has("carrierCompany"))
						{carrierCompany_text=data_json.getString("carrierCompany");}
						if(data_json.has("carrierNumber"))
						{carrierNumber_text=data_json.getString("carrierNumber");}
						if(data_json.has("customerAddress"))
						{customerAddress_text=data_json.getString("customerAddress");	
						if(customerAddress_text!=null&&customerAddress_text.length()>0){
							customerAddress.setText("收货地址:"+customerAddress_text);}
							else{customerAddress.setVisibility(View.GONE);}
							}
						if(data_json.has("customerName"))
						{customerName_text=data_json.getString("customerName");
						customerName.setText("收货人:"+customerName_text);}
						if(data_json.has("customerPhone"))
						{customerPhone_text=data_json.getString("customerPhone");
						customerPhone.setText(customerPhone_text);}
						if(data_json.has("goodsName"))
						{goodsName_text=data_json.getString("goodsName");
						goodsName.setText(goodsName_text);}
						if(data_json.has("property"))
						{property_text=data_json.getString("property");
						property.setText(property_text);}
						else{property.setVisibility(View.GONE);}
						if(data_json.has("number"))
						{number_text=data_json.getString("number");
						number.setText("×"+number_text);}
						if(data_json.has("money"))
						{money_text=data_json.getString("money");
						// The unit price is money divided by number, formatted to two decimals.
						// For example, money "25" and number "2" show ￥12.50, while a quantity of
						// 0 shows ￥0.00. number_text is read just above; a value that is not an
						// integer throws, and the outer catch then skips every field after this
						// one.
						String money_str="0.00";
	                	DecimalFormat df=new DecimalFormat("0.00");
	                	if(Integer.valueOf(number_text)==0){
	                		price.setText("￥"+money_str);
	                	}else{
	                		Double peice_text=Double.valueOf(money_text)/Integer.valueOf(number_text);
							if(!peice_text.equals("0")){money_str=df.format(peice_text);}
							price.setText("￥"+money_str);
	                	}
						
						money.setText("付款金额: ￥"+money_text);}
						if(data_json.has("orderTime"))
						{orderTime_text=data_json.getString("orderTime");
						orderTime.setText("付款时间: "+orderTime_text);}
						if(data_json.has("explains"))
						{buyer_message_text=data_json.getString("explains");
						buyer_message.setText("买家留言: "+buyer_message_text);}
						else{buyer_message.setVisibility(View.GONE);}
						if(data_json.has("photoPath"))
						{photoPath_text=data_json.getString("photoPath");
							// Using the application context means the image load does not depend
							// on this activity's lifecycle; DiskCacheStrategy.ALL caches both the
							// source image and the resized image.
							Glide.with(MyOrderDetailActivity.this.getApplicationContext())
							.load(photoPath_text)
							.error(R.drawable.ic_error)
							.fitCenter()
							.centerCrop()
							.crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
						    .into(photo_img);
						}
						// The server's remark is applied only while the view is empty, so a remark
						// edited here survives the refresh that onResume triggers.
						if(order_remark.getText().toString().isEmpty())
						{
							if(data_json.has("remarks"))
							{
								remarks_text=data_json.getString("remarks");
								order_remark.setText(remarks_text);
							}
						}
						
						if(data_json.has("trackingNumber"))
						{trackingNumber_text=data_json.getString("trackingNumber");}
						if(data_json.has("expressWay"))
						{expressWay=data_json.getInt("expressWay");}
						// When the order's expressWay is 2, the tracking row is hidden even if an
						// earlier branch showed it. The same value is sent back by handleOrder.
						if(expressWay==2)
						{
								wuliu_rel.setVisibility(View.GONE);
						}
						// This view shows the order id. The courier number is kept separately in
						// trackingNumber_text for the logistics page.
						trackingNumber.setText("订单编号: "+orderId);
								
							}
				} else {
					sendCommMessage(jst.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// This runs on every outcome, so the loading dialog always closes and the content
			// always becomes visible.
			Dilog.closeDilog(true, false);
			myscroll.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs on a background thread. It sends
	 * {"cmd":"queryOrderDetails","data":{"salersId","orderId"}} encoded with Base64, and returns
	 * the raw reply, or null if building or sending the request throws.
	 */
	public String queryOrderDetails()
	{//获取订单详情
		String s = null;
		try {
			JSONObject userdata = new JSONObject();
			userdata.put("salersId", getLoginUser().getUserid());
			userdata.put("orderId", orderId);
			JSONObject data_json = new JSONObject();
			data_json.put("cmd", "queryOrderDetails");

			data_json.put("data", userdata);
			s = HttpRequest.sendPost(
					GlobalVariable.URL,
					com.alvoro.utils.Base64Coder.encodedSafe(data_json
							.toString()), new AjaxCallbackImpl<Object>(null,
							"查询订单详情失败") {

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
	private class handleOrderTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return handleOrder();
		}
		@Override
		protected void onPostExecute(String datas) {
			// A null or empty reply is ignored, and no message is shown.
			if (datas != null && datas.length() > 0) {
				try {
					JSONObject data_json = new JSONObject(datas);
					boolean b = data_json.getBoolean("success");
					if (b)
					{
						// On success, the ship state is set locally and the refund button is
						// hidden, and a re-query then shows the refund state the server now
						// reports.
						deliveryStatus=3;
						refund.setVisibility(View.GONE);
						Dilog.showDilog(MyOrderDetailActivity.this);
						new queryOrderDetailsTask().execute();//退款完成后刷新订单详情
					}
					// The server's message is shown whether the refund succeeded or failed.
					sendCommMessage(data_json.getString("message"));
					}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the handleOrder command. orderId, expressWay and the current remark text are always
	 * included; refundAmount (money_text, such as "25.00") and refundStatus 1 are included only
	 * when handleOrder_flag is 1. Returns the raw reply, or null if the request throws.
	 */
	public String handleOrder()
	{//处理订单退款
		String s = null;
		try {
			JSONObject userdata = new JSONObject();
			if(handleOrder_flag==1)
			{
				userdata.put("refundAmount", money_text);
				userdata.put("refundStatus", 1);//处理中
			}
			userdata.put("orderId", orderId);
			userdata.put("expressWay", expressWay);
			userdata.put("remarks", order_remark.getText().toString());
			
			JSONObject data_json = new JSONObject();
			data_json.put("cmd", "handleOrder");

			data_json.put("data", userdata);
			s = HttpRequest.sendPost(
					GlobalVariable.URL,
					com.alvoro.utils.Base64Coder.encodedSafe(data_json
							.toString()), new AjaxCallbackImpl<Object>(null,
							"") {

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
	
	/**
	 * Because onResume also follows onCreate, the first launch starts a second query here. Every
	 * later return from the shipping, remark or logistics screens re-queries, so their changes are
	 * shown.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Dilog.showDilog(MyOrderDetailActivity.this);
		new queryOrderDetailsTask().execute();
	}
	
	
}
