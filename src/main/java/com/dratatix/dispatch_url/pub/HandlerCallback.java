/*
 * Every method does nothing by default. Because handleMessage returns false, a Handler still runs
 * its own handleMessage for each message.
 */
package com.dratatix.dispatch_url.pub;

import android.os.Handler;
import android.os.Message;

import com.dratatix.dispatch_url.DataInfo;

import java.util.Map;

/**
 * Callback of a dispatch request; subclasses override the hooks they need.
 */
public class HandlerCallback implements Handler.Callback {

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void onGetDataFailed(String message) {
	}

	public void onGetDataSuccess(Map<Integer, DataInfo> messageMap) {
	}
}
