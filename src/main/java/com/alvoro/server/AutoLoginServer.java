package com.alvoro.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Timer;

/**
 * Runs the login check (AutoLoginWork) at start and every minute. An alarm to AlarmReceiver, re-armed on each
 * start, restarts the service if the system stops it; stopping the service cancels both.
 */
public class AutoLoginServer extends Service {
	static final long PERIOD = 60 * 1000;
	private Timer timer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer == null) {
			timer = new Timer();
			// Built here on the main thread: its Handler needs this thread's Looper.
			timer.schedule(new AutoLoginWork(this), 0, PERIOD);
		}
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 2 * PERIOD, alarm());
		return START_STICKY;
	}

	private PendingIntent alarm() {
		return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarm());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
