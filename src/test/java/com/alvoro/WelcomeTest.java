package com.alvoro;

import android.app.Activity;

import com.alvoro.ui.activity.LoginActivity;
import com.alvoro.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	@Before
	public void reset() {
		Host.server().reset();
	}

	@Test
	public void loginLeadsToMain() {
		Activity a = Host.login("zhangsan", "abc123");
		assertTrue(String.valueOf(a), a instanceof MainActivity);
	}
}
