/*
 * Exercises the settings tab and the screens behind its rows: avatar upload from album or camera,
 * password change, choice of factory, the about pages and logout. setUp signs in and shows the
 * tab, and the main field holds that screen for the helpers. toast waits for a message because
 * most results come back from the server asynchronously. picker taps the avatar and returns the
 * intent meant for the camera or gallery app, which each test answers itself.
 */
package com.alvoro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alvoro.base.BaseAcvtivity;
import com.alvoro.base.BaseApplication;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.activity.myset.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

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
public class MySetTest {
	/**
	 * Replaced after every restart in changedPasswordLastsPastRestart, so helpers always reach the
	 * current main screen.
	 */
	private Activity main;

	@Before
	public void reset() {
		Host.server().reset();
		main = Host.login("zhangsan", "abc123");
		main.findViewById(R.id.lin_myset).performClick();
		Host.settle(200);
	}

	private Activity open(int row) {
		main.findViewById(row).performClick();
		return Host.follow(5000);
	}

	private static void toast(String text) {
		// On failure the message shows which toast was actually last.
		assertTrue(ShadowToast.getTextOfLatestToast(), Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the avatar and the popup's camera or album row; returns the request to the device's app. */
	private Intent picker(int row) {
		main.findViewById(R.id.user_pic).performClick();
		// The avatar opens a popup whose rows choose camera or album.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		// The intent the app handed to the device's app, which the test answers itself.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tabShowsUserAndEachRowOpensItsScreen() {
		assertTrue(Host.texts(main).contains("张三"));
		// rows and screens are matched by index.
		int[] rows = { R.id.my_account, R.id.my_order, R.id.my_recommend, R.id.add_newuser, R.id.company_auth,
				R.id.update_pswd, R.id.know_alvoro };
		Class<?>[] screens = { MyAccountActivity.class, MyOrderActivity.class, MyRecommendActivity.class,
				AddUserActivity.class, AuthFactoryActivity.class, UpdatePswdActivity.class, KnowMBActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Activity a = open(rows[i]);
			assertEquals(screens[i], a.getClass());
			a.finish();
		}
	}

	@Test
	public void avatarIsCroppedUploadedAndShown() {
		Intent pick = picker(R.id.albums);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A solid red 400 by 300 PNG is registered under a content URI, so the app reads it as if
		// it came from the gallery.
		Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Answers the pick request as the gallery app would, with the image URI as data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Activity clip = Host.follow(5000);
		assertTrue(clip instanceof ClipActivity);
		// Clipping crops and uploads, and the clip screen finishes once that is done.
		clip.findViewById(R.id.id_action_clip).performClick();
		assertTrue(Host.waitFor(clip::isFinishing, 10000));
		// Resuming main makes it read the new avatar.
		Host.resume(main);
		String head = BaseAcvtivity.baseactivity.getStringPF("1headimg");
		// The stored avatar URL under the server's upload folder shows the upload succeeded.
		assertTrue(head, head.startsWith(Host.server().base() + "/files/upload/"));
		ImageView pic = main.findViewById(R.id.user_pic);
		assertTrue(Host.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(10, 10) == Color.RED, 10000));
	}

	@Test
	public void cameraPictureThatCannotBeReadIsRefused() throws Exception {
		Intent shot = picker(R.id.photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// A JPEG whose EXIF asks for a 90 degree turn but that holds no picture.
		byte[] tiff = { 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
		// Writes to the file path the app gave the camera as EXTRA_OUTPUT.
		try (FileOutputStream f = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			f.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, (byte) (8 + tiff.length), 'E', 'x', 'i', 'f', 0, 0 });
			f.write(tiff);
			f.write(new byte[] { (byte) 0xFF, (byte) 0xD9 });
		}
		// The camera result carries no data, so the app must read the file itself.
		shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(Host.follow(5000) instanceof ClipActivity);
		// The clip screen opens but reports that the picture failed to load.
		toast("图片加载失败");
	}

	@Test
	public void newPasswordTakesEffectOnNextLogin() {
		Activity a = open(R.id.update_pswd);
		type(a, R.id.old_password, "abc123");
		type(a, R.id.new_password, "xyz789");
		a.findViewById(R.id.update_psd_ok).performClick();
		toast("密码修改成功");
		assertTrue(a.isFinishing());
		main.findViewById(R.id.exit_login).performClick();
		Activity login = Host.follow(5000);
		type(login, R.id.edit_login_name, "zhangsan");
		type(login, R.id.edit_login_password, "abc123");
		login.findViewById(R.id.registerbtn).performClick();
		// After the change the old password is refused and only the new one logs in.
		toast("用户名或密码错误");
		type(login, R.id.edit_login_password, "xyz789");
		login.findViewById(R.id.registerbtn).performClick();
		assertTrue(Host.follow(10000) instanceof MainActivity);
	}

	@Test
	public void changedPasswordLastsPastRestart() {
		// Two rounds: change the password, then change it back, so the server ends up as it
		// started. Each round restarts through the kept session, and the second round's old
		// password is the one just set.
		for (String[] p : new String[][] { { "abc123", "Tea2024x" }, { "Tea2024x", "abc123" } }) {
			Activity a = open(R.id.update_pswd);
			type(a, R.id.old_password, p[0]);
			type(a, R.id.new_password, p[1]);
			a.findViewById(R.id.update_psd_ok).performClick();
			toast("密码修改成功");
			main = Host.start();
			main.findViewById(R.id.lin_myset).performClick();
		}
	}

	@Test
	public void passwordChecksRefuseBadInput() {
		Activity a = open(R.id.update_pswd);
		// Each case holds the old password, the new password and the toast expected: empty new,
		// wrong old, and a new one failing the format rule.
		String[][] cases = { { "abc123", "", "新密码不能为空" }, { "abc124", "xyz789", "旧密码输入错误" },
				{ "abc123", "x_1", "新密码不符合规范" } };
		for (String[] c : cases) {
			type(a, R.id.old_password, c[0]);
			type(a, R.id.new_password, c[1]);
			a.findViewById(R.id.update_psd_ok).performClick();
			toast(c[2]);
		}
		// Refused input keeps the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void choosingFactoryFollowsItAndNewGoodsShowIt() {
		Activity a = open(R.id.company_auth);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.groupListView)).getRefreshableView();
		assertTrue(Host.waitFor(() -> Host.texts(a).contains("青山茶厂"), 5000));
		// The position includes the header rows, so +1 picks the second data row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		// Choosing a row checks its radio and leaves the other row unchecked.
		assertTrue(Host.waitFor(() -> ((RadioButton) list.getChildAt(2).findViewById(R.id.redio_btn)).isChecked(), 5000));
		assertFalse(((RadioButton) list.getChildAt(1).findViewById(R.id.redio_btn)).isChecked());
		a.finish();
		Host.resume(main);
		main.findViewById(R.id.lin_goods).performClick();
		// The new goods tab now shows the chosen factory's items and not the earlier list's.
		assertTrue(Host.waitFor(() -> Host.texts(main).containsAll(java.util.List.of("明前龙井", "洞庭碧螺春", "正山小种")), 5000));
		assertFalse(Host.texts(main).contains("有机大米"));
	}

	@Test
	public void aboutShowsVersionAndPagesAndOnlyBackClosesThem() throws Exception {
		Activity a = open(R.id.know_alvoro);
		assertTrue(Host.texts(a).contains("版本号: V1.0"));
		int[] rows = { R.id.know_mb, R.id.account_problem, R.id.mb_agreement };
		String[] titles = { "关于我们", "常见问题", "服务协议" };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Activity web = Host.follow(5000);
			// The page the web view loaded is fetched directly to check its heading.
			String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(url, new String(in.readAllBytes(), "UTF-8").contains("<h3>" + titles[i] + "</h3>"));
			}
			// A key other than back leaves the page open; back closes it.
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertFalse(web.isFinishing());
			web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void logoutClearsUserAndNextStartShowsLogin() {
		// Logout opens login, finishes main and clears the stored user, so the next start shows
		// login again.
		main.findViewById(R.id.exit_login).performClick();
		assertTrue(Host.follow(5000) instanceof LoginActivity);
		assertTrue(main.isFinishing());
		assertNull(((BaseApplication) RuntimeEnvironment.getApplication()).getLoginUser());
		assertTrue(Host.start() instanceof LoginActivity);
	}
}
