/*
 * Holds one order as a public-field bean, builds lists of it from a JSON array of server records,
 * and ranks orders by create time. getBeanListByJSON is the path from JSON to objects: it copies
 * each record key into a field, and a missing key gives an empty string or 0. compareTo parses
 * order_create_time with the pattern yyyy-MM-dd HH:mm:ss. Sorting a list with it puts later times
 * first and records without a time last.
 */
package com.alvoro.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The afinal annotation maps this class to the order_info table, so renaming the table changes
 * where afinal reads and writes these rows.
 */
@Table(name = "order_info") 
public class Orders implements Serializable,Comparable<Orders>{
	
	/**
	 * getBeanListByJSON never sets this, so parsed records keep 0 here; the server's own key is
	 * stored in order_Id.
	 */
	public int          id; 
	public String       order_Id;
	/**
	 * Filled from the JSON key trackingNumber, not from a key called number.
	 */
	public String       order_number;
	public String       order_photo;
	/**
	 * Filled from the JSON key deliveryStatus, defaulting to 0 when absent.
	 */
	public int   order_stauts;
	public String       order_consignee;
	public String       order_create_time;
	public String       order_consignee_phone;
	public String       order_consignee_address;
	/**
	 * Filled from the JSON key handleTime.
	 */
	public String       order_shipping_time;
	public String       order_goods_name;
	public String       order_goods_number;
	public String       pay_money;
	public String       order_remark;
	public String carrierCompany;
	public String carrierNumber;
	/**
	 * Also read and written through getDelivery_status and setDelivery_status.
	 */
	public int		 refundStatus;
	public int expressWay;
	
	
	
	public Orders() {
		super();
	}

	/**
	 * Copies each argument into the field of the same name. carrierCompany, carrierNumber and
	 * expressWay are not set here and keep their defaults of null, null and 0.
	 */
	public Orders(int id, String order_Id, String order_number,
			String order_photo, int order_stauts, String order_consignee,
			String order_create_time, String order_consignee_phone,
			String order_consignee_address, String order_shipping_time,
			String order_goods_name, String order_goods_price,
			String order_goods_number, String pay_money, String order_remark, int refundStatus) {
		super();
		this.id = id;
		this.order_Id = order_Id;
		this.order_number = order_number;
		this.order_photo = order_photo;
		this.order_stauts = order_stauts;
		this.order_consignee = order_consignee;
		this.order_create_time = order_create_time;
		this.order_consignee_phone = order_consignee_phone;
		this.order_consignee_address = order_consignee_address;
		this.order_shipping_time = order_shipping_time;
		this.order_goods_name = order_goods_name;
		this.order_goods_number = order_goods_number;
		this.pay_money = pay_money;
		this.order_remark = order_remark;
		this.refundStatus = refundStatus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_Id() {
		return order_Id;
	}

	public void setOrder_Id(String order_Id) {
		this.order_Id = order_Id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_photo() {
		return order_photo;
	}

	public void setOrder_photo(String order_photo) {
		this.order_photo = order_photo;
	}

	public int getOrder_stauts() {
		return order_stauts;
	}

	public void setOrder_stauts(int order_stauts) {
		this.order_stauts = order_stauts;
	}

	public String getOrder_consignee() {
		return order_consignee;
	}

	public void setOrder_consignee(String order_consignee) {
		this.order_consignee = order_consignee;
	}

	public String getOrder_create_time() {
		return order_create_time;
	}

	public void setOrder_create_time(String order_create_time) {
		this.order_create_time = order_create_time;
	}

	public String getOrder_consignee_phone() {
		return order_consignee_phone;
	}

	public void setOrder_consignee_phone(String order_consignee_phone) {
		this.order_consignee_phone = order_consignee_phone;
	}

	public String getOrder_consignee_address() {
		return order_consignee_address;
	}

	public void setOrder_consignee_address(String order_consignee_address) {
		this.order_consignee_address = order_consignee_address;
	}

	public String getOrder_shipping_time() {
		return order_shipping_time;
	}

	public void setOrder_shipping_time(String order_shipping_time) {
		this.order_shipping_time = order_shipping_time;
	}

	public String getOrder_goods_name() {
		return order_goods_name;
	}

	public void setOrder_goods_name(String order_goods_name) {
		this.order_goods_name = order_goods_name;
	}


	public String getOrder_goods_number() {
		return order_goods_number;
	}

	public void setOrder_goods_number(String order_goods_number) {
		this.order_goods_number = order_goods_number;
	}

	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getOrder_remark() {
		return order_remark;
	}

	public void setOrder_remark(String order_remark) {
		this.order_remark = order_remark;
	}

	public String getCarrierCompany() {
		return carrierCompany;
	}

	public void setCarrierCompany(String carrierCompany) {
		this.carrierCompany = carrierCompany;
	}

	public String getCarrierNumber() {
		return carrierNumber;
	}

	public void setCarrierNumber(String carrierNumber) {
		this.carrierNumber = carrierNumber;
	}
	
	public int getExpressWay() {
		return expressWay;
	}

	public void setExpressWay(int expressWay) {
		this.expressWay = expressWay;
	}

	/**
	 * Returns refundStatus; the JSON deliveryStatus value lives in order_stauts instead.
	 */
	public int getDelivery_status() {
		return refundStatus;
	}

	public void setDelivery_status(int refundStatus) {
		this.refundStatus = refundStatus;
	}

	/**
	 * A null array gives an empty list; otherwise there is one Orders per element, in array order.
	 * A non-object element, or a value under an int key that cannot be read as an int, throws
	 * JSONException, and no partial list is returned.
	 */
	public static ArrayList<Orders> getBeanListByJSON(JSONArray arr) throws JSONException{
		ArrayList<Orders> ls = new ArrayList<Orders>();
		if(arr!=null){
			JSONObject orders_json;
			Orders orders;
			int brandsArrLen = arr.length();
			for(int i = 0;i<brandsArrLen;i++) {
				orders_json  = arr.getJSONObject(i);
				orders = new Orders();
				// has() checks only that the key is present, so an absent key yields an empty
				// string rather than null.
				orders.order_Id = orders_json.has("orderId")?orders_json.getString("orderId"):"";
				orders.order_number = orders_json.has("trackingNumber")?orders_json.getString("trackingNumber"):"";
				orders.order_photo = orders_json.has("photoPath")?orders_json.getString("photoPath"):"";
				// An absent status becomes 0, which cannot be told apart from a 0 sent by the
				// server.
				orders.order_stauts = orders_json.has("deliveryStatus")?orders_json.getInt("deliveryStatus"):0;
				orders.order_consignee = orders_json.has("customerName")?orders_json.getString("customerName"):"";
				orders.order_create_time = orders_json.has("orderTime")?orders_json.getString("orderTime"):"";
				orders.order_consignee_phone = orders_json.has("customerPhone")?orders_json.getString("customerPhone"):"";
				orders.order_consignee_address = orders_json.has("customerAddress")?orders_json.getString("customerAddress"):"";
				orders.order_shipping_time = orders_json.has("handleTime")?orders_json.getString("handleTime"):"";
				orders.order_goods_name = orders_json.has("goodsName")?orders_json.getString("goodsName"):"";
				orders.order_goods_number = orders_json.has("number")?orders_json.getString("number"):"";
				orders.pay_money = orders_json.has("money")?orders_json.getString("money"):"";
				orders.order_remark = orders_json.has("remarks")?orders_json.getString("remarks"):"";
				orders.carrierCompany = orders_json.has("carrierCompany")?orders_json.getString("carrierCompany"):"";
				orders.carrierNumber = orders_json.has("carrierNumber")?orders_json.getString("carrierNumber"):"";
				orders.expressWay	 = orders_json.has("expressWay")?(orders_json.getInt("expressWay")):0;
				orders.refundStatus	 = orders_json.has("refundStatus")?(orders_json.getInt("refundStatus")):0;
				ls.add(orders);
			}
		}
		return ls;
	}
	
	
	// Newer orders sort first; orders without a create time sort last.
	@SuppressLint("SimpleDateFormat")
	@Override
	public int compareTo(Orders c) {
			// Starts at -1, which sorts this order first; the branches below raise it to 0 or 1.
			int result = -1;
			if(c!=null&&c.order_create_time!=null&&c.order_create_time.length()>0&&this.order_create_time!=null&&this.order_create_time.length()>0){
				// Each call builds its own formatter, and both strings must begin in the form
				// yyyy-MM-dd HH:mm:ss or parse throws.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date;
				Date thisdate;
				try {
					date = sdf.parse(c.order_create_time);
					thisdate = sdf.parse(this.order_create_time);
				} catch (ParseException e) {
					// If either time fails to parse, the comparison ends with -1.
					return result;
				}
				// Example: if c is one hour later than this, date is after thisdate and the result
				// is 1, so this sorts after c. If c is one hour earlier, the result stays -1.
				// Equal times give 0.
				if(!date.before(thisdate)){
					result = date.after(thisdate)?1:0;
				}
			}else if((this.order_create_time!=null&&this.order_create_time.length()!=0)||c==null||c.order_create_time==null||c.order_create_time.length()<=0){
				// Two orders without a time are equal; with no other order, one without a time goes last.
				if(this.order_create_time==null||this.order_create_time.length()<=0){
					result = c==null?1:0;
				}
			}else{
				// Reached only when this order has no time and c has one, so this goes after c.
				result = 1;
			}
			return result;
	}
	
}
