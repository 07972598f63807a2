/*
 * Wraps android.util.Log behind the constant DEBUG, which is false. So the level methods log
 * nothing and return -1, and the printStackTrace methods do nothing. The long-named methods only
 * delegate to the single-letter ones.
 */
package com.fenvivex.util;

import android.util.Log;

public class Logger extends Exception {
	/**
	 * Changing this one constant turns output on or off for every method.
	 */
	public static final boolean DEBUG = false;

	public static final String DEFAULT_TAG = "FenviVex";

	public static int v(String tag, String msg) {
		// -1 tells callers nothing was written; when enabled, Log's own return value is passed
		// through.
		return DEBUG ? Log.v(tag, msg) : -1;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return DEBUG ? Log.v(tag, msg, tr) : -1;
	}

	public static int d(String tag, String msg) {
		return DEBUG ? Log.d(tag, msg) : -1;
	}

	public static int d(String tag, String msg, Throwable tr) {
		return DEBUG ? Log.d(tag, msg, tr) : -1;
	}

	public static int i(String tag, String msg) {
		return DEBUG ? Log.i(tag, msg) : -1;
	}

	public static int i(String tag, String msg, Throwable tr) {
		return DEBUG ? Log.i(tag, msg, tr) : -1;
	}

	public static int w(String tag, String msg) {
		return DEBUG ? Log.w(tag, msg) : -1;
	}

	public static int w(String tag, Throwable tr) {
		return DEBUG ? Log.w(tag, tr) : -1;
	}

	public static int w(String tag, String msg, Throwable tr) {
		return DEBUG ? Log.w(tag, msg, tr) : -1;
	}

	public static int e(String tag, String msg) {
		return DEBUG ? Log.e(tag, msg) : -1;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return DEBUG ? Log.e(tag, msg, tr) : -1;
	}

	public static int info(String tag, String msg) {
		return i(tag, msg);
	}

	public static int debug(String tag, String msg) {
		return d(tag, msg);
	}

	public static int debug(String tag, String msg, Throwable tr) {
		return d(tag, msg, tr);
	}

	public static int error(String tag, String msg) {
		return e(tag, msg);
	}

	public static int warn(String tag, String msg) {
		return w(tag, msg);
	}

	/**
	 * Behaves the same as the Throwable overload.
	 */
	public static void printStackTrace(Exception ex) {
		if (DEBUG)
			ex.printStackTrace();
	}

	public static void printStackTrace(Throwable ex) {
		if (DEBUG)
			ex.printStackTrace();
	}

	public static int print(Object obj) {
		// Needs a non-null obj when DEBUG is on, because toString is called on it.
		return DEBUG ? Log.d(DEFAULT_TAG, obj.toString()) : -1;
	}

}
