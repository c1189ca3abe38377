/*
 * Robolectric tests for the goods grid that the main screen shows after login. They cover paging
 * with pull-up, opening an item, a stored company choice, offline behaviour, switching tabs and
 * failed pulls. Each test starts from a reset stub server, logs in through Host, finds the grid by
 * id and waits on adapter counts, refresh state or toasts rather than fixed delays. Pulls call the
 * grid's own refresh listener, so no touch gesture is needed. Tests that point the static
 * GlobalVariable.URL elsewhere rely on the per-instance copy and the after hook to put it back.
 */
package com.alvoro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alvoro.core.GlobalVariable;
import com.alvoro.net.OkHttpUtil;
import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.alvoro.utils.Base64Coder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;

import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewgoodsTest {
	/**
	 * Captured when JUnit builds the instance for each test, before that test changes the static
	 * URL, so restore has the real server address to put back.
	 */
	private final String url = GlobalVariable.URL;

	@Before
	public void reset() {
		// Clears the stub server's data so that follows, goods or orders left by one test do not
		// change the counts another test expects.
		Host.server().reset();
	}

	@After
	public void restore() {
		// Needed because GlobalVariable.URL is static and outlives the test; without this, later
		// tests would keep sending requests to the failing address.
		GlobalVariable.URL = url;
	}

	@Test
	public void pagesAndOpens() throws Exception {
		PullToRefreshGridView g = grid(Host.login("zhangsan", "abc123"));
		// The first page holds 10 goods.
		assertTrue(Host.waitFor(() -> count(g) == 10, 10000));
		// Three pull-ups: the first adds the 11th and last item and the later ones find nothing
		// more; each must finish refreshing before the next one starts.
		for (int n = 0; n < 3; n++) {
			pull(g, false);
			assertTrue(Host.waitFor(() -> !g.isRefreshing(), 10000));
		}
		assertEquals(11, count(g));
		assertTrue(has(g, "没有更多数据了"));
		GridView v = g.getRefreshableView();
		// Position 10 is the 11th item, the one added by paging; the click must start the detail
		// screen with that item's code as the "barCode" extra.
		v.performItemClick(null, 10, 10);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewgoodsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("6920000000012", i.getStringExtra("barCode"));
	}

	@Test
	public void storedCompanyGoesStraightToGoods() throws Exception {
		// Follows a firm for the account's phone on the server and stores a company name in the
		// app's "com.alvoro" preferences before login, so the goods screen opens on that company's
		// 3 goods instead of the general first page of 10.
		post("attentionFirm", "{\"phone\":\"13800138000\",\"firmIds\":[\"F02\"]}");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.alvoro", Context.MODE_PRIVATE).edit()
				.putString("company", "青山茶厂").commit();
		PullToRefreshGridView g = grid(Host.login("zhangsan", "abc123"));
		assertTrue(Host.waitFor(() -> count(g) == 3, 10000));
		// Redirects requests so the refresh cannot reach the server; the pull down must then end
		// in the network failure toast.
		GlobalVariable.URL = "http://127.0.0.1:9/app/api";
		pull(g, true);
		assertTrue(Host.waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void offlineShowsStoredGoodsOrEmpty() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored later; setting it to null makes the
		// connectivity service report no active network.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = Host.login("zhangsan", "abc123");
		PullToRefreshGridView g = grid(a);
		// The expected count is 0, not -1: the adapter must be set even when nothing loads
		// offline, and count returns -1 only while there is none.
		assertTrue(Host.waitFor(() -> count(g) == 0, 10000));
		assertEquals(View.VISIBLE, ((View) g.getParent()).findViewById(R.id.isNetWork_false).getVisibility());
		assertTrue(Host.texts(a).contains("该厂商暂无商品信息"));
		shadowOf(cm).setActiveNetworkInfo(on);
		// Back online, a pull down must load the 10 goods and hide the offline indicator.
		pull(g, true);
		assertTrue(Host.waitFor(() -> count(g) == 10, 10000));
		assertEquals(View.GONE, ((View) g.getParent()).findViewById(R.id.isNetWork_false).getVisibility());
		// Offline again, the pull must end and the 10 goods already shown must stay rather than be
		// cleared.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(g, true);
		assertTrue(Host.waitFor(() -> !g.isRefreshing(), 10000));
		assertEquals(10, count(g));
	}

	@Test
	public void goodsShowAgainAfterTheScanTab() {
		Activity a = Host.login("zhangsan", "abc123");
		// grid is looked up afresh each time, so the checks apply to whatever grid the goods tab
		// shows after the round trip through the scan tab.
		assertTrue(Host.waitFor(() -> count(grid(a)) == 10, 10000));
		a.findViewById(R.id.lin_saomiao).performClick();
		Host.settle(100);
		a.findViewById(R.id.lin_goods).performClick();
		Host.settle(100);
		assertTrue(grid(a).isShown());
		assertEquals(10, count(grid(a)));
	}

	@Test
	public void failedPullWithoutStoredCompanyEndsAndCanBePulledAgain() {
		PullToRefreshGridView g = grid(Host.login("zhangsan", "abc123"));
		assertTrue(Host.waitFor(() -> count(g) == 10, 10000));
		// Two failing rounds prove that a failed pull leaves the grid out of its refreshing state,
		// so a second pull still runs.
		GlobalVariable.URL = "http://127.0.0.1:9/app/api";
		for (int n = 0; n < 2; n++) {
			// Clearing the last toast makes each round wait for its own failure toast rather than
			// the one from the round before.
			ShadowToast.reset();
			GoodsDetailTest.pull(g, 600);
			assertTrue(Host.waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()) && !g.isRefreshing(), 10000));
		}
	}

	private static PullToRefreshGridView grid(Activity a) {
		return (PullToRefreshGridView) a.findViewById(R.id.goodsgridview);
	}

	private static int count(PullToRefreshGridView g) {
		// Returns -1 when the grid has no adapter yet, so waits can tell "not loaded" apart from
		// "loaded but empty".
		return g.getRefreshableView().getAdapter() == null ? -1 : g.getRefreshableView().getAdapter().getCount();
	}

	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshGridView g, boolean down) throws Exception {
		// Reads the pull-to-refresh base class's private two-way listener by reflection, so tests
		// can run the app's pull-down and pull-up handlers directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<GridView> l = (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(g);
		// Enters the refreshing state without scrolling the header before the handler runs, so
		// waits on isRefreshing follow the handler ending the refresh.
		g.setRefreshing(false);
		if (down) l.onPullDownToRefresh(g); else l.onPullUpToRefresh(g);
	}

	private static boolean has(View v, String text) {
		// Matches the whole text of any TextView, subclasses included, and searches view groups
		// depth-first, stopping at the first match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private static void post(String cmd, String data) throws Exception {
		// Wraps the command and raw data as {"cmd":…,"data":…}, encodes it with
		// Base64Coder.encodedSafe and posts it as the JSON body. The data is spliced in unescaped,
		// so it must itself be valid JSON. The server's reply is the assertion message, so a
		// failure shows what came back.
		String r = OkHttpUtil.sendPost(GlobalVariable.URL, RequestBody.create(GlobalVariable.JSON,
				Base64Coder.encodedSafe("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}")));
		assertTrue(r, r.contains("\"success\":true"));
	}
}
