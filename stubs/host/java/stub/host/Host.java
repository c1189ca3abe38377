// Stand-in for the Android host's part in running the app: it starts the server stand-in, points the app's
// server setting at it, launches activities the way the system does, lets their background work finish, and
// shows what each screen holds (visible texts and a PNG).
package stub.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoro.R;
import com.alvoro.ui.activity.WelcomeActivity;
import com.alvoro.utils.ApkInfoTool;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
	private static StubServer server;

	private Host() {
	}

	/** The server stand-in, started once per JVM on the port of the app's server setting (alvoro.server). */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(java.net.URI.create(System.getProperty("alvoro.server", "http://127.0.0.1:8686")).getPort());
		}
		return server;
	}

	/** Starts the app from its launcher for a returning user (the first-run guide seen) and returns the screen it routes to. */
	public static Activity start() {
		server();
		ApkInfoTool.isFirst(RuntimeEnvironment.getApplication());
		launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return follow(15000);
	}

	/** From the start, logs in on the login screen as a person would and returns the main screen. */
	public static Activity login(String user, String password) {
		Activity a = start();
		((EditText) a.findViewById(R.id.edit_login_name)).setText(user);
		((EditText) a.findViewById(R.id.edit_login_password)).setText(password);
		a.findViewById(R.id.registerbtn).performClick();
		return follow(15000);
	}

	/** Runs the main looper until cond holds, giving background threads time; false after ms. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets background work and posted messages settle for ms. */
	public static void settle(long ms) {
		waitFor(() -> false, ms);
	}

	/** Starts an activity as the system does for the intent and brings it to the resumed state. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		return c.get();
	}

	/** Waits for the next activity an app component starts and launches it; null if none within ms. */
	public static Activity follow(long ms) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
		if (next[0] == null || next[0].getComponent() == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			return launch(cls, next[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the view and returns the message (toast) it brings up, waiting for the server when it asks one. */
	public static String tap(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen comes to the front again, as when the one above it closes: it pauses and resumes. */
	public static void resume(Activity a) {
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		settle(600);
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
			CharSequence h = ((TextView) v).getHint();
			if ((t == null || t.length() == 0) && h != null) {
				out.add("[" + h + "]");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Prints the activity's name and texts and saves a picture of its window as target/screens/<name>.png. */
	public static void show(Activity a, String name) {
		System.out.println("[screen] " + a.getClass().getName() + " " + texts(a));
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			System.out.println("[screen] no picture: " + e);
		}
	}
}
