/*
 * Shows one News record passed in the "new_info" Serializable extra, filling a shared set of
 * labeled text views according to its operation code. Code "0" is laid out as an order with a
 * photo, and code "2" as a withdrawal without one. Any other code leaves the views as the layout
 * defines them.
 */
package com.alvoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;
import com.alvoro.model.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单详情界面
 * 
 * 
 */
public class NewsDetailActivity extends BaseAcvtivity  {

	@ViewInject(id = R.id.t1)
	TextView t1;
	@ViewInject(id = R.id.t2)
	TextView t2;
	@ViewInject(id = R.id.t3)
	TextView t3;
	@ViewInject(id = R.id.t4)
	TextView t4;
	@ViewInject(id = R.id.t5)
	TextView t5;
	@ViewInject(id = R.id.t6)
	TextView t6;
	@ViewInject(id = R.id.news_info_img)
	ImageView news_info_img;
	@ViewInject(id = R.id.newsinfo_date)
	TextView newsinfo_date;
	@ViewInject(id = R.id.newsinfo_money_style)
	TextView newsinfo_money_style;

	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_news_detail));
		imageLoader = ImageLoader.getInstance();
		initData();

	}

	public void initData() {
		Intent intent = getIntent();
		// Expects the launching intent to carry a News object under new_info; both the extras and
		// operation are used without a null check.
		News newsinfo = (News) intent.getExtras().getSerializable("new_info");
		if (newsinfo.operation.equals("0")) {
			newsinfo_money_style.setText("订单信息");
			newsinfo_date.setText(newsinfo.dateTime);
			news_info_img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsinfo.photoPath, news_info_img);
			t1.setText("收款金额  ￥" + newsinfo.money);
			t2.setText("支付方式  " + newsinfo.payType);
			t3.setText("商品信息  " + newsinfo.goodsInfo);
			t4.setText("订单编号  " + newsinfo.orderId);
			t5.setText("买家姓名  " + newsinfo.buyer);
			// The buyer-message line is hidden when explain is null or empty.
			if(newsinfo.explain==null || newsinfo.explain.length()==0){
				t6.setVisibility(View.GONE);
			}else{
				t6.setText("买家留言  " + newsinfo.explain);
			}
			
		} else if (!newsinfo.operation.equals("1") && newsinfo.operation.equals("2")) {
			newsinfo_money_style.setText("资金提现");
			newsinfo_date.setText(newsinfo.dateTime);
			news_info_img.setVisibility(View.GONE);
			t1.setText("提现金额  ￥" + newsinfo.money);
			t2.setText("提现方式  " + newsinfo.payType);
			t3.setText("提现时间  " + newsinfo.dateTime);
			// A missing fee is shown as ￥0.00.
			if(newsinfo.counterFee==null){
				t4.setText("手续费用 ￥0.00");
			}else{
				t4.setText("手续费用 ￥" + newsinfo.counterFee);
			}
			
			// A withdrawal uses only four lines, so the last two are hidden.
			t5.setVisibility(View.GONE);
			t6.setVisibility(View.GONE);
		}

	}

}
