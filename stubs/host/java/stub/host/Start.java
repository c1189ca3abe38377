// The start command's launcher (the host's part): starts the server stand-in, then the manifest's launcher
// activity with the real application, and follows each activity that starts, showing every screen.
// Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stub.host;

import android.app.Activity;
import android.content.Intent;

import com.alvoro.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() {
		Host.server();
		Activity a = Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		for (int i = 0; a != null && i < 5; i++) {
			Host.settle(300);
			Host.show(a, i + "-" + a.getClass().getSimpleName());
			a = Host.follow(15000);
		}
	}
}
