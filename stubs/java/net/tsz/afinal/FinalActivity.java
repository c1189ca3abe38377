// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.tsz.afinal.annotation.view.ViewInject;

/** Binds @ViewInject fields (and their click methods) whenever the content view is set. */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View view = findViewById(vi.id());
				f.setAccessible(true);
				try {
					f.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				final String click = vi.click();
				// Only the click handler is bound here; afinal's ViewInject also names long-click,
				// item-click, item-long-click and select handlers.
				if (view != null && click.length() > 0)
					view.setOnClickListener(v -> {
						try {
							getClass().getMethod(click, View.class).invoke(this, v);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					});
			}
		}
	}
}
