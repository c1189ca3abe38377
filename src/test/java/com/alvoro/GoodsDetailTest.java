/*
 * Drives the goods detail screen through its real views against the test server. It covers opening
 * grid items, paging by a pull-up, the unknown-barcode screen, sharing to chat and moments,
 * editing the price before a share, and the cases where a share is refused. The helpers chain
 * together: open finds and taps an item, share presses a row of the share popup, and recommended
 * reads back the list the server keeps. Each test starts from a reset server, so shares made in
 * one test never show in another's list.
 */
package com.alvoro;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alvoro.ui.activity.newgoods.NewgoodsDetailActivity;
import com.alvoro.ui.activity.newgoods.ShareActivity;
import com.alvoro.ui.activity.newgoods.UnKnowGoodsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsDetailTest {
	@Before
	public void reset() {
		// Clears server-side state such as recommendations, so each test's list holds only its own
		// shares.
		Host.server().reset();
	}

	/** Drags a pull-to-refresh view by dy pixels as a finger would. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
		// Integer arithmetic: with dy -600 and i 3, dy*i/10 is -180, so the move lands at y 420.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 600 + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 600 + dy, 0));
		Host.settle(1500);
	}

	/** Taps the new-goods tab's item at pos (newest first; 10 to a page, the next page pulled up) and returns its detail. */
	private static Activity open(Activity main, int pos) {
		PullToRefreshGridView ptr = main.findViewById(R.id.goodsgridview);
		GridView g = ptr.getRefreshableView();
		// The first page must be loaded before any position can be chosen.
		Host.waitFor(() -> g.getCount() > 0, 5000);
		// For example pos 10 with 10 items loaded: the grid scrolls to index 9 so the pull starts
		// at the end of the list, then waits until item 10 exists.
		if (pos >= g.getCount()) {
			g.setSelection(g.getCount() - 1);
			Host.settle(300);
			pull(ptr, -600);
			Host.waitFor(() -> g.getCount() > pos, 5000);
		}
		g.setSelection(pos);
		Host.settle(300);
		// getChildAt counts only visible children, so the first visible position is subtracted; if
		// position 6 is first visible, pos 10 is child 4.
		g.performItemClick(g.getChildAt(pos - g.getFirstVisiblePosition()), pos, 0);
		Activity d = Host.follow(5000);
		Host.settle(1500);
		return d;
	}

	private static void share(Activity d, int id) {
		d.findViewById(R.id.share_weixin_rel).performClick();
		// The share button opens a popup window, and id selects which of its rows to press.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		Host.settle(1500);
	}

	private static List<String> recommended(Activity main) {
		// The recommend row lives on the settings tab, so that tab is shown first.
		main.findViewById(R.id.lin_myset).performClick();
		main.findViewById(R.id.my_recommend).performClick();
		Activity r = Host.follow(5000);
		Host.settle(1500);
		return Host.texts(r);
	}

	@Test
	public void viewFromNewGoodsTab() {
		// Position 10 is the first item of the second page, so this test also covers the pull-up
		// paging.
		Activity d = open(Host.login("zhangsan", "abc123"), 10);
		List<String> t = Host.texts(d);
		for (String s : new String[] { "有机大米", "专柜价 ￥59.00", "满99包邮", "规格", "500g/1kg", "参数", "新鲜直供，产地发货", "商品图文详情", "实物拍摄" })
			assertTrue(s + " in " + t, t.contains(s));
		// The detail's image pager holds two pages for this item.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.adv_pager)).getAdapter().getCount());
	}

	@Test
	public void unknownBarcodeShowsCodeAndCopiesIt() {
		Host.login("zhangsan", "abc123");
		// The barcode is one the server does not know, so the detail hands off to the
		// unknown-goods screen and finishes itself.
		Activity d = Host.launch(NewgoodsDetailActivity.class, new Intent().putExtra("barCode", "6900000000999"));
		Activity u = Host.follow(5000);
		assertTrue(String.valueOf(u), u instanceof UnKnowGoodsActivity && d.isFinishing());
		assertEquals("6900000000999", ((TextView) u.findViewById(R.id.qrinfo)).getText().toString());
		u.findViewById(R.id.btn_text).performClick();
		// The copy button puts the shown code on the clipboard and confirms with a toast.
		assertEquals("6900000000999", ((ClipboardManager) u.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToChatAndMomentsRecommends() {
		Activity main = Host.login("zhangsan", "abc123");
		String[] names = { "新疆红枣", "黄小米" };
		// Index k pairs with a row: 0 is the chat row, sent as a session scene, and 1 is the
		// moments row, sent as a timeline scene.
		int[] items = { R.id.pop_share_layout, R.id.pop_share_friend };
		for (int k = 0; k < 2; k++) {
			Activity d = open(main, k);
			share(d, items[k]);
			SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
			assertEquals(k == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, r.scene);
			assertEquals(names[k], r.message.title);
			// The goods id arrives URL-encoded, with %3D standing for '='; k 0 expects G11 and k 1
			// expects G10, so ids fall as the position rises.
			assertTrue(((WXWebpageObject) r.message.mediaObject).webpageUrl.contains("goodsId%3DG1" + (1 - k)));
			assertNotNull(r.message.thumbData);
			// Finishing the detail brings main back so the next open finds the grid.
			d.finish();
		}
		List<String> t = recommended(main);
		assertTrue(t.toString(), t.containsAll(List.of(names)));
	}

	@Test
	public void editedPriceShareCarriesPrice() {
		Activity main = Host.login("zhangsan", "abc123");
		// Item 10 shared to moments goes through the price screen first instead of sending at
		// once.
		share(open(main, 10), R.id.pop_share_friend);
		Activity s = Host.follow(5000);
		assertTrue(String.valueOf(s), s instanceof ShareActivity);
		EditText price = s.findViewById(R.id.sale_price);
		assertEquals("59.00", price.getText().toString());
		// An empty price is refused with a toast, and the screen stays open.
		price.setText("");
		s.findViewById(R.id.btn_pos).performClick();
		Host.settle(200);
		assertEquals("商品价格不能为空", ShadowToast.getTextOfLatestToast());
		price.setText("49.90");
		s.findViewById(R.id.btn_pos).performClick();
		// A valid price sends the request and closes the price screen.
		assertTrue(Host.waitFor(s::isFinishing, 5000));
		SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// The edited price travels at the end of the URL and, with the yuan sign, as the message
		// description.
		assertTrue(((WXWebpageObject) r.message.mediaObject).webpageUrl.endsWith("changeRecommendPrice%3D49.90"));
		assertEquals("￥49.90", r.message.description);
		Host.settle(1000);
		List<String> t = recommended(main);
		// Sharing at the edited price puts this item ahead of the other one in the recommend list.
		assertTrue(t.toString(), t.indexOf("有机大米") < t.indexOf("明前龙井"));
	}

	/** A goods item handed over as data (as the scanner would) is shown as is; sharing it is refused without a website or sale right, and a missing image, or none listed, shares nothing. */
	@Test
	public void shareRefusals() {
		Host.login("zhangsan", "abc123");
		// web is a JSON fragment with a leading comma, spliced into the goods object that follows.
		String base = Host.server().base(), web = ",\"webSite\":\"" + base + "/page/goods.html?q=goodsId%3DG02\"";
		// Each case holds extra JSON, a photo file name and the expected toast, or null when no
		// toast is checked. The cases are: no website; a website with authority 2; and a website
		// with a photo the server lacks.
		String[][] cases = { { "", "goods1.png", "商品的网址为空，不能分享" }, { web + ",\"authority\":2", "goods1.png", "没有销售权限，不能分享该商品" },
				{ web, "none.png", null } };
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception that escapes a thread is recorded instead of ending the run, so the test
		// can assert afterwards that nothing crashed.
		Thread.setDefaultUncaughtExceptionHandler((th, e) -> crash[0] = e);
		// Kept so that assertSame at the end proves no share request was made.
		BaseReq before = WXAPIFactory.getLastRequest();
		for (String[] c : cases) {
			Activity d = Host.launch(NewgoodsDetailActivity.class, new Intent().putExtra("data", "{\"name\":\"五常香米\",\"price\":\"88.00\","
					+ "\"attribute\":[],\"expand\":[],\"path\":\"" + base + "/files/\",\"photoPath\":[\"" + c[1] + "\"]" + c[0] + "}"));
			assertTrue(Host.texts(d).contains("五常香米"));
			share(d, R.id.pop_share_layout);
			if (c[2] != null)
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No price and no photoPath key at all, which covers an item with no image listed.
		Activity bare = Host.launch(NewgoodsDetailActivity.class, new Intent().putExtra("data", "{\"name\":\"五常香米\",\"attribute\":[]" + web + "}"));
		assertTrue(Host.texts(bare).contains("五常香米"));
		share(bare, R.id.pop_share_layout);
		// The old handler is restored before the asserts, so a failure cannot leave the collector
		// in place.
		Thread.setDefaultUncaughtExceptionHandler(was);
		assertNull(crash[0]);
		assertSame(before, WXAPIFactory.getLastRequest());
	}
}
