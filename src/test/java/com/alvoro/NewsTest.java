/*
 * Robolectric tests for the messages tab: newest-first ordering, pull-down refresh, opening a
 * message, and the empty state with the unread count. Tests create server events through Host's
 * stub server and the app's own command API, then switch the main screen's tabs so the message
 * list loads. The main and list fields are filled by the helpers and then read by rows and detail.
 * Waits poll row counts and texts, apart from the pauses kept between events.
 */
package com.alvoro;

import android.app.Activity;
import android.widget.ListView;

import com.alvoro.core.GlobalVariable;
import com.alvoro.model.News;
import com.alvoro.net.OkHttpUtil;
import com.alvoro.ui.activity.news.NewsDetailActivity;
import com.alvoro.utils.Base64Coder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Set by openWithOrderAndWithdrawal or the empty-state test before rows or detail is used.
	 */
	private Activity main;
	private PullToRefreshListView list;

	@Before
	public void reset() {
		Host.server().reset();
	}

	@Test
	public void listsNewestFirstAndPullBringsNew() throws Exception {
		openWithOrderAndWithdrawal();
		List<String> t = Host.texts(main);
		// The withdrawal, created after the order, must be listed above it, and each row must show
		// its own amount or order number.
		assertTrue(t.toString(), t.indexOf("资金提现") < t.indexOf("订单信息") && t.contains("提现金额  ￥10.00")
				&& t.contains("订单编号  O1008") && t.contains("收款金额  ￥118.00"));
		Thread.sleep(1100);
		String id = Host.server().placeOrder("1", "G02", 1, "赵六");
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullDownToRefresh(list);
		// The pull down must add the newly placed order, giving 3 rows.
		assertTrue(Host.waitFor(() -> rows() == 3, 10000));
		// Position 1 is the first row after the list's header, so the newest order must be on top.
		assertEquals(id, ((News) list.getRefreshableView().getItemAtPosition(1)).orderId);
	}

	@Test
	public void tapOpensThatMessage() throws Exception {
		openWithOrderAndWithdrawal();
		// Row 1 is the withdrawal and row 2 the order, as in the newest-first list; this order has
		// no buyer message, so that line must be absent.
		assertTrue(detail(1).containsAll(List.of("资金提现", "提现金额  ￥10.00", "提现方式  银行卡", "手续费用 ￥0.06")));
		List<String> t = detail(2);
		assertTrue(t.toString(), t.containsAll(List.of("订单信息", "收款金额  ￥118.00", "支付方式  微信支付",
				"商品信息  有机大米 ×2", "订单编号  O1008", "买家姓名  王五")) && !t.toString().contains("买家留言"));
	}

	@Test
	public void noMessagesShowsEmptyViewAndClearsCountUntilOneArrives() throws Exception {
		// Starts with a nonzero unread count to check that opening the tab clears it even when
		// there are no messages.
		GlobalVariable.news_count = 3;
		main = Host.login("zhangsan", "abc123");
		main.findViewById(R.id.lin_news).performClick();
		assertTrue(Host.waitFor(() -> Host.texts(main).contains("您还没有消息哦"), 10000));
		assertEquals(0, GlobalVariable.news_count);
		Thread.sleep(1100);
		Host.server().placeOrder("1", "G01", 1, "王五");
		// Switching to goods and back reloads the messages, and the list is looked up again before
		// waiting for its row.
		main.findViewById(R.id.lin_goods).performClick();
		main.findViewById(R.id.lin_news).performClick();
		list = (PullToRefreshListView) main.findViewById(R.id.groupListView);
		assertTrue(Host.waitFor(() -> rows() == 1 && list.isShown(), 10000));
		assertFalse(Host.texts(main).contains("您还没有消息哦"));
	}

	private void openWithOrderAndWithdrawal() throws Exception {
		main = Host.login("zhangsan", "abc123");
		// Spaces each server event more than a second after the one before, so the newest-first
		// order checked by the tests has distinct times to sort by.
		Thread.sleep(1100);
		Host.server().placeOrder("1", "G01", 2, "王五");
		Thread.sleep(1100);
		// Binds a bank card for user 1 and then withdraws 10 against it; each command must answer
		// with success.
		post("boundBankCard", "{\"userId\":\"1\",\"cardId\":\"1\",\"name\":\"张三\",\"cardNumber\":\"6222020200112233\",\"depositBank\":\"工商银行\"}");
		post("unionPayCash", "{\"id\":\"1\",\"money\":\"10\"}");
		// Opening another tab first makes the messages tab load only after both events exist.
		main.findViewById(R.id.lin_myset).performClick();
		main.findViewById(R.id.lin_news).performClick();
		list = (PullToRefreshListView) main.findViewById(R.id.groupListView);
		assertTrue(Host.waitFor(() -> rows() == 2, 10000));
		// Waits again and recounts, so a late second load that added duplicate rows would fail the
		// test.
		Host.settle(1500);
		assertEquals(2, rows());
	}

	private int rows() {
		ListView l = list.getRefreshableView();
		// Leaves out the pull-to-refresh header and any footer, so only message rows count.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private List<String> detail(int row) {
		// Uses the list position as both position and id; with the header at 0, row 1 is the first
		// message.
		list.getRefreshableView().performItemClick(null, row, row);
		Activity d = Host.follow(5000);
		assertTrue(String.valueOf(d), d instanceof NewsDetailActivity);
		return Host.texts(d);
	}

	private static void post(String cmd, String data) throws Exception {
		String r = OkHttpUtil.sendPost(GlobalVariable.URL, RequestBody.create(GlobalVariable.JSON,
				Base64Coder.encodedSafe("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}")));
		assertTrue(r, r.contains("\"success\":true"));
	}
}
