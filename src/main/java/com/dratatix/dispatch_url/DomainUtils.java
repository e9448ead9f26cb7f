/*
 * serverType is static and shared by every caller, so setServerType changes the address that all
 * later getRequestUrl calls build.
 */
package com.dratatix.dispatch_url;

import android.content.Context;

import com.dratatix.utils.MainUtils;

/**
 * Base addresses of the app's servers by server type (8: radio data and ads, 5: upgrade). Each is
 * the manifest meta-data SERVER_URL_<type>, or DEFAULT_URL when the manifest has none.
 */
public class DomainUtils {
	public static final String DEFAULT_URL = "http://service.example/";
	/**
	 * Stays 8 until setServerType is called.
	 */
	private static int serverType = 8;

	public static void setServerType(int type) {
		serverType = type;
	}

	/**
	 * The base address of the current server type, ending in '/'.
	 */
	public static String getRequestUrl(Context context) {
		String url = MainUtils.getMetaValue("SERVER_URL_" + serverType, context);
		if (url == null || url.isEmpty()) {
			url = DEFAULT_URL;
		}
		// Appends '/' only when it is missing; a value that already ends in '/' is returned
		// unchanged.
		return url.endsWith("/") ? url : url + "/";
	}
}
