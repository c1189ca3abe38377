/*
 * Shows a goods item for sharing, lets the user edit its sale price, then shares a link to the
 * chosen target. onCreate fills the views from intent extras. Btn_Pos writes a changed price into
 * the link and starts getHttpBitmapTask, which downloads the image in the background and then
 * shares it through Share on the main thread. Only a share reported as successful starts
 * recommendGoodsTask, which posts to the server.
 */
package com.alvoro.ui.activity.newgoods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.core.Share;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.AlvoRoTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseAcvtivity {
	protected ImageLoader imageLoader;
	@ViewInject(id = R.id.goods_img)
	ImageView goods_img;
	@ViewInject(id = R.id.wx_or_friend)
	ImageView wx_or_friend;
	@ViewInject(id = R.id.goods_name)
	TextView goods_name;
	@ViewInject(id = R.id.sale_price)
	EditText sale_price;
	@ViewInject(id = R.id.btn_neg, click = "Btn_Neg")
	Button btn_neg;
	@ViewInject(id = R.id.btn_pos, click = "Btn_Pos")
	Button btn_pos;


	// 商品名称
	private String name;
	// 商品价格(原价)
	private String price;
	// 改价之后的商品价格
	private String price_str;
	// 大图片地址
	private String img_url;
	// 网址
	private String webSite;
	// 分享对象
	private int share_to;
	// 商品id
	private String goodsId;
	// 图片
	private Bitmap bitmap;


	// 分享支持的对象
	private Share mShare;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_share));

		imageLoader = ImageLoader.getInstance();

		// 获取分享内容
		Intent i = getIntent();
		name = i.getStringExtra("goods_name");
		img_url = i.getStringExtra("img_url");
		share_to = i.getIntExtra("share_to", 0);
		price = i.getStringExtra("price");
		webSite = i.getStringExtra("webSite");
		goodsId = i.getStringExtra("goodsId");

		goods_name.setText(name);
		if (share_to == 1) {
			wx_or_friend.setBackgroundResource(R.drawable.icon_res_download_moments);
		} else {
			wx_or_friend.setBackgroundResource(R.drawable.icon48_wx_logo);
		}
		imageLoader.displayImage(img_url, goods_img);
		sale_price.setText(price);

		// 设置光标
		sale_price.setSelection(price.length());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the activity.
		finish();
		return true;
	}

	public void Btn_Neg(View v) {
		finish();
	}

	public void Btn_Pos(View v) {

		if (sale_price.getText().toString().isEmpty()) {
			sendCommMessage("商品价格不能为空");
		} else {
			price_str = sale_price.getText().toString();
			// The new price goes after every marker occurrence, e.g. "changeRecommendPrice%3D&a"
			// with 12.5 becomes "changeRecommendPrice%3D12.5&a"; an unchanged price leaves webSite
			// as received.
			if (!price_str.equals(price)) {
				webSite = webSite.replaceAll("changeRecommendPrice%3D",
						"changeRecommendPrice%3D" + price_str);
			}
			// Stays disabled until the download task's onPostExecute, so repeated taps cannot
			// start a second task.
			btn_pos.setClickable(false);
			new getHttpBitmapTask().execute();
		}

	}

	private class getHttpBitmapTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			bitmap = AlvoRoTools.getHttpBitmap(img_url);
			// The string only marks a successful download for onPostExecute; the bitmap itself is
			// read from the field.
			return bitmap == null ? null : bitmap.toString();
		}

		@Override
		protected void onPostExecute(String datas) {

			if (datas != null && datas.length() > 0) {
				mShare = new Share();
				mShare.wxRegist(ShareActivity.this);
				boolean bs = false;

				if (mShare.isWXAppInstalled()) {
					// The last argument is false for target 0 and true for target 1; target 1 is
					// tried only when wxCanWF allows it, otherwise a message is shown and bs stays
					// false.
					if (share_to == 0) {
						bs = mShare.wxShareUrl(getApplicationContext(), webSite, name, "￥" + price_str,
								bitmap, false);
					} else if (share_to == 1) {
						if (mShare.wxCanWF()) {
							bs = mShare.wxShareUrl(getApplicationContext(), webSite, name, "￥"
									+ price_str, bitmap, true);
						} else {
							sendCommMessage("您的微信版本不支持朋友圈分享，");
						}
					}

					// Runs on its own task, so the post may complete after this activity has
					// finished.
					if (bs) {
						System.out.println("分享成功");
						new recommendGoodsTask().execute();
					}

				}

			}
			// Reached on every path, including a failed download or a missing app, so the activity
			// closes once the task ends.
			btn_pos.setClickable(true);
			finish();
		}
	}

	/**
	 * Builds {cmd: recommendGoods, data: {...}} from the logged-in user, the goods and the app's
	 * location, encodes it with Base64Coder.encodedSafe and posts it to GlobalVariable.URL. It is
	 * called from recommendGoodsTask.doInBackground, off the main thread. Returns the response
	 * text, or null if any step throws.
	 */
	public String recommendGoods() {
		String datas = null;

		try {
			JSONObject goods_json, data_json;
			data_json = new JSONObject();
			data_json.put("salersId", getLoginUser().getUserid());
			data_json.put("goodsId", goodsId);
			data_json.put("goodsName", name);
			data_json.put("salersName", getLoginUser().getName());
			data_json.put("lng", getApp().getLongitude());
			data_json.put("lat", getApp().getLatitude());

			goods_json = new JSONObject();
			goods_json.put("cmd", "recommendGoods");
			goods_json.put("data", data_json);

			datas = HttpRequest
					.sendPost(GlobalVariable.URL,
							Base64Coder.encodedSafe(goods_json.toString()),
							new AjaxCallbackImpl<Object>(null, "推荐商品失败") {

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									sendCommMessage("网络不给力");
								}
							});

			System.out.println("推荐商品返回：" + datas);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	private class recommendGoodsTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String datas = null;

			datas = recommendGoods();
			return datas;
		}

		@Override
		protected void onPostExecute(String datas) {
			Boolean b;
			JSONObject json;

			if (datas == null) {
				return;
			}
			try {
				json = new JSONObject(datas);
				// A missing or non-boolean success key throws JSONException, which is only logged.
				b = json.getBoolean("success");
				if (b) {
					System.out.println("分享成功向服务端推送通知");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent's extras are not read, so the fields keep their onCreate values.
		super.onNewIntent(intent);
	}

}
