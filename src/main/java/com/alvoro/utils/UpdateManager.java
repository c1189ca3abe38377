/*
 * Shows a progress dialog that cannot be dismissed by back or outside taps, downloads the APK on a
 * background thread, then posts to a main-thread handler that closes the dialog and either
 * launches the package installer or shows a failure toast. The volatile cancelled flag is the only
 * state the two threads share. The dialog's cancel button sets it on the main thread, and the
 * download loop checks it before each read. The posted result also reads it, so a cancelled
 * download shows no toast.
 */
package com.alvoro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvoro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app with a progress dialog, then hands it to the package
 * installer.
 */
public class UpdateManager {
	private final Context mContext;
	/**
	 * Bound to the main looper so the posted result touches the dialog, the toast and
	 * startActivity on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showDownloadDialog(final String apkUrl) {
		View v = View.inflate(mContext, R.layout.softupdate_progress, null);
		final ProgressBar progress = (ProgressBar) v.findViewById(R.id.update_progress);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setCancelable(false).setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						cancelled = true;
					}
				}).create();
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				final File file = download(apkUrl, progress);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (file != null) {
							install(file);
						} else if (!cancelled) {
							// download returns null both on an error and on a cancel; the
							// cancelled check keeps this toast to real failures.
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private File download(String apkUrl, ProgressBar progress) {
		File dir = mContext.getExternalFilesDir(null);
		// When external storage is unavailable the internal cache is used instead; the fixed name
		// means each download overwrites the previous one.
		File file = new File(dir != null ? dir : mContext.getCacheDir(), "update.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// This is -1 when the server sends no length; the bar then stays where it is while
				// the file still downloads.
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// done is a long, so done * 100 cannot overflow on large files; for
							// example 1,048,576 of 4,194,304 bytes gives 25.
							progress.setProgress((int) (done * 100 / length));
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			// A cancel that stops the loop early leaves a partial file behind and reports null.
			return cancelled ? null : file;
		} catch (Exception e) {
			return null;
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because mContext may be a plain Context rather than an Activity, and starting an
		// activity from outside a task requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
