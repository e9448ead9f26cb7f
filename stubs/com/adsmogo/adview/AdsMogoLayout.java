/*
 * Stand-in for the banner ad SDK's layout (not the SDK): a plain, empty view that shows no ad and
 * requests none. It keeps the listener it is given.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {
	private final String mogoId;
	private AdsMogoListener listener;

	public AdsMogoLayout(Activity activity, String mogoId) {
		super(activity);
		this.mogoId = mogoId;
	}

	public String getMogoId() {
		return mogoId;
	}

	/**
	 * Stored but never called here, unlike the SDK, which reports ad events.
	 */
	public void setAdsMogoListener(AdsMogoListener listener) {
		this.listener = listener;
	}
}
