/*
 * Passes WeakRegistry release notices on to TaskExecutor: when an owner is released, every task
 * submitted with that owner as tag is cancelled.
 */
package com.fenvivex.task;

import com.fenvivex.WeakRegistry;

/**
 * owner被释放时的回调：取消该owner名下的所有任务
 */
class ReleaseCallback implements WeakRegistry.ReleaseCallback<WeakRegistry.Owner> {
	final TaskExecutor executor;
	
	ReleaseCallback(TaskExecutor executor){
		this.executor = executor;
	}
	
	@Override
	public void releaseMethod(WeakRegistry.Owner owner, Object payload) {
		executor.cancelByTag(owner);
	};
}
