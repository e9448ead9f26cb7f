/*
 * Stand-in for the analytics SDK (not the SDK): it records and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
