/*
 * Lets ObjectTaskCallback subclasses ignore cache results and implement only the server-result
 * method.
 */
package com.fenvivex.network;

import com.fenvivex.network.result.NetworkResult;

public abstract class DefaultObjectTaskCallback extends
		ObjectTaskCallback {

	@Override
	public void onPostResultFromCache(NetworkResult type) {
	}

}
