/*
 * Robolectric tests that walk the account screens through the UI against Host's server, which is
 * reset before each test. They cover the balance, paging through the history, binding a bank card
 * and a WeChat wallet, choosing which account to withdraw to, and withdrawing. The shared helpers
 * open a screen by tapping, type key by key, drag with synthetic touches and hand a finished
 * screen's result back to the screen that started it. Expected texts double as the rules the
 * screens enforce: validation messages, fee rounding and balances after each withdrawal.
 */
package com.alvoro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvoro.core.GlobalVariable;
import com.alvoro.ui.activity.myset.BankWithdrawActivity;
import com.alvoro.ui.activity.myset.BoundWXActivity;
import com.alvoro.ui.activity.myset.MyAccountActivity;
import com.alvoro.ui.activity.myset.SetAccountActivity;
import com.alvoro.ui.activity.myset.WebActivity;
import com.alvoro.ui.activity.myset.WithdrawActivity;
import com.alvoro.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit makes a fresh instance per test, so this is null at the start of each test and the
	 * first account() call logs in.
	 */
	private Activity main;

	@Before
	public void reset() {
		// Gives each test the same starting data on the server, such as the 500.00 balance.
		Host.server().reset();
	}

	/** The bind screen's leak policy would outlive the test in this JVM. */
	@After
	public void laxVmPolicy() {
		android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
	}

	/** From the start (logging in the first time): the my-settings tab, then its account row. */
	private Activity account() {
		main = main == null ? Host.login("zhangsan", "abc123") : Host.start();
		main.findViewById(R.id.lin_myset).performClick();
		// The my-settings tab fills in asynchronously, so the account row is awaited for up to 5
		// seconds before it is tapped.
		Host.waitFor(() -> main.findViewById(R.id.my_account) != null, 5000);
		return open(main, R.id.my_account);
	}

	/** Taps the view and returns the screen it opens, once that has loaded. */
	private static Activity open(View v, int id) {
		v.findViewById(id).performClick();
		// Waits up to 5 seconds for the next started activity; settle then gives its loading time
		// to finish.
		Activity next = Host.follow(5000);
		Host.settle(600);
		return next;
	}

	private static Activity open(Activity a, int id) {
		return open(a.getWindow().getDecorView(), id);
	}

	/** The finished screen b hands its result back to a, which started it for one. */
	private static void returned(Activity a, Activity b) {
		assertTrue(b.isFinishing());
		// Robolectric does not deliver the result on its own, so it is passed to a's
		// onActivityResult here.
		shadowOf(a).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clears the field and types s key by key. */
	private static void type(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		e.setText("");
		for (char ch : s.toCharArray()) {
			// Appending one character at a time lets the field's watchers reformat as the user
			// would see it, which is how the card number later reads "6222 0212 3456 7890 123".
			e.getText().append(ch);
		}
	}

	/** A finger drags across the view by dy pixels and lifts. */
	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of dy/10 each, 10 ms apart, followed by the lift at 120 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		Host.settle(800);
	}

	/** On the bank-card screen b opened by a: each refusal on the way, then the card 6222 0212 3456 7890 123. */
	private static void bindCard(Activity a, Activity b) {
		// Each row is the refusal expected on tapping finish, then the field to fill and its
		// value; id 0 means the address picker. The first ID number is refused as non-conforming
		// and replaced by the one ending in X, and password abc124 is refused as a login error and
		// replaced by abc123.
		Object[][] steps = { { "真实姓名不能为空", R.id.bankcard_name, "张三" }, { "身份证号不能为空", R.id.bank_IDcard, "110105194912310021" },
				{ "开户银行不能为空", R.id.bank_account, "中国银行" }, { "开户行地址不能为空", 0, null },
				{ "银行卡号不能为空", R.id.bank_cardnum, "622202123456789" }, { "请输入正确的银行卡号", R.id.bank_cardnum, "6222021234567890123" },
				{ "密码不能为空", R.id.mb_pwd, "abc124" }, { "身份证号不符合规范", R.id.bank_IDcard, "11010519491231002X" },
				{ "秒宝登录错误", R.id.mb_pwd, "abc123" } };
		// Emptying the name first makes the first tap meet the empty-name refusal.
		type(b, R.id.bankcard_name, "");
		for (Object[] st : steps) {
			assertEquals(st[0], Host.tap(b, R.id.set_bank_finish));
			if ((Integer) st[1] != 0) {
				type(b, (Integer) st[1], (String) st[2]);
				continue;
			}
			b.findViewById(R.id.bank_address).performClick();
			// The address picker opens as a dialog holding the wheels.
			Dialog wheel = ShadowDialog.getLatestDialog();
			Host.settle(50);
			View p = wheel.findViewById(R.id.wv_1);
			// Each of the ten moves is a fifth of the view's height; if the wheel is at its
			// preferred five-row height, each move is one row.
			drag(p, -p.getHeight() * 2); // ten rows on
			wheel.findViewById(R.id.set).performClick();
			assertEquals("江苏省南京市", text(b, R.id.bank_address));
		}
		// Only the 19-digit number is accepted; the 15-digit one is refused as not a valid card
		// number.
		assertEquals("6222 0212 3456 7890 123", text(b, R.id.bank_cardnum));
		b.findViewById(R.id.set_bank_finish).performClick();
		// Finishing waits on the server's answer, hence the wait rather than an immediate check.
		assertTrue(Host.waitFor(b::isFinishing, 5000));
		returned(a, b);
	}

	/** On the WeChat screen w opened by a: each refusal, the sign-in through WeChat, the binding; the nickname. */
	private static String bindWx(Activity a, Activity w) {
		assertEquals("登录密码不能为空", Host.tap(w, R.id.bound_wx_ok));
		type(w, R.id.login_password, "abc12");
		assertEquals("登录密码错误", Host.tap(w, R.id.bound_wx_ok));
		type(w, R.id.login_password, "abc123");
		assertEquals("请先授权", Host.tap(w, R.id.bound_wx_ok));
		// Tapping authorise opens WXEntryActivity, which must finish at once and leave the sign-in
		// code behind.
		Activity e = open(w, R.id.click_bound);
		assertTrue(e instanceof WXEntryActivity && e.isFinishing());
		assertTrue(BoundWXActivity.WX_CODE.length() > 0);
		String before = text(w, R.id.click_bound);
		Instrumentation in = new Instrumentation();
		// A pause and resume is what makes the bind screen use the code; the text must not change
		// synchronously.
		in.callActivityOnPause(w);
		in.callActivityOnResume(w);
		assertEquals("the sign-in is read off the main thread", before, text(w, R.id.click_bound));
		Host.settle(600);
		// After settling, the button shows the WeChat nickname fetched with the code.
		String nick = text(w, R.id.click_bound);
		assertTrue(nick, nick.startsWith("微信用户"));
		assertEquals("微信钱包绑定成功", Host.tap(w, R.id.bound_wx_ok));
		returned(a, w);
		return nick;
	}

	@Test
	public void accountShowsBalanceAndAsksToBindFirst() {
		Activity a = account();
		assertTrue(a instanceof MyAccountActivity);
		// The server's 500.00 balance, of which 450.00 may be withdrawn.
		assertEquals("￥500.00", text(a, R.id.balance));
		assertEquals("可提现金额:￥450.00", text(a, R.id.availBalance));
		a.findViewById(R.id.withdraw).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("未绑定提现账号，请先绑定再提现", text(d.getWindow().getDecorView(), R.id.txt_msg));
		// With no account bound, withdrawing asks to bind first, and confirming opens the
		// account-setting screen.
		assertTrue(open(d.getWindow().getDecorView(), R.id.btn_pos) instanceof SetAccountActivity);
		Activity q = open(a, R.id.question);
		assertTrue(q instanceof WebActivity);
		assertEquals("question", q.getIntent().getStringExtra("flag"));
	}

	@Test
	public void historyPagesWithPullToRefresh() {
		Activity h = open(account(), R.id.account_detail);
		PullToRefreshListView p = (PullToRefreshListView) h.findViewById(R.id.groupListView);
		ListView l = p.getRefreshableView();
		int extra = l.getHeaderViewsCount() + l.getFooterViewsCount();
		// The first page holds 10 records, not counting the list's header and footer rows.
		assertEquals(10, l.getCount() - extra);
		assertEquals(List.of("提现到银行卡", "2024-06-01 09:00:00", "-38.00", "订单收入", "2024-05-31 09:00:00", "+158.00"),
				Host.texts(h).subList(1, 7));
		drag(p, -600); // to the end of the list
		String url = GlobalVariable.URL;
		// Port 9 on localhost refuses the connection, so loading the next page fails; the URL is
		// restored straight afterwards.
		GlobalVariable.URL = "http://127.0.0.1:9/app/api";
		drag(p, -600); // the next page fails: the records stay
		GlobalVariable.URL = url;
		assertTrue(p.isShown());
		assertEquals(10, l.getCount() - extra);
		drag(p, -600); // and on: the same next page
		// The retried page adds 2 records, giving 12.
		assertEquals(12, l.getCount() - extra);
		drag(p, 600);
		drag(p, 600); // past the top: from the top again
		// Pulling down from the top reloads from the first page, back to 10.
		assertEquals(10, l.getCount() - extra);
	}

	@Test
	public void bindBankCard() {
		Activity s = open(account(), R.id.bound_WX);
		bindCard(s, open(s, R.id.set_bankcard));
		// The summary takes the last four digits of 6222021234567890123.
		assertEquals("中国银行 尾号0123 张三", text(s, R.id.bankcard));
		s = open(account(), R.id.bound_WX);
		assertEquals("中国银行 尾号0123 张三", text(s, R.id.bankcard));
		s.findViewById(R.id.set_bankcard).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Binding again first asks for confirmation, quoting the card already bound.
		assertEquals("已绑定中国银行 尾号0123 张三,确定重新绑定银行卡？", text(d, R.id.txt_msg));
	}

	@Test
	public void bindWeChatWallet() {
		Activity s = open(account(), R.id.bound_WX);
		String nick = bindWx(s, open(s, R.id.set_wx));
		assertEquals(nick, text(s, R.id.weixin_user));
		s = open(account(), R.id.bound_WX);
		assertEquals(nick, text(s, R.id.weixin_user));
		// Binding WeChat leaves the bank card unbound.
		assertEquals("未绑定", text(s, R.id.bankcard));
	}

	@Test
	public void chooseAccountSwitchesTheWithdrawScreen() {
		Activity a = account(), s = open(a, R.id.bound_WX);
		bindCard(s, open(s, R.id.set_bankcard));
		s.finish();
		Host.resume(a);
		Activity b = open(a, R.id.withdraw);
		// With only a card bound, withdrawing goes straight to the bank withdrawal screen.
		assertTrue(String.valueOf(b), b instanceof BankWithdrawActivity);
		Activity c = open(b, R.id.withdraw);
		assertEquals("未绑定", text(c, R.id.weixin_user));
		c.findViewById(R.id.set_wx).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Before WeChat is bound, the menu offers only to bind it.
		assertEquals(View.GONE, pop.findViewById(R.id.take_account).getVisibility());
		assertEquals("绑定微信钱包", text(pop, R.id.update_account));
		String nick = bindWx(c, open(pop, R.id.update_account));
		assertEquals(nick, text(c, R.id.weixin_user));
		c.findViewById(R.id.set_wx).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("提现到该微信钱包", text(pop, R.id.take_account));
		Activity w = open(pop, R.id.take_account);
		assertTrue(String.valueOf(w), w instanceof WithdrawActivity);
		// Choosing the wallet opens the WeChat withdrawal screen and closes the chooser.
		assertTrue(c.isFinishing());
		assertEquals(nick, text(w, R.id.withdraw_name));
	}

	@Test
	public void withdrawToWeChatAndCardThenSeeIt() {
		Activity a = account(), s = open(a, R.id.bound_WX);
		bindCard(s, open(s, R.id.set_bankcard));
		String nick = bindWx(s, open(s, R.id.set_wx));
		s.finish();
		Host.resume(a);
		Activity w = open(a, R.id.withdraw);
		assertTrue(String.valueOf(w), w instanceof WithdrawActivity);
		assertEquals(List.of(nick, "账户可提现金额450.00元", "*提现按提现金额0.60%收取手续费"),
				List.of(text(w, R.id.withdraw_name), text(w, R.id.hint_getmoney), text(w, R.id.feeRate_flag)));
		assertEquals("提现金额不能为空", Host.tap(w, R.id.withdraw_nextstep));
		type(w, R.id.withdraw_balance, "450.01");
		assertEquals("超出本次可提现金额", Host.tap(w, R.id.withdraw_nextstep));
		type(w, R.id.withdraw_balance, "0.99");
		assertEquals("提现金额不能小于1.00元", Host.tap(w, R.id.withdraw_nextstep));
		type(w, R.id.withdraw_balance, "100.567");
		// The third decimal is dropped as it is typed, and the 0.60% fee rounds up to the cent:
		// 100.56 × 0.006 = 0.60336 becomes 0.61, for a total of 101.17.
		assertEquals(List.of("100.56", "手续费:￥0.61", "￥101.17"),
				List.of(text(w, R.id.withdraw_balance), text(w, R.id.poundage), text(w, R.id.show_outmoney)));
		Activity d = open(w, R.id.withdraw_nextstep);
		assertEquals(List.of("微信钱包", nick, "￥100.56"), List.of(text(d, R.id.CXK), text(d, R.id.wx_nickname), text(d, R.id.out_money)));
		a = open(d, R.id.withdraw_ok);
		// Both balances fall by the amount plus fee: 500.00 − 101.17 = 398.83 and 450.00 − 101.17
		// = 348.83.
		assertEquals(List.of("￥398.83", "可提现金额:￥348.83"), List.of(text(a, R.id.balance), text(a, R.id.availBalance)));

		Activity c = open(open(a, R.id.withdraw), R.id.withdraw);
		assertEquals("中国银行 尾号0123 张三", text(c, R.id.bankcard));
		c.findViewById(R.id.set_bankcard).performClick();
		Activity b = open(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.take_account);
		assertTrue(String.valueOf(b), b instanceof BankWithdrawActivity);
		assertEquals(List.of("中国银行 0123 张三", "账户可提现金额348.83元"),
				List.of(text(b, R.id.bank_withdraw_name), text(b, R.id.bank_hint_getmoney)));
		type(b, R.id.bank_withdraw_balance, "348.84");
		assertEquals("超出本次可提现金额", Host.tap(b, R.id.withdraw_nextstep));
		type(b, R.id.bank_withdraw_balance, "348.83"); // within the amount, but not with its fee
		// The amount plus its fee must fit the available 348.83: 348.83 plus 2.10 does not.
		assertEquals("余额不足以支付手续费", Host.tap(b, R.id.withdraw_nextstep));
		type(b, R.id.bank_withdraw_balance, "50");
		// 50 × 0.006 = 0.30 exactly, for a total of 50.30.
		assertEquals(List.of("手续费:￥0.30", "￥50.30"), List.of(text(b, R.id.bank_poundage), text(b, R.id.bank_show_outmoney)));
		d = open(b, R.id.withdraw_nextstep);
		assertEquals(List.of("银联", "中国银行0123张三", "￥50"), List.of(text(d, R.id.CXK), text(d, R.id.wx_nickname), text(d, R.id.out_money)));
		a = open(d, R.id.withdraw_ok);
		// 398.83 − 50.30 = 348.53 and 348.83 − 50.30 = 298.53.
		assertEquals(List.of("￥348.53", "可提现金额:￥298.53"), List.of(text(a, R.id.balance), text(a, R.id.availBalance)));

		List<String> rows = Host.texts(open(a, R.id.account_detail));
		// The newest withdrawal comes first, and each amount includes its fee.
		assertEquals(List.of("提现到银行卡", "-50.30", "提现到微信钱包", "-101.17"), List.of(rows.get(1), rows.get(3), rows.get(4), rows.get(6)));
		main = Host.start();
		main.findViewById(R.id.lin_news).performClick();
		Host.settle(1500);
		List<String> news = Host.texts(main);
		// The news tab lists a notice for each withdrawal, showing the amount without the fee and
		// the method.
		assertTrue(String.valueOf(news), news.containsAll(List.of("提现金额  ￥50.00", "提现方式  银行卡", "提现金额  ￥100.56", "提现方式  微信钱包")));
	}
}
