/*
 * Decides whether ads are turned off for this build's channel. GetPathData downloads a JSON list
 * of name/access pairs over HTTP with a lazily built shared client and stores it in the static
 * pathItems. isCloseAd then compares the channel string from the application's meta-data against
 * that list. GetPathData must run first; it blocks on the network, so it belongs off the main
 * thread. Until it has run, isCloseAd returns false.
 */
package com.dratatix.path;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPath {

	/**
	 * Null until GetPathData first runs; each call then replaces it with a new list that it fills.
	 */
	private static List<PathItem> pathItems = null;

	// Ads are closed when this app's channel is listed with access "0".
	public static boolean isCloseAd(Context context) {
		try {
			String mname = GetUmengchannel(context);
			// Before any fetch, or when the channel entry is absent, ads stay enabled.
			if (pathItems == null || mname == null) {
				return false;
			}
			for (int i = 0; i < pathItems.size(); i++) {
				// Needs both a name match and access exactly "0"; an entry with the same name but
				// any other access value is skipped and the scan goes on.
				if(pathItems.get(i).name.equals(mname)&&pathItems.get(i).access.equals("0")){
					Log.e("", "SelectPath.isCloseAd=======true");
					return true;
				}
			}
		} catch (Throwable e) {
			// Any failure here, including a NullPointerException raised in GetUmengchannel when
			// the application has no meta-data, ends in the false result below.
			e.printStackTrace();
		}
		Log.e("", "SelectPath.isCloseAd=======false");
		return false;

	}

	private static String GetUmengchannel(Context context) {
		String appName = null;
		try {
			// Only NameNotFoundException is handled here, giving null; a missing meta-data bundle
			// throws a NullPointerException that propagates to the caller.
			appName = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("UMENG_CHANNEL");
			Log.e("", "adPositionId===appName=" + appName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appName;
	}

	public static List<PathItem> GetPathData() {
		try {
			String localUrl_dm="http://service.example/adver_admin/select_path.php";
			String XMlString = getNetInfoGet(localUrl_dm);
			Log.e("", "GetPathData===XMlString="+XMlString);
			// The list is replaced before parsing, so a failed or empty download leaves an empty
			// list rather than the previous one. A parse error midway keeps the items added so
			// far.
			pathItems = new ArrayList<PathItem>();
			if (!TextUtils.isEmpty(XMlString)) {
				// Expects an object whose "data" array holds objects with "name" and "access";
				// optString yields an empty string for a missing key, so an entry without access
				// never matches "0".
				String data = new JSONObject(XMlString).optString("data");
				int len = new JSONArray(data).length();
				for (int i = 0; i < len; i++) {
					PathItem item = new PathItem();
					String dataString = new JSONArray(data).optString(i);
					String name = new JSONObject(dataString)
							.optString("name");
					item.name = name;
					String access = new JSONObject(dataString)
							.optString("access");
					item.access = access;
					pathItems.add(item);
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return pathItems;
	}

	private static String getNetInfoGet(String paramString) {
		String string = getNetworkDataGet(paramString);
		return string;
	}

	/**
	 * Returns the body decoded as UTF-8, or null on a protocol or I/O failure. The status code is
	 * not checked, so an error page body is returned as text too.
	 */
	private static String getNetworkDataGet(String defaultUrl) {
		DefaultHttpClient httpclient = initHttpClient();
		HttpResponse httpResp;
		HttpEntity httpEntity;
		try {
			HttpGet httpRequest = new HttpGet(defaultUrl);
			httpResp = httpclient.execute(httpRequest);
			httpEntity = httpResp.getEntity();
			String str = EntityUtils.toString(httpEntity, "utf-8");
			return str;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared by every request and created on first use by initHttpClient.
	 */
	private static DefaultHttpClient client = null;

	/**
	 * Builds the client once with HTTP/1.1 and UTF-8 charsets. It waits 2000 ms for a pooled
	 * connection, 5000 ms to connect and 30000 ms per socket read. http is registered on port 80
	 * and https on 443, behind a thread-safe connection manager so one instance can serve
	 * concurrent requests.
	 */
	private static DefaultHttpClient initHttpClient() {
		if (client == null) {
			if (client == null) {
				BasicHttpParams localHttpParams = new BasicHttpParams();
				HttpProtocolParams.setHttpElementCharset(localHttpParams,
						"UTF-8");
				HttpProtocolParams.setVersion(localHttpParams,
						HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(localHttpParams,
						"UTF-8");

				HttpProtocolParams.setUseExpectContinue(localHttpParams,
						true);

				HttpProtocolParams
						.setUserAgent(
								localHttpParams,
								"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
				ConnManagerParams.setTimeout(localHttpParams, 2000);
				HttpConnectionParams.setConnectionTimeout(localHttpParams,
						5000);
				HttpConnectionParams.setSoTimeout(localHttpParams, 30000);

				SchemeRegistry localSchemeRegistry = new SchemeRegistry();
				localSchemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				localSchemeRegistry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
				ClientConnectionManager connManager = new ThreadSafeClientConnManager(
						localHttpParams, localSchemeRegistry);

				client = new DefaultHttpClient(connManager, localHttpParams);
			}
		}
		return client;
	}
}
