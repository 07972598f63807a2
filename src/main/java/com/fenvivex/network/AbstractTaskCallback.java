/*
 * Gives TaskCallback no-op defaults for the pre-execute, progress and cancel hooks, plus a cache
 * hook that asks to keep fetching. Subclasses supply the post-result methods.
 */
package com.fenvivex.network;

import com.fenvivex.network.result.NetworkResult;

public abstract class AbstractTaskCallback<T> implements TaskCallback<T> {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onProgressUpdate(ProgressStep progress) {
	}

	/**
	 * 默认继续从网络获取数据
	 * 
	 * @return 还会继续从网络获取数据
	 */
	@Override
	public boolean onGetResultFromCacheOnAsynchronousThread(long curSize,
			long totalSize, NetworkResult result, T t) {
		return true;
	}

	/**
	 * called when task is canceled
	 */
	@Override
	public void onCancelTask() {
	}

}
