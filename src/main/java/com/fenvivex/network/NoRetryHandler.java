/*
 * Retry handler installed on the shared HTTP client. It rejects null arguments and otherwise never
 * retries, so any I/O failure reaches the caller at once.
 */
package com.fenvivex.network;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpMethod;

class NoRetryHandler extends DefaultHttpMethodRetryHandler {

	@Override
	public boolean retryMethod(HttpMethod method, IOException exception,
			int executionCount) {
		if (method == null) {
			throw new IllegalArgumentException("HTTP method may not be null");
		}
		if (exception == null) {
			throw new IllegalArgumentException(
					"Exception parameter may not be null");
		}
		return false;
	}
}
