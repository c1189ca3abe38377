// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.core.AsyncTask;

/** Loads images from urls in the background through a disk cache (cacheDir/afinal). */
public class FinalBitmap {
	private final BitmapCache cache;
	/** The url each view is waiting for; a later display() on the same view wins. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	private FinalBitmap(Context context) {
		cache = new BitmapCache(new File(context.getCacheDir(), "afinal"));
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public BitmapCache getmImageCache() {
		return cache;
	}

	public byte[] getDateFromDiskCache(String url) {
		return cache.getFromDiskCache(url);
	}

	public void display(View view, String url) {
		display(view, url, 0, 0);
	}

	/** Shows the image in an ImageView, or as another view's background; scaled to w x h when both are > 0. */
	public void display(final View view, final String url, final int w, final int h) {
		if (view == null || url == null || url.length() == 0)
			return;
		wanted.put(view, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				byte[] data = cache.getFromDiskCache(url);
				boolean fetched = data == null;
				if (fetched)
					try {
						URLConnection c = new URL(url).openConnection();
						c.setConnectTimeout(FinalHttp.TIMEOUT);
						c.setReadTimeout(FinalHttp.TIMEOUT);
						data = FinalHttp.readAll(c.getInputStream());
					} catch (IOException e) {
						return null;
					}
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (b == null)
					return null;
				if (fetched)
					cache.addToDiskCache(url, data);
				return w > 0 && h > 0 ? Bitmap.createScaledBitmap(b, w, h, true) : b;
			}

			@Override
			protected void onPostExecute(Bitmap b) {
				if (b == null || !url.equals(wanted.get(view)))
					return;
				wanted.remove(view);
				if (view instanceof ImageView)
					((ImageView) view).setImageBitmap(b);
				else
					view.setBackground(new BitmapDrawable(view.getResources(), b));
			}
		}.execute();
	}
}
