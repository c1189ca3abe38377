package com.alvoro.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.app.lib.CustomizeApplication;
import com.alvoro.core.GlobalVariable;
import com.alvoro.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

/**
 * The app: sets up the image loader and the device id, and holds the logged-in user (kept in the
 * database so the splash restores it), the last location and the activities a later screen closes.
 */
public class BaseApplication extends CustomizeApplication {
	private static final Map<String, Activity> destoryMap = new HashMap<String, Activity>();
	private User user;
	private double latitude;
	private double longitude;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			id = sp.getString("phoneDeviceId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("phoneDeviceId", id).commit();
			}
		}
		GlobalVariable.phoneDeviceId = id;
	}

	/** Keeps the user and stores it as the only User row of the splash's database; null logs out and clears the row. */
	public void setUser(User u) {
		user = u;
		FinalDb db = getDb();
		if (db == null) {
			return;
		}
		List<User> stored = db.findAll(User.class);
		for (User old : stored) {
			db.delete(old);
		}
		if (u != null) {
			db.save(u);
		}
	}

	public User getLoginUser() {
		return user;
	}

	@Override
	public boolean isLogin() {
		return user != null;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Registers an activity that destoryActivity(key) will finish. */
	public static void addDestoryActivity(Activity activity, String key) {
		destoryMap.put(key, activity);
	}

	public static void destoryActivity(String key) {
		Activity activity = destoryMap.remove(key);
		if (activity != null) {
			activity.finish();
		}
	}
}
