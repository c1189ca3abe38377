/*
 * Robolectric tests for the order screens reached from the my-settings tab: tab counts, paging,
 * order detail, refund, shipping with and without a courier, remarks and the logistics page.
 * Helpers walk the screens as a user would. Each open taps a view and follows the started
 * activity, and back hands a finished screen's result to the one beneath it and resumes it,
 * because the test drives the activity stack itself. The to-ship, shipped and refunded counts are
 * read as one slash-joined string; after a reset the stub server starts at 3/2/2. Lists are read
 * from the visible ViewPager page, and only from rows that currently exist as child views.
 */
package com.alvoro;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvoro.core.GlobalVariable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Before
	public void reset() {
		Host.server().reset();
	}

	/** From the start: log in, the my-settings tab, my orders; returns the order screen once its counts show. */
	private static Activity orders(String toShip) {
		Activity main = Host.login("zhangsan", "abc123");
		main.findViewById(R.id.lin_myset).performClick();
		Host.settle(200);
		Activity a = open(main, R.id.my_order);
		// Blocks until the counts read toShip/2/2; the shipped and refunded tabs hold 2 each at
		// the start of every test.
		counts(a, toShip + "/2/2");
		return a;
	}

	private static void counts(Activity a, String want) {
		int[] ids = { R.id.deliver, R.id.netDelivery, R.id.refunded };
		// A one-element array lets the lambda hand back the last string it read, which becomes the
		// assertion message if the wait times out.
		String[] got = new String[1];
		Host.waitFor(() -> {
			StringBuilder b = new StringBuilder();
			// Joins the three counts with "/", so "3", "2" and "2" give "3/2/2".
			for (int id : ids) b.append(b.length() > 0 ? "/" : "").append(((TextView) a.findViewById(id)).getText());
			return (got[0] = b.toString()).equals(want);
		}, 8000);
		assertEquals(want, got[0]);
	}

	private static Activity open(Activity a, int id) {
		a.findViewById(id).performClick();
		return Host.follow(8000);
	}

	/** Returns from the finished screen to the one below it: its result, if any, then it comes to the front. */
	private static void back(Activity to, Activity from) {
		// Only a screen that called setResult delivers one; the lower screen is resumed either
		// way, so its resume code runs as it would on a real return.
		if (shadowOf(from).getResultIntent() != null) {
			shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		}
		Host.resume(to);
	}

	/** The list on the order tab a person sees. */
	private static ListView list(Activity a) {
		ViewPager p = (ViewPager) a.findViewById(R.id.my_order_list);
		for (int i = 0; i < p.getChildCount(); i++) {
			// The pager keeps neighbouring pages as children too. The page on screen is the one
			// whose left edge equals the current index times the pager width; for example, page 2
			// in a 720-px pager starts at 1440.
			if (p.getChildAt(i).getLeft() == p.getCurrentItem() * p.getWidth()) {
				return ((PullToRefreshListView) p.getChildAt(i).findViewById(R.id.groupListView)).getRefreshableView();
			}
		}
		throw new AssertionError("no page");
	}

	private static int size(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static List<String> rows(ListView lv, int id) {
		List<String> l = new ArrayList<>();
		// Rows not created as child views are missing from the result, and rows without the id are
		// skipped.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(id);
			if (t != null) l.add(t.getText().toString());
		}
		return l;
	}

	private static void tapRow(ListView lv, int id, String text) {
		// Makes two passes: first over the rows on screen, then, after scrolling to the end, over
		// the rows shown there. end also runs after the second pass, just before the failure.
		for (int k = 0; k < 2; k++, end(lv)) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(id);
				if (t != null && t.getText().toString().equals(text)) {
					// The position comes from the matching text view, so it already includes the
					// header offset.
					lv.performItemClick(lv.getChildAt(i), lv.getPositionForView(t), 0);
					return;
				}
			}
		}
		fail("no row " + text);
	}

	private static Activity detail(Activity list, String orderId) {
		// Waits until the order's row has loaded before tapping it.
		Host.waitFor(() -> rows(list(list), R.id.order_number).contains("订单号:" + orderId), 8000);
		tapRow(list(list), R.id.order_number, "订单号:" + orderId);
		Activity d = Host.follow(8000);
		see(d, "订单编号: " + orderId);
		return d;
	}

	private static void see(Activity a, String text) {
		assertTrue(text + " in " + Host.texts(a), Host.waitFor(() -> Host.texts(a).contains(text), 8000));
	}

	private static void toast(String text) {
		assertTrue(ShadowToast.getTextOfLatestToast(), Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	/** Scrolls to the last row. */
	private static void end(ListView lv) {
		// Selects the last position that is not a footer; for example, 1 header + 14 orders + 1
		// footer give a count of 16 and a selection of 14, the last order.
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		Host.settle(200);
	}

	private static void pullUp(PullToRefreshListView v) {
		end(v.getRefreshableView());
		// Builds a synthetic upward drag from 80% of the height: down, then ten moves of 50 px at
		// 10 ms steps, then up 500 px above the start. The test expects this drag to trigger
		// loading more.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y - k * 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 500, 0));
	}

	@Test
	public void tabsShowCountsAndPagesOfTen() {
		// Eleven more orders on top of the 3 to ship make 14.
		for (int n = 0; n < 11; n++) Host.server().placeOrder("1", "G01", 1, "买家" + n);
		Activity a = orders("14");
		ListView lv = list(a);
		assertTrue(Host.waitFor(() -> size(lv) == 10, 8000));
		// The pull-to-refresh view is the refreshable list's grandparent.
		pullUp((PullToRefreshListView) lv.getParent().getParent());
		assertTrue(Host.waitFor(() -> size(lv) == 14, 8000));
		// Loading more must not jump the list back to the top.
		assertTrue("the list stays at the rows it had", lv.getFirstVisiblePosition() > 0);
		Activity d = detail(a, "O1001");
		d.finish();
		back(a, d);
		// Returning from the detail reloads the tab, so it holds only the first page of 10 again.
		counts(a, "14/2/2");
		Host.settle(500);
		assertEquals(10, size(lv));
		a.findViewById(R.id.Re2).performClick();
		Host.waitFor(() -> rows(list(a), R.id.order_number).size() == 2, 8000);
		assertEquals(List.of("订单号:O1005", "订单号:O1004"), rows(list(a), R.id.order_number));
		a.findViewById(R.id.Re3).performClick();
		Host.waitFor(() -> rows(list(a), R.id.order_status).size() == 2, 8000);
		assertEquals(List.of("退款中", "退款成功"), rows(list(a), R.id.order_status));
		a.findViewById(R.id.Re1).performClick();
		// Switches away before the first tab's reply arrives; the late reply must not replace the
		// refund tab's rows.
		a.findViewById(R.id.Re3).performClick(); // before the first tab's orders arrive
		Host.settle(1500);
		assertEquals(List.of("退款中", "退款成功"), rows(list(a), R.id.order_status));
	}

	@Test
	public void detailShowsTheOrder() {
		Activity d = detail(orders("3"), "O1001");
		for (String s : new String[] { "订单状态:待发货", "收货人:李四", "13500000001", "收货地址:北京市朝阳区幸福路1号", "规格:1kg", "×2",
				"￥59.00", "付款金额: ￥118.00", "付款时间: 2024-06-01 10:00:00", "买家留言: 请尽快发货", "退款", "发货" }) {
			see(d, s);
		}
	}

	@Test
	public void refundAfterConfirmationMovesToRefundTab() {
		Activity a = orders("3"), d = detail(a, "O1002");
		d.findViewById(R.id.refund).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The confirmation must show this order's refund amount, and its positive button submits
		// the refund.
		assertEquals("确定退款￥36.00？", ((TextView) dlg.findViewById(com.app.lib.R.id.txt_msg)).getText().toString());
		dlg.findViewById(com.app.lib.R.id.btn_pos).performClick();
		toast("退款申请已提交");
		see(d, "订单状态:退款中");
		see(d, "退款金额:￥36.00");
		// The action buttons are hidden once the refund is pending.
		assertFalse(d.findViewById(R.id.anniu).isShown());
		d.finish();
		back(a, d);
		// One order moves from to-ship to refunded, so 3/2/2 becomes 2/2/3.
		counts(a, "2/2/3");
		a.findViewById(R.id.Re3).performClick();
		assertTrue(Host.waitFor(() -> rows(list(a), R.id.order_number).contains("订单号:O1002"), 8000));
	}

	@Test
	public void shipByCourierNeedsNumberAndCompany() {
		Activity a = orders("3"), d = detail(a, "O1001"), s = open(d, R.id.sipping);
		s.findViewById(R.id.send_out).performClick();
		// Courier shipping checks the tracking number first and the company second.
		toast("快递单号不能为空");
		Activity t = open(s, R.id.tracking_number);
		((EditText) t.findViewById(R.id.tracknumber)).setText("ZT777");
		t.findViewById(R.id.btn_pos).performClick();
		back(s, t);
		s.findViewById(R.id.send_out).performClick();
		toast("快递公司不能为空");
		Activity e = open(s, R.id.express_company);
		tapRow(((PullToRefreshListView) e.findViewById(R.id.groupListView)).getRefreshableView(), R.id.express_company, "其它");
		back(s, e);
		// Both choices must show on the shipping screen before sending.
		assertEquals("ZT777", ((TextView) s.findViewById(R.id.track_number)).getText().toString());
		assertEquals("其它", ((TextView) s.findViewById(R.id.track_company)).getText().toString());
		s.findViewById(R.id.send_out).performClick();
		toast("发货成功");
		// Successful shipping closes the shipping screen.
		assertTrue(s.isFinishing());
		back(d, s);
		see(d, "订单状态:已发货");
		Activity w = open(d, R.id.wuliu_rel);
		// The logistics page loads GlobalVariable.wuliu with the chosen company's type and the
		// tracking number as the query.
		assertEquals(GlobalVariable.wuliu + "?type=qita&postid=ZT777", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		d.finish();
		back(a, d);
		// Shipping moves one order from to-ship to shipped, so the counts read 2/3/2.
		counts(a, "2/3/2");
	}

	@Test
	public void shipWithoutLogistics() {
		Activity a = orders("3"), d = detail(a, "O1002"), s = open(d, R.id.sipping);
		// This option ships without a courier, so send_out succeeds with no number or company
		// entered.
		s.findViewById(R.id.wx_shipping_btn).performClick();
		s.findViewById(R.id.send_out).performClick();
		toast("发货成功");
		back(d, s);
		see(d, "订单状态:已发货");
		// An order shipped without logistics hides the logistics row.
		assertFalse(d.findViewById(R.id.wuliu_rel).isShown());
		d.finish();
		back(a, d);
		counts(a, "2/3/2");
	}

	@Test
	public void remarkReturnsAndGoesWithTheNextRefund() {
		Activity a = orders("3"), d = detail(a, "O1003"), r = open(d, R.id.remark);
		((EditText) r.findViewById(R.id.remark_content)).setText("周末送达");
		r.findViewById(R.id.remark_ok).performClick();
		back(d, r);
		// Gives the detail screen time to show the remark it got back.
		Host.settle(500);
		assertEquals("周末送达", ((TextView) d.findViewById(R.id.order_remark)).getText().toString());
		d.findViewById(R.id.refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.app.lib.R.id.btn_pos).performClick();
		toast("退款申请已提交");
		d.finish();
		back(a, d);
		a.findViewById(R.id.Re3).performClick();
		// Opening the same order from the refund tab must still show the remark, so the remark has
		// to outlast the refund.
		Activity again = detail(a, "O1003");
		see(again, "周末送达");
	}

	@Test
	public void logisticsPageOfAShippedOrder() throws Exception {
		Activity a = orders("3");
		a.findViewById(R.id.Re2).performClick();
		Activity d = detail(a, "O1004");
		// O1004 is a shipped order, so it is reached from the second tab.
		see(d, "发货时间:2024-05-29 08:00:00");
		Activity w = open(d, R.id.wuliu_rel);
		see(w, "物流信息");
		String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(GlobalVariable.wuliu + "?type=shunfeng&postid=SF1001234567", url);
		// Fetches the loaded URL itself and checks that the page body names the waybill, so the
		// address must actually be served, not only set on the view.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("运单号：SF1001234567"));
		}
	}
}
