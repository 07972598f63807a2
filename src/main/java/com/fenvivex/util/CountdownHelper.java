/*
 * Runs a countdown on a background AsyncTask that ticks once per second and reports to a listener
 * on the UI thread. The listener gets onPreCountDown first, then the seconds left, then
 * onCountdownFinish. The task is registered with WeakRegistry against the activity with a
 * TaskCanceller, which cancels the task when that registration is released.
 */
package com.fenvivex.util;

import android.os.AsyncTask;

import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.BaseActivity;

public class CountdownHelper {
	public static void startCountdown(BaseActivity activity, int countdown,
			CountdownListener listener) {
		CountdownTask task = new CountdownTask(countdown, listener);
		WeakRegistry.register(activity, task, new TaskCanceller());
		// Off the serial executor: its minute of sleeps would hold up every other AsyncTask (image picking, video merging).
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public interface CountdownListener {
		void onPreCountDown();

		void onCountdownProgress(int secondsLeft);

		void onCountdownFinish();
	}

	static class CountdownTask extends AsyncTask<Object, Integer, Object> {

		private int seconds;
		private CountdownListener listener;

		@Override
		protected void onProgressUpdate(Integer... values) {
			this.notifyCountdownProgress(values);
		}

		CountdownTask(int seconds, CountdownListener listener) {
			this.seconds = seconds;
			this.listener = listener;
		}

		@Override
		protected Object doInBackground(Object... params) {
			for (int i = 0; i < seconds; ++i) {
				try {
					// Cancellation is only checked once per second, before each publish, so a
					// cancel takes effect after at most one sleep.
					if (this.isCancelled()) {
						return null;
					}
					// Publishes seconds down to 1: a count of 3 gives 3, 2, 1. A count of 0
					// publishes nothing and finishes at once.
					this.publishProgress(seconds - i);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only logged. The loop goes on to the next second.
					Logger.printStackTrace(e);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			listener.onPreCountDown();
		}

		/**
		 * AsyncTask skips this method once the task is cancelled, so a cancelled countdown never
		 * reports finish.
		 */
		@Override
		protected void onPostExecute(Object result) {
			listener.onCountdownFinish();
		}

		protected void notifyCountdownProgress(Integer... values) {
			listener.onCountdownProgress(values[0]);
		}

	}
}
