/*
 * Robolectric tests that launch the splash screen against the shared test server from
 * Host.server() and follow each activity it starts. On a first run the guide pager leads to login.
 * A stored login goes to the main screen and starts AutoLoginServer, unless the device id has
 * changed. A newer server version brings up an update dialog.
 */
package com.alvoro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvoro.core.GlobalVariable;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.activity.ViewpagerActivity;
import com.alvoro.ui.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Before
	public void reset() {
		// Resets the server, which Host starts once per JVM, before each test.
		Host.server().reset();
	}

	private static Activity splash() {
		// Unlike Host.start, this neither calls ApkInfoTool.isFirst first nor follows to the next
		// screen, so callers call Host.follow themselves.
		return Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void firstRunShowsGuideThenLogin() {
		Host.server();
		Activity splash = splash();
		assertEquals("V1.0", ((TextView) splash.findViewById(R.id.tv_versionName)).getText().toString());
		// Waits up to 15 s for the splash to start its next activity, then launches that activity.
		Activity guide = Host.follow(15000);
		assertTrue(String.valueOf(guide), guide instanceof ViewpagerActivity);
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewpager);
		// Jumps to the last guide page without smooth scrolling; settle(100) then lets layout run
		// before the pager's last child view is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		Host.settle(100);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(Host.follow(5000) instanceof LoginActivity);
		// A later launch through Host.start goes straight to login.
		assertTrue(Host.start() instanceof LoginActivity);
	}

	@Test
	public void storedUserGoesToMainOnThisDeviceAndToLoginFromAnother() {
		assertTrue(Host.login("zhangsan", "abc123") instanceof MainActivity);
		// Drops the activities started during login, so the next follow sees only what the new
		// splash starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		splash();
		assertTrue(Host.follow(15000) instanceof MainActivity);
		// A stored login also starts AutoLoginServer as a service, checked by its class name.
		assertEquals(AutoLoginServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// With a different device id the stored login is refused, and the toast text is compared
		// verbatim.
		GlobalVariable.phoneDeviceId = "another-device";
		splash();
		assertTrue(Host.follow(15000) instanceof LoginActivity);
		assertEquals("您的账号已在另一台设备上登录", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.start() instanceof LoginActivity);
	}

	@Test
	public void newerVersionOffersUpdateLaterOrNow() {
		// Version code 2 named 2.0 is newer than the V1.0 the splash shows.
		Host.server().setVersion(2, "2.0");
		Host.start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// The negative button puts the update off, and routing continues to login.
		d.findViewById(R.id.btn_neg).performClick();
		assertTrue(Host.follow(15000) instanceof LoginActivity);

		splash();
		// Waits for a dialog other than d, meaning the one raised by this second splash.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != d, 15000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds; the positive button
		// should lead to an APK install intent whose file is not empty.
		Host.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
	}
}
