/*
 * Robolectric tests for two my-settings screens: the recommended-goods list with opening and
 * deletion, and recommending a new seller who then registers. Helpers open a settings row from the
 * main screen, tap list rows by data index and check the toast that a click leaves. The second
 * test runs on from the recommendation into logging out and the registration flow. It reads the
 * SMS code from the stub server and expects the new account's main screen to list a recommended
 * good. The class runs in Robolectric's native graphics mode.
 */
package com.alvoro;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.activity.myset.FactoryListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {
	@Before
	public void reset() {
		Host.server().reset();
	}

	/** From the start, the my-settings tab's row id; returns the screen it opens. */
	private static Activity row(Activity main, int id) {
		main.findViewById(R.id.lin_myset).performClick();
		main.findViewById(id).performClick();
		Activity a = Host.follow(5000);
		// A fixed 1.5 s settle lets the opened screen finish loading before callers read it.
		Host.settle(1500);
		return a;
	}

	/** Taps list row i (0 = first goods row below the pull header). */
	private static void tap(ListView l, int i) {
		// Adds the header count to get the adapter position, then subtracts the first visible
		// position to find the child view; for example, index 1 with one header and no scrolling
		// taps position 2, child 2.
		int p = i + l.getHeaderViewsCount();
		l.performItemClick(l.getChildAt(p - l.getFirstVisiblePosition()), p, 0);
		Host.settle(200);
	}

	private static void click(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		Host.settle(300);
		// After a 300 ms settle, the latest toast must equal the expected text exactly.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listOpenAndDelete() {
		Activity a = row(Host.login("zhangsan", "abc123"), R.id.my_recommend);
		List<String> t = Host.texts(a);
		// Both goods must be listed, with the first one above the second.
		assertTrue(t.toString(), t.indexOf("明前龙井") >= 0 && t.indexOf("明前龙井") < t.indexOf("有机大米"));
		PullToRefreshListView ptr = a.findViewById(R.id.groupListView);
		ListView l = ptr.getRefreshableView();
		tap(l, 0);
		Activity d = Host.follow(5000);
		Host.settle(1500);
		assertTrue(Host.texts(d).contains("明前龙井"));
		GoodsDetailTest.pull(ptr, 600);
		a.findViewById(R.id.delete_recommend_rel).performClick();
		// Deleting with nothing selected must only show a warning toast.
		click(a, R.id.tv_delete, "暂无推荐商品");
		tap(l, 0);
		// In delete mode a tap selects the row, and the delete label shows how many are selected.
		assertEquals("删除(1)", text(a, R.id.tv_delete));
		click(a, R.id.tv_delete, "删除成功");
		// The progress dialog shown during the deletion must be dismissed once it succeeds.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		t = Host.texts(a);
		assertTrue(t.toString(), t.contains("有机大米") && !t.contains("明前龙井"));
		// Select-all with one row left gives a count of 1; deleting that row empties the list, and
		// the error text takes its place.
		a.findViewById(R.id.tv_all).performClick();
		assertEquals("删除(1)", text(a, R.id.tv_delete));
		click(a, R.id.tv_delete, "删除成功");
		assertEquals("暂无推荐信息", text(a, R.id.errorText));
	}

	@Test
	public void recommendNewSellerWhoThenRegisters() {
		Activity main = Host.login("zhangsan", "abc123"), a = row(main, R.id.add_newuser);
		EditText name = a.findViewById(R.id.real_name), phone = a.findViewById(R.id.real_phone);
		// Validation runs in this order: name, phone present, phone format (10 digits rejected, 11
		// accepted), then an authorized firm.
		click(a, R.id.adduser_ok, "用户名不能为空");
		name.setText("王小二");
		click(a, R.id.adduser_ok, "手机号码不能为空");
		phone.setText("1370013700");
		click(a, R.id.adduser_ok, "请输入正确的手机号码");
		phone.setText("13700137000");
		click(a, R.id.adduser_ok, "请选择授权厂商");
		a.findViewById(R.id.auth_factory).performClick();
		Activity f = Host.follow(5000);
		Host.settle(1500);
		assertTrue(String.valueOf(f), f instanceof FactoryListActivity);
		click(f, R.id.ok_btn, "没有选择授权厂商");
		ListView l = ((PullToRefreshListView) f.findViewById(R.id.groupListView)).getRefreshableView();
		// Each tap toggles a row: row 0 on, row 1 on, row 0 off, row 0 on, which leaves the first
		// two rows selected; the label joins their names with "; ".
		for (int i : new int[] { 0, 1, 0, 0 })
			tap(l, i);
		f.findViewById(R.id.ok_btn).performClick();
		assertTrue(f.isFinishing());
		// The picker's result is delivered by hand, since the test drives the activity stack
		// itself.
		shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("青山茶厂; 绿源农场", text(a, R.id.auth_factory));
		a.findViewById(R.id.adduser_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Host.settle(1500);
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// The exit-login row leads to the login screen, where registration starts.
		Activity login = row(main, R.id.exit_login);
		login.findViewById(R.id.want_register).performClick();
		Activity r = Host.follow(5000);
		((EditText) r.findViewById(R.id.regist_phone_et)).setText("13700137000");
		r.findViewById(R.id.btn_get_code).performClick();
		// Waits until the stub server has recorded the SMS code sent to this phone, then types
		// that code.
		Host.waitFor(() -> Host.server().lastSms("13700137000") != null, 5000);
		((EditText) r.findViewById(R.id.reg_realname)).setText("王小二");
		((EditText) r.findViewById(R.id.edit_checkNumber)).setText(Host.server().lastSms("13700137000"));
		r.findViewById(R.id.btn_register_next).performClick();
		Activity r2 = Host.follow(5000);
		((EditText) r2.findViewById(R.id.set_username)).setText("wangxiaoer");
		((EditText) r2.findViewById(R.id.set_password)).setText("pass1234");
		r2.findViewById(R.id.registerbtn).performClick();
		Activity m = Host.follow(10000);
		assertTrue(String.valueOf(m), m instanceof MainActivity);
		Host.settle(2000);
		// The account registered with the recommended phone must open on a main screen that lists
		// the recommended good.
		assertTrue(Host.texts(m).toString(), Host.texts(m).contains("明前龙井"));
	}
}
