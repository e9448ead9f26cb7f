/*
 * Stand-in for the banner ad SDK's listener (not the SDK): the callbacks the app implements.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

public interface AdsMogoListener {
	Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum customAdPlatform);

	boolean onCloseAd();

	void onClickAd(String data);

	void onFailedReceiveAd();

	void onRealClickAd();

	void onReceiveAd(ViewGroup adContainer, String data);

	void onRequestAd(String data);

	void onCloseMogoDialog();

	void onInitFinish();
}
