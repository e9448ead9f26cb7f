/*
 * On any broadcast it receives, starts the background ad data initialization with
 * AdManager.AD_INIT_TYPE.
 */
package com.dratatix.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratatix.YuHeRadio.play.AdManager;
import com.dratatix.utils.L;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.e("BootReceiver onReceive");
        CommonUtils.startDownloadAd(context,AdManager.AD_INIT_TYPE);
	}

}
