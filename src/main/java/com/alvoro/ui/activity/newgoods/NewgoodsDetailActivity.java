/*
 * Shows the details of one product found by barcode, from JSON passed in the "data" extra or, when
 * that extra is absent or empty, from a background POST that looks the barcode up. The JSON
 * becomes attribute rows, coloured extra lines, an image carousel, the price and name, a text
 * block and detail photos, all added to the layout. showdata and NesgoodsInfoTask.onPostExecute
 * render the same fields. Only the network path reads changeRecommendPrice and closes the loading
 * dialog. Rendering fills fields such as webSite, name, price, goodsId, authority and mImageUrl,
 * which the share popup, onClick, onOpenSharePopWindow, the bitmap task and recommendGoods read
 * later, so sharing depends on rendering having run first.
 */
package com.alvoro.ui.activity.newgoods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lib.core.AjaxCallbackImpl;
import com.app.lib.utils.RelayoutTool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.core.GlobalVariable;
import com.alvoro.core.Share;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.Dilog;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.ImageCycleView;
import com.alvoro.utils.AlvoRoTools;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @描述: 扫描后进来的商品信息activity
 */
public class NewgoodsDetailActivity extends BaseAcvtivity implements
		View.OnClickListener {
	/**
	 * Reassigned for each detail photo that is built, so it only holds the last ImageView created.
	 */
	private ImageView imageview;
	/**
	 * The click attribute names onOverflowClick as the handler, so renaming that public method
	 * breaks the binding.
	 */
	@ViewInject(id = R.id.share_weixin_rel, click = "onOverflowClick")
	RelativeLayout share_weixin_rel;
	@ViewInject(id = R.id.share_weixin)
	ImageView btn_title_next;
	@ViewInject(id = R.id.goods_info_sc)
	ScrollView goods_info_sc;
	@ViewInject(id = R.id.goods_info)
	LinearLayout goods_info;
	@ViewInject(id = R.id.isNetWork_false)
	LinearLayout isNetWork_false;
	@ViewInject(id = R.id.errorText)
	TextView errorText;
	/**
	 * The click attribute names OnBack, which must keep its name and its View parameter.
	 */
	@ViewInject(id = R.id.ib_title_back,click="OnBack")
	LinearLayout ib_title_back;
	@ViewInject(id = R.id.sale_name)
	TextView sale_name;
	@ViewInject(id = R.id.sale_money)
	TextView sale_money;
	/**
	 * Taken from the "barCode" extra, sent in the lookup request and forwarded to
	 * UnKnowGoodsActivity when the lookup fails.
	 */
	private String barCode;
	/**
	 * Scratch references reused for every dynamically built text row; they never point at one
	 * lasting view.
	 */
	private TextView mTextView;
	private TextView mTextView2;
	private ImageCycleView mAdView;
	private String type;
	private View mview;
	private LinearLayout a1;
	/**
	 * Gains one URL per photoPath entry on each render and is never cleared. Entry 0 is the image
	 * used for sharing, and the list size decides whether the carousel is started or paused.
	 */
	private ArrayList<String> mImageUrl = new ArrayList<String>();
	private Bitmap bitmap;
	private PopupWindow mPopupWindow = null;
	private String data;
	private View fenge;
	private Share mShare;
	/**
	 * Set only by the network render path, so it stays 0 when the product came from the "data"
	 * extra and sharing then takes the bitmap branch.
	 */
	private int changeRecommendPrice;
	/**
	 * Filled during rendering, with an empty string when the key is missing; read later by sharing
	 * and recommendGoods.
	 */
	String webSite, name, price, goodsId;
	/**
	 * A value of 2 makes onClick refuse to share; set from the JSON, or 0 when the key is missing.
	 */
	private int authority = 0;
	/**
	 * 0 for the pop_share_layout entry and 1 for pop_share_friend; passed to ShareActivity and
	 * used to choose the last argument of wxShareUrl.
	 */
	private int share_to = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool
				.relayoutViewHierarchy(this,R.layout.activity_goods_detaill));
		// initUI looks up views with findViewById, so it has to run after setContentView has
		// installed the layout.
		initUI();
	}

	private void initUI(){
		fenge = findViewById(R.id.fenge);
		// The divider stays hidden unless a non-empty goodsInfo block is rendered, which makes it
		// visible again.
		fenge.setVisibility(View.GONE);
		a1 = (LinearLayout) findViewById(R.id.a1);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		if (intent.hasExtra("barCode")) {
			barCode = intent.getStringExtra("barCode");
		}
		if (intent.hasExtra("data")) {
			data = intent.getStringExtra("data");
		}
		// A non-empty "data" extra is rendered at once, with no request and no dialog. Otherwise
		// the dialog is shown and the lookup task runs; the task's onPostExecute is what closes
		// the dialog.
		if (data != null && data.length() > 0) {
			showdata(data);
		} else {
			Dilog.showDilog(this);
			new NesgoodsInfoTask().execute();
		}
	}
	

	/**
	 * Expects an "attribute" key holding a JSON array of objects with "name" and a "value" array.
	 * If that key is missing, getString throws and the catch skips all rendering. The other keys
	 * fall back to defaults.
	 */
	public void showdata(String datas) {
		// Only the null branch closes the dialog; an empty string just swaps in the error panel.
		if (datas == null) {
			goods_info_sc.setVisibility(View.GONE);
			isNetWork_false.setVisibility(View.VISIBLE);
			Dilog.closeDilog(true, false);
		} else if (datas.length() <= 0) {
			goods_info_sc.setVisibility(View.GONE);
			isNetWork_false.setVisibility(View.VISIBLE);
		} else {
			try {
				JSONObject data_tojson = new JSONObject(datas);
				// 参数
				String attribute = data_tojson.getString("attribute");
				JSONArray attribute_array = new JSONArray(attribute);
				for (int i = 0; i < attribute_array.length(); i++) {
					String attribute_property = attribute_array.getString(i);
					JSONObject attribute1_json = new JSONObject(
							attribute_property);
					String attribute1_name = attribute1_json.getString("name");
					String attribute1_value = attribute1_json
							.getString("value");
					JSONArray attribute1_value_array = new JSONArray(
							attribute1_value);
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < attribute1_value_array.length(); j++) {
						// Joins values with slashes and leaves none after the last one:
						// ["S","M","L"] becomes "S/M/L", and an empty array gives an empty row.
						if (j == attribute1_value_array.length() - 1) {
							sb.append(attribute1_value_array.get(j));
						} else {
							sb.append(attribute1_value_array.get(j) + "/");
						}
					}
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The fixed height of 2 pixels turns this plain View into a thin divider under
					// each attribute pair.
					LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 2);

					mTextView = new TextView(getApplicationContext());
					mTextView2 = new TextView(getApplicationContext());
					mview = new View(getApplicationContext());
					mTextView.setText(attribute1_name);
					mTextView2.setText(sb);
					mview.setBackgroundColor(getResources().getColor(
							R.color.darkgray));
					mTextView.setTextSize(18);
					mTextView.setTextColor(getResources().getColor(R.color.black));
					mTextView2.setTextSize(16);
					mTextView2
							.setTextColor(getResources().getColor(R.color.darkgray));
					mLayoutParams.leftMargin = 20;
					mLayoutParams.topMargin = 10;
					mLayoutParams2.topMargin = 10;
					// The name and value rows share one params object, so both get the 20 left and
					// 10 top margins.
					goods_info.addView(mTextView, mLayoutParams);
					goods_info.addView(mTextView2, mLayoutParams);
					goods_info.addView(mview, mLayoutParams2);
				}

				// 扩展信息
				String expand;
				// A missing "expand" reads as an empty array, so no coloured lines are added.
				if (data_tojson.has("expand")) {
					expand = data_tojson.getString("expand");
				} else {
					expand = "[]";
				}

				JSONArray expand_array = new JSONArray(expand);
				for (int i = 0; i < expand_array.length(); i++) {
					JSONObject expand_info_json = expand_array
							.getJSONObject(i);
					String content = expand_info_json.getString("content");
					// Entries with empty content are skipped. "color" must be a string
					// Color.parseColor accepts, such as "#FF0000". Anything else throws, and the
					// outer catch then stops the rest of the rendering.
					if (!"".equals(content) && content != null) {
						String color = expand_info_json.getString("color");
						LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						int n = Color.parseColor(color);
						mTextView = new TextView(getApplicationContext());
						mTextView.setTextColor(n);
						mTextView.setText(content);
						mTextView.setTextSize(16);
						mLayoutParams.topMargin = 5;
						mLayoutParams.leftMargin = 15;
						mLayoutParams.bottomMargin = 5;
						a1.addView(mTextView, mLayoutParams);
					}
				}
				// A missing string key defaults to "" and a missing int key to 0. An int key with
				// a non-numeric value makes getInt throw and ends rendering early.
				goodsId = data_tojson.has("goodsId") ? data_tojson
						.getString("goodsId") : "";
				name = data_tojson.has("name") ? data_tojson.getString("name")
						: "";
				String path;
				if (data_tojson.has("path")) {
					path = data_tojson.getString("path");
				} else {
					path = "";
				}
				price = data_tojson.has("price") ? data_tojson
						.getString("price") : "";
				Integer changePrice = data_tojson.has("changePrice") ? data_tojson
						.getInt("changePrice") : 0;
				String goodsInfo;
				if (data_tojson.has("goodsInfo")) {
					goodsInfo = data_tojson.getString("goodsInfo");
				} else {
					goodsInfo = "";
				}
				webSite = data_tojson.has("webSite") ? data_tojson
						.getString("webSite") : "";
				authority = data_tojson.has("authority") ? data_tojson
						.getInt("authority") : 0;
				String photoPath;
				if (data_tojson.has("photoPath")) {
					photoPath = data_tojson.getString("photoPath");
				} else {
					photoPath = "[]";
				}
				String goodsParamPhoto;
				if (data_tojson.has("goodsParamPhoto")) {
					goodsParamPhoto = data_tojson.getString("goodsParamPhoto");
				} else {
					goodsParamPhoto = "";
				}
				JSONArray photoPath_array = new JSONArray(photoPath);
				for (int i = 0; i < photoPath_array.length(); i++) {
					// Each carousel URL is the "path" prefix plus the entry, so a path of "img/"
					// and an entry of "a.jpg" give "img/a.jpg". An absent path leaves the entries
					// as they are.
					String photo_url = path + photoPath_array.getString(i);
					mImageUrl.add(photo_url);

				}
				// Sets the carousel height to the screen width so it shows as a square, for
				// example 1080 by 1080 pixels on a screen 1080 pixels wide.
				int displayWidth = getWindowManager().getDefaultDisplay()
						.getWidth();
				ViewGroup.LayoutParams params = mAdView.getLayoutParams();
				params.height = displayWidth;
				mAdView.setLayoutParams(params);
				mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
				// changePrice 1 labels the price as the counter price, 2 as the selling price, and
				// any other value shows only the currency sign before the price string.
				if (changePrice == 1) {
					sale_money.setText("专柜价 ￥" + price);
				} else if (changePrice == 2) {
					sale_money.setText("售价 ￥" + price);
				} else {
					sale_money.setText("￥" + price);
				}
				sale_money.setTextSize(25);
				sale_name.setText(name);
				sale_name.setTextSize(20);
				// An empty goodsInfo adds nothing and leaves the divider hidden; otherwise a "参数"
				// header and the text are added and the divider is shown.
				if (goodsInfo == "" || goodsInfo.length() == 0) {

				} else {

					LinearLayout.LayoutParams mLayoutParams3 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					mTextView = new TextView(getApplicationContext());
					mTextView2 = new TextView(getApplicationContext());
					mTextView.setText("参数");
					mTextView2.setText(goodsInfo);
					mTextView.setTextSize(18);
					mTextView2.setTextSize(16);
					mTextView
							.setTextColor(getResources().getColor(R.color.black));
					mTextView2.setTextColor(getResources().getColor(
							R.color.darkgray));
					mLayoutParams3.topMargin = 10;
					mLayoutParams3.leftMargin = 20;
					goods_info.addView(mTextView, mLayoutParams3);
					goods_info.addView(mTextView2, mLayoutParams3);
					fenge.setVisibility(View.VISIBLE);
				}

				// When present, goodsParamPhoto must be a JSON object string with both "explain"
				// and a "photo" array, or the lookups throw and rendering stops after the divider
				// has been added.
				if (goodsParamPhoto == null || goodsParamPhoto.length() <= 0) {

				} else {

					LinearLayout.LayoutParams mLayoutParams4 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 2);
					mLayoutParams4.topMargin = 10;
					mview = new View(getApplicationContext());
					mview.setBackgroundColor(getResources().getColor(
							R.color.darkgray));
					goods_info.addView(mview, mLayoutParams4);

					JSONObject goodsParamPhoto_json = new JSONObject(
							goodsParamPhoto);
					String explain = goodsParamPhoto_json.getString("explain");
					JSONArray photo_array = goodsParamPhoto_json
							.getJSONArray("photo");
					int size = photo_array.length();
					// The detail header is only added when there is at least one photo, so an
					// empty "photo" array adds just the divider and perhaps the explain text.
					if (size > 0) {
						LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						mLayoutParams.topMargin = 10;
						mLayoutParams.leftMargin = 20;
						mLayoutParams.bottomMargin = 10;
						mTextView = new TextView(getApplicationContext());
						mTextView.setText("商品图文详情");
						mTextView.setTextSize(18);
						mTextView.setTextColor(getResources()
								.getColor(R.color.black));
						goods_info.addView(mTextView, mLayoutParams);
					}
					for (int i = 0; i < size; i++) {

						LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// Each photo is centred, its URL built with the same path prefix as the
						// carousel, and it is loaded with Glide, falling back to ic_error and
						// caching on disk.
						mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						mLayoutParams.leftMargin = 10;
						mLayoutParams.rightMargin = 10;
						String photo_url = path + photo_array.getString(i);
						imageview = new ImageView(getApplicationContext());
						imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						Glide.with(getApplicationContext()).load(photo_url)
								.error(R.drawable.ic_error)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.centerCrop().crossFade().into(imageview);
						goods_info.addView(imageview, mLayoutParams);
					}
					// The explain text goes after the photos and is skipped when empty.
					if (explain != null && explain.length() > 0) {
						LinearLayout.LayoutParams mLayoutParams6 = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						mLayoutParams6.bottomMargin = 15;
						mTextView = new TextView(getApplicationContext());
						mTextView.setText(explain);
						mTextView.setTextSize(16);
						mTextView.setTextColor(getResources().getColor(
								R.color.darkgray));
						goods_info.addView(mTextView, mLayoutParams6);
					}
				}

			} catch (Exception e) {

				// Any parse or lookup failure ends up here. Views added before the failure stay on
				// screen and the rest are not added.
				e.printStackTrace();
			}

		}

	}

	/**
	 * Carousel clicks are ignored. displayImage loads each carousel URL with the same Glide
	 * options as the detail photos.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {

			Glide.with(getApplicationContext()).load(imageURL)
					.error(R.drawable.ic_error)
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
					.crossFade().into(imageView);
		}
	};

	/**
	 * doInBackground runs the blocking lookup off the main thread. onPostExecute then builds the
	 * views on the main thread, where view changes are allowed.
	 */
	private class NesgoodsInfoTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return queryGoodsByBarCode();
		}

		@Override
		public void onPostExecute(String datas) {

			// A null result means queryGoodsByBarCode hit an exception, so the error panel
			// replaces the content and the dialog is closed.
			if (datas == null) {
				goods_info_sc.setVisibility(View.GONE);
				isNetWork_false.setVisibility(View.VISIBLE);
				Dilog.closeDilog(true, false);
			} else {
				// An empty result also comes from a lookup where success was false. The error
				// panel is shown while that path has already started UnKnowGoodsActivity.
				if (datas.length() <= 0) {
					goods_info_sc.setVisibility(View.GONE);
					isNetWork_false.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject data_tojson = new JSONObject(datas);
						// 参数
						String attribute = data_tojson
								.getString("attribute");
						JSONArray attribute_array = new JSONArray(
								attribute);
						for (int i = 0; i < attribute_array.length(); i++) {
							String attribute_property = attribute_array
									.getString(i);
							JSONObject attribute1_json = new JSONObject(
									attribute_property);
							String attribute1_name = attribute1_json
									.getString("name");
							String attribute1_value = attribute1_json
									.getString("value");
							JSONArray attribute1_value_array = new JSONArray(
									attribute1_value);
							StringBuffer sb = new StringBuffer();
							for (int j = 0; j < attribute1_value_array
									.length(); j++) {
								if (j == attribute1_value_array.length() - 1) {
									sb.append(attribute1_value_array.get(j));
								} else {
									sb.append(attribute1_value_array.get(j)
											+ "/");
								}
							}
							LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 2);

							mTextView = new TextView(getApplicationContext());
							mTextView2 = new TextView(getApplicationContext());
							mview = new View(getApplicationContext());
							mTextView.setText(attribute1_name);
							mTextView2.setText(sb);
							mview.setBackgroundColor(getResources().getColor(
									R.color.darkgray));
							mTextView.setTextSize(18);
							mTextView.setTextColor(getResources().getColor(
									R.color.black));
							mTextView2.setTextSize(16);
							mTextView2.setTextColor(getResources().getColor(
									R.color.darkgray));
							mLayoutParams.leftMargin = 20;
							mLayoutParams.topMargin = 10;
							mLayoutParams2.topMargin = 10;
							goods_info.addView(mTextView, mLayoutParams);
							goods_info.addView(mTextView2, mLayoutParams);
							goods_info.addView(mview, mLayoutParams2);
						}

						// 扩展信息
						String expand;
						if (data_tojson.has("expand")) {
							expand = data_tojson.getString("expand");
						} else {
							expand = "[]";
						}

						// A missing "expand" or "photoPath" reads as an empty array. Any exception in
						// this block skips the rest of the rendering (name, price, images) and keeps
						// the views already added.
						JSONArray expand_array = new JSONArray(expand);
						for (int i = 0; i < expand_array.length(); i++) {
							JSONObject expand_info_json = expand_array
									.getJSONObject(i);
							String content = expand_info_json
									.getString("content");
							if (!"".equals(content) && content != null) {
								String color = expand_info_json
										.getString("color");
								LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								int n = Color.parseColor(color);
								mTextView = new TextView(
										getApplicationContext());
								mTextView.setTextColor(n);
								mTextView.setText(content);
								mTextView.setTextSize(16);
								mLayoutParams.topMargin = 5;
								mLayoutParams.leftMargin = 15;
								mLayoutParams.bottomMargin = 5;
								a1.addView(mTextView, mLayoutParams);
							}
						}
						goodsId = data_tojson.has("goodsId") ? data_tojson
								.getString("goodsId") : "";
						name = data_tojson.has("name") ? data_tojson
								.getString("name") : "";
						String path;
						if (data_tojson.has("path")) {
							path = data_tojson.getString("path");
						} else {
							path = "";
						}
						price = data_tojson.has("price") ? data_tojson
								.getString("price") : "";
						Integer changePrice = data_tojson
								.has("changePrice") ? data_tojson
								.getInt("changePrice") : 0;
						// Only this path reads changeRecommendPrice, which decides later whether
						// sharing goes through ShareActivity.
						changeRecommendPrice = data_tojson
								.has("changeRecommendPrice") ? data_tojson
								.getInt("changeRecommendPrice") : 0;
						String goodsInfo;
						if (data_tojson.has("goodsInfo")) {
							goodsInfo = data_tojson.getString("goodsInfo");
						} else {
							goodsInfo = "";
						}
						webSite = data_tojson.has("webSite") ? data_tojson
								.getString("webSite") : "";
						authority = data_tojson.has("authority") ? data_tojson
								.getInt("authority") : 0;
						String photoPath;
						if (data_tojson.has("photoPath")) {
							photoPath = data_tojson.getString("photoPath");
						} else {
							photoPath = "[]";
						}
						String goodsParamPhoto;
						if (data_tojson.has("goodsParamPhoto")) {
							goodsParamPhoto = data_tojson
									.getString("goodsParamPhoto");
						} else {
							goodsParamPhoto = "";
						}
						JSONArray photoPath_array = new JSONArray(
								photoPath);
						for (int i = 0; i < photoPath_array
								.length(); i++) {
							String photo_url = path
									+ photoPath_array.getString(i);
							mImageUrl.add(photo_url);
						}
						int displayWidth = getWindowManager()
								.getDefaultDisplay().getWidth();
						ViewGroup.LayoutParams params = mAdView.getLayoutParams();
						params.height = displayWidth;
						mAdView.setLayoutParams(params);
						mAdView.setImageResources(mImageUrl,
								mAdCycleViewListener);
						if (changePrice == 1) {

							sale_money.setText("专柜价 ￥" + price);
						} else if (changePrice == 2) {
							sale_money.setText("售价 ￥" + price);
						} else {
							sale_money.setText("￥" + price);
						}
						sale_money.setTextSize(25);
						sale_name.setText(name);
						sale_name.setTextSize(20);
						if (goodsInfo == "" || goodsInfo.length() == 0) {

						} else {

							LinearLayout.LayoutParams mLayoutParams3 = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							mTextView = new TextView(getApplicationContext());
							mTextView2 = new TextView(getApplicationContext());
							mTextView.setText("参数");
							mTextView2.setText(goodsInfo);
							mTextView.setTextSize(18);
							mTextView2.setTextSize(16);
							mTextView.setTextColor(getResources().getColor(
									R.color.black));
							mTextView2.setTextColor(getResources().getColor(
									R.color.darkgray));
							mLayoutParams3.topMargin = 10;
							mLayoutParams3.leftMargin = 20;
							goods_info.addView(mTextView, mLayoutParams3);
							goods_info.addView(mTextView2, mLayoutParams3);
							fenge.setVisibility(View.VISIBLE);
						}

						if (goodsParamPhoto == null
								|| goodsParamPhoto.length() <= 0) {

						} else {

							LinearLayout.LayoutParams mLayoutParams4 = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, 2);
							mLayoutParams4.topMargin = 10;
							mview = new View(getApplicationContext());
							mview.setBackgroundColor(getResources().getColor(
									R.color.darkgray));
							goods_info.addView(mview, mLayoutParams4);

							JSONObject goodsParamPhoto_json = new JSONObject(
									goodsParamPhoto);
							String explain = goodsParamPhoto_json
									.getString("explain");
							JSONArray photo_array = goodsParamPhoto_json
									.getJSONArray("photo");
							int size = photo_array.length();
							if (size > 0) {
								LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								mLayoutParams.topMargin = 10;
								mLayoutParams.leftMargin = 20;
								mLayoutParams.bottomMargin = 10;
								mTextView = new TextView(getApplicationContext());
								mTextView.setText("商品图文详情");
								mTextView.setTextSize(18);
								mTextView.setTextColor(getResources().getColor(
										R.color.black));
								goods_info.addView(mTextView, mLayoutParams);
							}
							for (int i = 0; i < size; i++) {

								LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
								mLayoutParams.leftMargin = 10;
								mLayoutParams.rightMargin = 10;
								String photo_url = path
										+ photo_array.getString(i);
								imageview = new ImageView(getApplicationContext());
								imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
								Glide.with(getApplicationContext())
										.load(photo_url)
										.error(R.drawable.ic_error)
										.diskCacheStrategy(
												DiskCacheStrategy.ALL)
										.centerCrop().crossFade()
										.into(imageview);
								goods_info.addView(imageview, mLayoutParams);
							}
							if (explain != null && explain.length() > 0) {
								LinearLayout.LayoutParams mLayoutParams6 = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								mLayoutParams6.bottomMargin = 15;
								mTextView = new TextView(getApplicationContext());
								mTextView.setText(explain);
								mTextView.setTextSize(16);
								mTextView.setTextColor(getResources().getColor(
										R.color.darkgray));
								goods_info.addView(mTextView, mLayoutParams6);
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
				// Reached for every non-null result, empty or not, and after any parse failure, so
				// the dialog shown in initUI is closed once the lookup ends without an exception.
				Dilog.closeDilog(true, false);

			}
		}
	}

	/*********** 根据条码获取商品信息 ********/
	@SuppressLint("NewApi")
	public String queryGoodsByBarCode() {
		// Starts as "" so that a reply with success false returns an empty string, while any
		// exception returns null. The two cases show the same error panel, but only the null case
		// closes the dialog early.
		String data = "";
		try {
			// The request is a JSON object whose "cmd" is "queryGoodsByBarCode" and whose "data"
			// holds the barcode, user id, type and coordinates. It is encoded with
			// Base64Coder.encodedSafe and posted to GlobalVariable.URL.
			JSONObject data_json = new JSONObject();
			data_json.put("barCode", barCode);
			data_json.put("id", getLoginUser().getUserid());
			data_json.put("type", type);
			data_json.put("lng", getApp().getLongitude());
			data_json.put("lat", getApp().getLatitude());

			JSONObject result_json = new JSONObject();
			result_json.put("cmd", "queryGoodsByBarCode");
			result_json.put("data", data_json);

			String result_string = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe(result_json.toString()),
					new AjaxCallbackImpl<Object>(null, "根据条码查询商品信息失败"){
							// Keeps the base failure handling and also shows the "网络不给力" message
							// through sendCommMessage.
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								sendCommMessage("网络不给力");
							}
					});
			// The reply must be JSON with a boolean "success". Otherwise the catch returns null.
			// On success, the "data" field is Base64-decoded into the product JSON.
			JSONObject results = new JSONObject(result_string);
			boolean bs = results.getBoolean("success");
			if (bs) {
				data = Base64Coder.decode(results.getString("data"));
			} else {
				// A lookup where success is false sends the barcode to UnKnowGoodsActivity and
				// finishes this activity instead of showing details.
				Intent intent = new Intent(NewgoodsDetailActivity.this,
						UnKnowGoodsActivity.class);
				intent.putExtra("barCode", barCode);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}
	
	/**
	 * Target of the back button's injected click attribute; it behaves like the system back key.
	 */
	public void OnBack(View v){
		this.onBackPressed();
	}

	public void onOverflowClick(View overflowView) {
		System.out.println("分享的网址" + webSite);
		// The popup is built once on the first click and reused. Both of its entries report to
		// this activity's onClick.
		if (mPopupWindow == null) {
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
					R.layout.pop_more_share, null);
			RelayoutTool.relayoutViewHierarchy(v);
			mPopupWindow = new PopupWindow(v,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true); // 使其聚集
			// An empty background drawable is set together with outside-touchable and focusable so
			// that touches outside the popup close it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			LinearLayout pop_share_layout = (LinearLayout) v
					.findViewById(R.id.pop_share_layout);
			pop_share_layout.setOnClickListener(this);
			LinearLayout pop_share_friend = (LinearLayout) v
					.findViewById(R.id.pop_share_friend);
			pop_share_friend.setOnClickListener(this);
		}
		// The drop-down offsets of -250 and 25 go through getSX and getSY before they are used.
		mPopupWindow.showAsDropDown(overflowView, (int) getSX(-250),
				(int) getSY(25));
	}

	@Override
	public void onClick(View v) {
		// The popup is closed first in every case. Then an empty webSite is checked before
		// authority, so the permission message only appears when a URL exists.
		mPopupWindow.dismiss();
		if (webSite == null || webSite.length() == 0) {
			sendCommMessage("商品的网址为空，不能分享");
		} else {
			if (authority == 2) {
				sendCommMessage("没有销售权限，不能分享该商品");
			} else {
				switch (v.getId()) {
				case R.id.pop_share_layout:
					share_to = 0;
					onOpenSharePopWindow(v);
					break;
				case R.id.pop_share_friend:
					share_to = 1;
					onOpenSharePopWindow(v);
					break;
				default:
					break;
				}
			}
		}
	}

	private void onOpenSharePopWindow(View overflowView) {
		// Both branches share the first image, so nothing is shared without one. A value of 1 hands
		// the share to ShareActivity. Any other value fetches the first image and shares directly.
		if (mImageUrl.isEmpty()) {
			return;
		}
		if (changeRecommendPrice == 1) {
			Intent i = new Intent(NewgoodsDetailActivity.this,
					ShareActivity.class);
			i.putExtra("goods_name", name);
			i.putExtra("share_to", share_to);
			i.putExtra("img_url", mImageUrl.get(0));
			i.putExtra("price", price);
			i.putExtra("changeRecommendPrice", changeRecommendPrice);
			i.putExtra("webSite", webSite);
			i.putExtra("goodsId", goodsId);
			startActivity(i);
		} else {
			new getHttpBitmapTask().execute();
		}
		
	}

	private class getHttpBitmapTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// Downloads the first carousel image into the bitmap field for the share. Its toString
			// is returned only as a non-null marker that the download worked.
			bitmap = AlvoRoTools.getHttpBitmap(mImageUrl.get(0));
			return bitmap == null ? null : bitmap.toString();
		}

		@Override
		protected void onPostExecute(String datas) {
			// A failed download ends the flow silently, with no message and no share.
			if (datas != null && datas.length() > 0) {
				mShare = new Share();
				mShare.wxRegist(NewgoodsDetailActivity.this);
				System.out.println("分享的网址" + webSite);
				boolean bs = false;
				if (mShare.isWXAppInstalled()) {
					// share_to 0 shares with the last wxShareUrl argument false. share_to 1 passes
					// true, but only if wxCanWF allows it; otherwise the user sees a message.
					if (share_to == 0) {
						// 对话
						bs = mShare.wxShareUrl(getApplicationContext(), webSite,
								name, "￥" + price, bitmap, false);
					} else if (share_to == 1) {
						// 朋友圈
						if (mShare.wxCanWF()) {
							bs = mShare.wxShareUrl(getApplicationContext(), webSite,
									name, "￥" + price, bitmap, true);
						} else {
							sendCommMessage("您的微信版本不支持朋友圈分享，");
						}
					}
					// The recommendation post only follows a share that reported success. Nothing
					// happens when the app check or the share returns false.
					if (bs) {
						System.out.println("分享成功");
						new recommendGoodsTask().execute();
					}
				}
			}
		}
	}

	private class recommendGoodsTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// recommendGoods blocks on the network, so it runs here. The reply is only logged.
			return recommendGoods();
		}

		@Override
		protected void onPostExecute(String datas) {
			try {
				// A reply that is missing or does not parse lands in the catch and is only logged.
				JSONObject jsonObject = new JSONObject(datas);
				Boolean b = jsonObject.getBoolean("success");
				if (b) {
					System.out.println("分享成功向服务端推送通知");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*********** 分享成功后向服务端推荐商品 ********/
	public String recommendGoods() {
		// Posts a "recommendGoods" command with the seller id and name, the goods id and name, and
		// the coordinates. It returns the raw reply unparsed, or null on any exception.
		String data = null;
		try {
			JSONObject data_json = new JSONObject();
			data_json.put("salersId", getLoginUser().getUserid());
			data_json.put("goodsId", goodsId);
			data_json.put("goodsName", name);
			data_json.put("salersName", getLoginUser().getName());
			data_json.put("lng", getApp().getLongitude());
			data_json.put("lat", getApp().getLatitude());

			JSONObject goods_json = new JSONObject();
			goods_json.put("cmd", "recommendGoods");
			goods_json.put("data", data_json);

			data = HttpRequest.sendPost(GlobalVariable.URL,
					Base64Coder.encodedSafe(goods_json.toString()),
					new AjaxCallbackImpl<Object>(null, "推荐商品失败"){
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							sendCommMessage("网络不给力");
						}
			});
			System.out.println("推荐商品返回：" + data);
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super, so extras on the new intent are not read and the product on screen
		// stays the same.
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The carousel is started only when there are URLs. onPause and onDestroy call
		// pushImageCycle under the same check.
		if (mImageUrl.size() > 0) {
			mAdView.startImageCycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mImageUrl.size() > 0) {
			mAdView.pushImageCycle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageUrl.size() > 0) {
			mAdView.pushImageCycle();
		}
	}
}
