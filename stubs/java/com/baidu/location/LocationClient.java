// Stand-in for the Baidu location SDK, which is not served: a device stand-in that hands over the fixes of android.location.LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	/** Non-null while started. */
	private LocationListener updates;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return updates != null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Hands over the newest last-known fix of the enabled providers, then each later fix. */
	public void start() {
		if (updates != null)
			return;
		updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER }) {
			if (p.equals(LocationManager.GPS_PROVIDER) && !option.openGps || !lm.isProviderEnabled(p))
				continue;
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
				lm.requestLocationUpdates(p, option.scanSpan, 0, updates, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// provider not allowed or not present
			}
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(() -> deliver(fix));
		}
	}

	public void stop() {
		if (updates == null)
			return;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
		updates = null;
	}

	private void deliver(Location l) {
		if (updates == null)
			return;
		// Only latitude and longitude are passed on, in the device's own coordinates; the Baidu
		// SDK converts fixes to the coordinate type set on the option, which this stub ignores.
		BDLocation b = new BDLocation(l.getLatitude(), l.getLongitude());
		for (BDLocationListener x : listeners)
			x.onReceiveLocation(b);
	}
}
