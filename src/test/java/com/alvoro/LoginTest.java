/*
 * Walks login, registration and password reset through the real screens against the test server.
 * type fills fields and Host.tap returns the message the tap produced, so each refusal is checked
 * by its text. confirm deals with the library's yes/no dialog and returns whatever screen opens
 * after it. Every test starts from a reset server, so registrations and password changes do not
 * carry over.
 */
package com.alvoro;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoro.base.BaseApplication;
import com.alvoro.model.User;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void reset() {
		Host.server().reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * After a reset nobody is signed in, so the app starts on the login screen, and link picks the
	 * register or forgot-password link.
	 */
	private static Activity fromLogin(int link) {
		Host.start().findViewById(link).performClick();
		return Host.follow(5000);
	}

	/** Waits for the dialog, checks its message, presses its right button and returns the screen that opens. */
	private static Activity confirm(String msg) {
		// The dialog appears only after the server replies, so the test waits for it before
		// reading it.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's views come from the library's R class, not the app's.
		assertEquals(msg, ((TextView) d.findViewById(com.app.lib.R.id.txt_msg)).getText().toString());
		d.findViewById(com.app.lib.R.id.btn_pos).performClick();
		return Host.follow(5000);
	}

	private static User user() {
		// Null when nobody is signed in, which loginRefusals relies on.
		return ((BaseApplication) RuntimeEnvironment.getApplication()).getLoginUser();
	}

	@Test
	public void logIn() {
		Activity a = Host.start();
		assertTrue(String.valueOf(a), a instanceof LoginActivity);
		type(a, R.id.edit_login_name, "zhangsan");
		type(a, R.id.edit_login_password, "abc123");
		assertEquals("登录成功", Host.tap(a, R.id.registerbtn));
		assertTrue(Host.follow(5000) instanceof MainActivity);
		assertEquals("1", user().getUserid());
		// A successful login clears the password field.
		assertEquals("", ((EditText) a.findViewById(R.id.edit_login_password)).getText().toString());
		// Login also starts the auto-login service.
		assertEquals(AutoLoginServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		SharedPreferences p = a.getSharedPreferences(a.getPackageName(), 0);
		// The keys are prefixed with the user id 1: the head image and a non-empty login time.
		assertTrue(p.contains("1headimg") && p.getString("1dateTime", "").length() > 0);
		// The session is kept, so a fresh start skips the login screen.
		assertTrue(Host.start() instanceof MainActivity);
	}

	@Test
	public void loginRefusals() {
		Activity a = Host.start();
		// The order of checks: an empty name is refused before the password is looked at; a
		// two-letter password is refused by format; a well-formed wrong password is refused by the
		// server.
		assertEquals("用户名不能为空", Host.tap(a, R.id.registerbtn));
		type(a, R.id.edit_login_name, "zhangsan");
		type(a, R.id.edit_login_password, "ab");
		assertEquals("密码不合符规范", Host.tap(a, R.id.registerbtn));
		type(a, R.id.edit_login_password, "abc999");
		assertEquals("用户名或密码错误", Host.tap(a, R.id.registerbtn));
		// No new screen within 500 ms, and no user is stored.
		assertNull(Host.follow(500));
		assertNull(user());
	}

	@Test
	public void backOnLoginExits() {
		Activity a = Host.start();
		// Turns System.exit into an exception carrying its status. checkPermission is left empty
		// so that every other operation is still allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.onBackPressed();
			// Reached only if back did not call System.exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Cleared in finally so that code running later is not blocked from exiting.
			System.setSecurityManager(null);
		}
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void register() {
		Activity a = fromLogin(R.id.want_register);
		type(a, R.id.regist_phone_et, "13900139000");
		assertEquals("验证码已发送", Host.tap(a, R.id.btn_get_code));
		Button code = (Button) a.findViewById(R.id.btn_get_code);
		// After 1.2 s the button is disabled and shows a countdown in the fifties.
		Host.settle(1200);
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString(), code.getText().toString().startsWith("获取验证码(5"));
		// Moves the main looper 60 seconds ahead in virtual time so the countdown completes and
		// the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(code.isEnabled());
		assertEquals("获取验证码", code.getText().toString());
		type(a, R.id.reg_realname, "李四");
		// Uses the code the server recorded as sent to this phone.
		type(a, R.id.edit_checkNumber, Host.server().lastSms("13900139000"));
		a.findViewById(R.id.btn_register_next).performClick();
		Activity b = Host.follow(5000);
		assertTrue(a.isFinishing());
		// The first step's phone number is carried into the second step as the suggested user
		// name.
		assertEquals("13900139000", ((EditText) b.findViewById(R.id.set_username)).getText().toString());
		b.findViewById(R.id.mb_agreement).performClick();
		assertTrue(Host.texts(Host.follow(5000)).contains("服务协议"));
		// The checks run in a fixed order: user name, password presence, password format,
		// agreement box, then the server's duplicate-name check.
		type(b, R.id.set_username, "");
		assertEquals("用户名不能为空", Host.tap(b, R.id.registerbtn));
		type(b, R.id.set_username, "zhangsan");
		assertEquals("密码不能为空", Host.tap(b, R.id.registerbtn));
		type(b, R.id.set_password, "a");
		assertEquals("密码不符合规定", Host.tap(b, R.id.registerbtn));
		type(b, R.id.set_password, "lisi123");
		((CheckBox) b.findViewById(R.id.agree_talk)).setChecked(false);
		assertEquals("注册之前请先同意协议", Host.tap(b, R.id.registerbtn));
		((CheckBox) b.findViewById(R.id.agree_talk)).setChecked(true);
		assertEquals("用户名已存在", Host.tap(b, R.id.registerbtn));
		// The server call leaves a progress dialog, and the next tap waits until it has closed.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		type(b, R.id.set_username, "lisi");
		assertEquals("登录成功", Host.tap(b, R.id.registerbtn));
		assertTrue(Host.follow(5000) instanceof MainActivity);
		// The real name typed in the first step ends up on the new account.
		assertEquals("李四", user().getName());
		assertTrue(Host.start() instanceof MainActivity);
	}

	@Test
	public void registerBranches() {
		Activity a = fromLogin(R.id.want_register);
		type(a, R.id.regist_phone_et, "13700137000");
		assertEquals("手机号码未授权,暂不能注册", Host.tap(a, R.id.btn_get_code));
		type(a, R.id.regist_phone_et, "13900139000");
		assertEquals("验证码已发送", Host.tap(a, R.id.btn_get_code));
		type(a, R.id.reg_realname, "李四");
		type(a, R.id.edit_checkNumber, "abcdef");
		assertEquals("验证码与手机码不匹配", Host.tap(a, R.id.btn_register_next));
		type(a, R.id.regist_phone_et, "13800138000");
		a.findViewById(R.id.btn_get_code).performClick();
		// A phone already registered brings a dialog whose confirm button leads back to login.
		assertTrue(confirm("该手机号码已经被zhangsan用户注册了") instanceof LoginActivity);
	}

	@Test
	public void resetPassword() {
		Activity a = fromLogin(R.id.forget_pswd);
		type(a, R.id.getpswd_phone, "13800138000");
		a.findViewById(R.id.getpassword_firststep).performClick();
		Activity b = Host.follow(5000);
		// The second step names the account found for the phone.
		assertTrue(Host.texts(b).contains("zhangsan用户,请填写验证码"));
		assertEquals("验证码已发送", Host.tap(b, R.id.getpassword_validateBtn));
		type(b, R.id.getpassword_validateET, Host.server().lastSms("13800138000"));
		b.findViewById(R.id.getpassword_Submitbtn).performClick();
		Activity c = Host.follow(5000);
		assertEquals("zhangsan", ((EditText) c.findViewById(R.id.reset_username)).getText().toString());
		type(c, R.id.reset_password, "new456");
		// Paused executor: AsyncTask work runs only on runAll. That lets the test observe the
		// state between the reset finishing and the automatic login that follows it.
		PausedExecutorService bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		c.findViewById(R.id.reset_password_ok).performClick();
		bg.runAll();
		// The first runAll performs the reset, and idling delivers its toast while the screen is
		// still open.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// The second runAll performs the login that opens main and finishes the reset screen.
		bg.runAll();
		Activity main = Host.follow(5000);
		assertTrue(main instanceof MainActivity);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		assertEquals("new456", user().getPassword());
		main.findViewById(R.id.lin_myset).performClick();
		ImageView pic = main.findViewById(R.id.user_pic);
		// The avatar is loaded in the background; the sampled pixel must match the colour of the
		// server's head image.
		assertTrue("the server's head.png", Host.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(10, 10) == 0xff3c6ed2, 10000));
	}

	@Test
	public void resetBranches() {
		Activity a = fromLogin(R.id.forget_pswd);
		type(a, R.id.getpswd_phone, "13700137000");
		assertEquals("该手机号码还未授权", Host.tap(a, R.id.getpassword_firststep));
		type(a, R.id.getpswd_phone, "13900139000");
		a.findViewById(R.id.getpassword_firststep).performClick();
		assertTrue(confirm("该手机号码还未注册") instanceof RegisterActivity);
	}
}
