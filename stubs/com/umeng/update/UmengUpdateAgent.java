/*
 * Stand-in for the update service (not the SDK): update() always answers "no update" (status 1)
 * to the listener, which hands on to the app's own upgrade check. It contacts no server.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/** 没有更新 */
	public static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	/**
	 * Ignored here, while the SDK applies it to later update checks.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	/** Never reached: the stand-in offers no update. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
