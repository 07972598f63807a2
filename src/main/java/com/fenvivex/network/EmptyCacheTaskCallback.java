/*
 * Generic base whose cache-result hook does nothing, so subclasses handle only server results.
 */
package com.fenvivex.network;

import com.fenvivex.network.result.NetworkResult;

public abstract class EmptyCacheTaskCallback<T> extends
		AbstractTaskCallback<T> {

	@Override
	public void onPostResultFromCache(NetworkResult type, T t) {
		// do nothing
	}
}
