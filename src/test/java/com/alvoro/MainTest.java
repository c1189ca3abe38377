/*
 * Covers the main screen once signed in: tab paging, exit through the confirm dialog, the first
 * location fix, screens leaving the app's command list, connectivity broadcasts, and the
 * auto-login service sending the user back to login after a sign-in elsewhere. Each test signs in
 * afresh through main after the server has been reset. Service and alarm handling go through
 * Robolectric shadows, so restarts are triggered by hand.
 */
package com.alvoro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alvoro.core.GlobalVariable;
import com.app.lib.CustomizeApplication;
import com.app.lib.core.ActivityStack;
import com.alvoro.server.AutoLoginServer;
import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.MainActivity;
import com.alvoro.ui.fragment.MipCameraFragment;
import com.alvoro.ui.fragment.MySetFragment;
import com.alvoro.ui.fragment.NewgoodsFragment;
import com.alvoro.ui.fragment.NewsFragment;
import com.alvoro.utils.Base64Coder;
import com.alvoro.utils.HttpRequest;
import com.alvoro.utils.NetReceiver;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		Host.server().reset();
	}

	private static MainActivity main() {
		return (MainActivity) Host.login("zhangsan", "abc123");
	}

	/** The page the pager shows, as the pager adapter tags it. */
	static Fragment page(MainActivity a) {
		android.support.v4.view.ViewPager p = (android.support.v4.view.ViewPager) a.findViewById(R.id.frame_content);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
		// current item maps to its fragment.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.frame_content + ":" + p.getCurrentItem());
		// The page must be attached, have a view and be marked as visible to the user.
		assertTrue(f.isAdded() && f.getView() != null && f.getUserVisibleHint());
		return f;
	}

	@Test
	public void tabsSwitchPagesAndNewGoodsIsFirst() {
		MainActivity a = main();
		assertTrue(page(a) instanceof NewgoodsFragment);
		// The list ends on the goods tab, so switching back to the first page is checked too.
		Object[][] tabs = { { R.id.lin_saomiao, MipCameraFragment.class }, { R.id.lin_news, NewsFragment.class },
				{ R.id.lin_myset, MySetFragment.class }, { R.id.lin_goods, NewgoodsFragment.class } };
		for (Object[] t : tabs) {
			a.findViewById((Integer) t[0]).performClick();
			Host.settle(100);
			assertEquals(t[1], page(a).getClass());
		}
	}

	@Test
	public void backAsksThenCancelStaysAndConfirmExits() {
		MainActivity a = main();
		// Back does not exit at once; it shows a confirm dialog.
		a.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否确定退出", ((TextView) d.findViewById(com.app.lib.R.id.txt_msg)).getText().toString());
		d.findViewById(com.app.lib.R.id.btn_neg).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
		a.onBackPressed();
		// Drains the stopped-service records so that the check at the end sees only the stop
		// caused by exiting.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		SecurityManager none = System.getSecurityManager();
		// The app ends its process with System.exit once every screen is closed; the host keeps the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			// Confirming finishes the screens and calls System.exit, caught here as a
			// SecurityException.
			ShadowDialog.getLatestDialog().findViewById(com.app.lib.R.id.btn_pos).performClick();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(none);
		}
		assertEquals("exit 0", exit);
		assertTrue(a.isFinishing());
		// Exiting also stops the auto-login service.
		assertEquals(AutoLoginServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void firstLocationFixReachesTheApp() {
		MainActivity a = main();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.0);
		l.setLongitude(120.0);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		Host.settle(100);
		assertEquals(30.0, a.getApp().getLatitude(), 1e-9);
		assertEquals(120.0, a.getApp().getLongitude(), 1e-9);
		// A second fix with a new latitude is ignored, so the app keeps 30.0.
		l.setLatitude(31.0);
		shadowOf(lm).simulateLocation(l);
		Host.settle(100);
		assertEquals(30.0, a.getApp().getLatitude(), 1e-9);
	}

	/** A screen the system destroys without finishing it (as on rotation) no longer takes the app's commands. */
	@Test
	public void destroyedScreensLeaveTheCommandList() {
		main();
		ActivityStack stack = CustomizeApplication.getInstance().getActivityStack();
		for (Class<? extends android.app.Activity> c : java.util.List.of(MainActivity.class, LoginActivity.class)) {
			// setup runs the create, start and resume steps, so n is read after this instance has
			// registered.
			ActivityController<? extends android.app.Activity> ctl = Robolectric.buildActivity(c).setup();
			int n = stack.getCommandListenerSize();
			// Destroyed without finish, as the system does; the count must drop by exactly one.
			ctl.pause().stop().destroy();
			assertEquals(c.getName(), n - 1, stack.getCommandListenerSize());
		}
	}

	@Test
	public void connectivityChangeIsReported() {
		main();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; the broadcast lets the app's receiver record that.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(100);
		// Read through a fresh receiver instance, which must report what the broadcast recorded.
		assertEquals(Boolean.FALSE, new NetReceiver().getnetworkstatus());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(100);
		assertEquals(Boolean.TRUE, new NetReceiver().getnetworkstatus());
	}

	/** The system brings up the login check the app asked for. */
	private ServiceController<AutoLoginServer> loginCheck() {
		// Takes the start request main made and runs it with start id 1.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(AutoLoginServer.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildService(AutoLoginServer.class, i).create().startCommand(0, 1);
	}

	@Test
	public void loginElsewhereSendsUserToLogin() throws Exception {
		MainActivity a = main();
		ServiceController<AutoLoginServer> s = loginCheck();
		Host.settle(1500);
		// The first check finds the session still valid and opens no screen.
		assertNotNull("still signed in on this device", a.getApp().getLoginUser());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Signs the same account in from a different phoneId straight over HTTP, with the command
		// JSON Base64-encoded as the app sends it.
		String other = HttpRequest.sendPost(GlobalVariable.URLlogin, Base64Coder.encodedSafe(
				"{\"cmd\":\"salerLogin\",\"data\":{\"userName\":\"zhangsan\",\"password\":\"abc123\",\"phoneId\":\"another-phone\"}}"), null);
		assertTrue(other, other.contains("\"success\":true"));
		// The system ends the service unannounced; its alarm brings it back.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		Host.settle(100);
		ServiceController<AutoLoginServer> back = loginCheck();
		// The restarted check finds the other sign-in, clears the user and opens login with a
		// toast.
		assertTrue(Host.follow(10000) instanceof LoginActivity);
		assertEquals("您的账号已在另一台设备上登录", ShadowToast.getTextOfLatestToast());
		assertNull(a.getApp().getLoginUser());
		s.destroy();
		back.destroy();
	}
}
