/*
 * Shows one notification in detail. initData reads the News object passed as the new_info extra.
 * It fills the title, date, image and the six lines t1 to t6 according to its operation code: 0
 * for an order and 2 for a withdrawal. Code 1 and any other value leave the layout as inflated.
 */
package com.alvoro.ui.activity.news;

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

public class NewsDetailActivity extends BaseAcvtivity {
	protected ImageLoader imageLoader;
	@ViewInject(id = R.id.newsinfo_money_style)
	TextView newsinfo_money_style;
	@ViewInject(id = R.id.newsinfo_date)
	TextView newsinfo_date;
	@ViewInject(id = R.id.news_info_img)
	ImageView news_info_img;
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this,
				R.layout.activity_news_detail));

		imageLoader = ImageLoader.getInstance();

		initData();
	}

	public void initData() {
		Intent intent = getIntent();
		News newsinfo = (News) intent.getExtras().getSerializable("new_info");
		// operation is compared as a string, so codes must arrive as "0", "1" or "2".
		if (newsinfo.operation.equals("0")) {//订单信息
			newsinfo_money_style.setText("订单信息");
			newsinfo_date.setText(newsinfo.dateTime);
			news_info_img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsinfo.photoPath, news_info_img);
			t1.setText("收款金额  ￥" + newsinfo.money);
			t2.setText("支付方式  " + newsinfo.payType);
			t3.setText("商品信息  " + newsinfo.goodsInfo);
			t4.setText("订单编号  " + newsinfo.orderId);
			t5.setText("买家姓名  " + newsinfo.buyer);
			// The buyer message line is hidden rather than left empty when explain is null or has
			// length 0.
			if (newsinfo.explain!=null&&newsinfo.explain.length()!=0) {
				t6.setText("买家留言  " + newsinfo.explain);
			} else {
				t6.setVisibility(View.GONE);
			}
		} else if(newsinfo.operation.equals("1")) {

		} else if(newsinfo.operation.equals("2")) {//资金提现
			newsinfo_money_style.setText("资金提现");
			newsinfo_date.setText(newsinfo.dateTime);
			// Withdrawals show no image and use only four lines, and t3 repeats dateTime as the
			// withdrawal time.
			news_info_img.setVisibility(View.GONE);
			t1.setText("提现金额  ￥" + newsinfo.money);
			t2.setText("提现方式  " + newsinfo.payType);
			t3.setText("提现时间  " + newsinfo.dateTime);
			// A missing fee is shown as 0.00 rather than the text null.
			if (newsinfo.counterFee==null) {
				t4.setText("手续费用 ￥0.00");
			}else{
				t4.setText("手续费用 ￥" + newsinfo.counterFee);
			}
				
			t5.setVisibility(View.GONE);
			t6.setVisibility(View.GONE);
		}
	}
}
