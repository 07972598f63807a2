/*
 * Handles a countdown's WeakRegistry release by calling cancel(false) on its task, without
 * interrupting the thread, so the countdown stops at its next per-second check.
 */
package com.fenvivex.util;

import com.fenvivex.WeakRegistry;
import com.fenvivex.activity.base.BaseActivity;

class TaskCanceller implements WeakRegistry.ReleaseCallback {

	@Override
	public void releaseMethod(WeakRegistry.Owner activity, Object task) {
		cancelTask((BaseActivity) activity, task);
	}

	public void cancelTask(BaseActivity activity, Object task) {
		// The registered object must be a CountdownTask, or this cast throws.
		CountdownHelper.CountdownTask countdownTask = (CountdownHelper.CountdownTask) task;
		countdownTask.cancel(false);
	}

}
