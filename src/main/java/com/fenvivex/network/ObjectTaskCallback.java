/*
 * Adapts the generic callback to untyped Object results. The two-argument post-result hooks are
 * final and forward to one-argument abstract versions, dropping the data object.
 */
package com.fenvivex.network;

import com.fenvivex.network.result.NetworkResult;

public abstract class ObjectTaskCallback extends
		AbstractTaskCallback<Object> {

	@Override
	public final void onPostResultFromCache(NetworkResult type, Object t) {
		onPostResultFromCache(type);
	}

	@Override
	public final void onPostResultFormServer(NetworkResult result, Object t) {
		onPostResultFormServer(result);
	}

	public abstract void onPostResultFormServer(NetworkResult result);

	public abstract void onPostResultFromCache(NetworkResult type);

}
