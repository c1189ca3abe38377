// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** doInBackground runs on an executor; progress and results are delivered on the main Looper. */
public abstract class AsyncTask<Params, Progress, Result> {
	public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "afinal-task");
		t.setDaemon(true);
		return t;
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
	}

	protected final void publishProgress(Progress... values) {
		handler.post(() -> onProgressUpdate(values));
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		exec.execute(() -> {
			try {
				Result r = doInBackground(params);
				handler.post(() -> onPostExecute(r));
			} catch (RuntimeException | Error e) {
				// like a crash of Android's AsyncTask: surfaces on the main thread
				handler.post(() -> {
					throw e;
				});
			}
		});
		return this;
	}
}
