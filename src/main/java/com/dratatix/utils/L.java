/*
 * Wraps android.util.Log so that all of the app's messages share one fixed tag; each method logs
 * at the Log level named by the same letter.
 */
package com.dratatix.utils;

import android.util.Log;

public class L {
	private final static String TAG = "yuheradio";

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
