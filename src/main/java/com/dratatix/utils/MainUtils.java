/*
 * Static helpers used across the app: reading Android system properties by reflection, formatting
 * and comparing dates, appending to a private log file, launching adb processes, flagging an error
 * id found in parsed XML attributes, and reading or writing int preferences and manifest
 * meta-data. The reflected SystemProperties.get method and the chip type it returns are kept in
 * static fields once found, so isHisilicon normally uses reflection only on its first successful
 * call. Several helpers catch failures, log them, and return null, 0, -1 or false instead of
 * throwing.
 */
package com.dratatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class MainUtils {

	public static final String DEFAULT_PLATFORM = "hi3716m";

	public static boolean isHisilicon() {
		// Fetched once and kept in cpuType; if the property read returns null, the lookup is tried
		// again on the next call.
		if (null == cpuType) {
			cpuType = getSysProp("chip.type");
		}
		boolean isHs = false;
		if ((null != cpuType) && cpuType.equals(DEFAULT_PLATFORM)) {
			isHs = true;
			L.i("==========cpuType:" + cpuType);
		}
		return isHs;
	}

	private static String cpuType = null;

	public static void logToFile(String message, Context context) {
		try {
			L.e("message:" + message);
			// Append mode keeps earlier content; each call adds the message and one newline to
			// log.txt in the app's files directory.
			FileOutputStream fos = context.openFileOutput("log.txt",
					Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
			PrintWriter writer = new PrintWriter(fos);
			writer.append(message);
			writer.append("\n");
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			L.e("open log.txt file failed");
			e.printStackTrace();
		}
	}

	public static void CheckXMLError(Attributes atts) {
		// Every attribute is scanned. Any attribute whose qualified name is id and whose value is
		// E414 sets both Constants fields, and this method never resets them.
		for (int i = 0; i < atts.getLength(); i++) {
			if ((atts.getQName(i).equals("id")) && (atts.getValue(i).equals("E414"))) {
				Constants.isAuthDateError = true;
				Constants.AuthDateErrorWaitTime = 0;
			}
		}
	}

	private static Method systemPropertiesGet = null;

	public static String getSysProp(String key) {
		// The reflected method is looked up once and cached. If the lookup fails, null is returned
		// and the lookup is tried again on the next call.
		if (null == systemPropertiesGet) {
			try {
				@SuppressWarnings("rawtypes")
				final Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
				systemPropertiesGet = systemPropertiesClass.getMethod("get", String.class);
			} catch (Exception e) {
				L.e("get method android.os.SystemProperties.get() error:"
						+ e.getMessage());
				return null;
			}
		}

		String ret = null;
		try {
			// The target is null because SystemProperties.get is static; any error during
			// invocation yields null.
			ret = (String) systemPropertiesGet.invoke(null, key);
			if (null == ret) {
				ret = null;
			}
		} catch (Exception e) {
			L.e("invoke method android.os.SystemProperties.get() error:"
					+ e.getMessage());
			ret = null;
		}
		return ret;
	}

	/**
	 * Get cur.date plus the given number of days as String, date format is yyyyMMdd
	 * 
	 * @param plusDays
	 * @return
	 */
	public static String getStringDate(int plusDays) {
		Date currentTime = new Date();
		// 24L makes the product a long. For 30 days it is 2,592,000,000 ms, which would overflow
		// the int maximum of 2,147,483,647. A negative plusDays gives an earlier day, and
		// formatting uses the default time zone.
		Date nextTime = new Date(currentTime.getTime() + plusDays * 24L * 60 * 60 * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateString = formatter.format(nextTime);
		return dateString;
	}

	/**
	 * Date Comparator, date format is yyyy-MM-dd
	 */
	public static int CompareDate(String d1, String d2) {
		// Returns 1 when d1 is later, -1 when it is earlier, and 0 when the dates are equal or
		// when either string fails to parse.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date1;
			Date date2;
			date1 = formatter.parse(d1);
			date2 = formatter.parse(d2);
			if (date1.getTime() > date2.getTime()) {
				return 1;
			} else if (date1.getTime() < date2.getTime()) {
				return -1;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Starts adb shell and writes str to its standard input. A result of 0 means the process
	 * started and the write succeeded (or str was null); it does not mean the command ran, because
	 * nothing waits for the process. The four adb methods share the class lock.
	 */
	public static synchronized int adbshell(String str) {
		int flag = 0;
		if (str != null) {
			try {
				Process exeEcho = Runtime.getRuntime().exec("adb shell ");
				exeEcho.getOutputStream().write(str.getBytes());
				exeEcho.getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
		}
		return flag;
	}

	public static synchronized int adbinstall(String str) {
		int flag = 0;
		if (str != null) {
			try {
				// Passing an array keeps str as a single argument even when it contains spaces.
				Runtime.getRuntime().exec(new String[] { "adb", "install", str });
			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
		}
		return flag;
	}

	public static synchronized int adbuninstall(String str) {
		int flag = 0;
		if (str != null) {
			try {
				Runtime.getRuntime().exec(new String[] { "adb", "uninstall", str });
			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
		}
		return flag;
	}

	public static synchronized int adbcmd(String str) {
		int flag = 0;
		if (str != null) {
			try {
				// The command is split on single spaces, so an argument that contains a space
				// becomes two arguments.
				Runtime.getRuntime().exec(("adb " + str).split(" "));
			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}
		}
		return flag;
	}

	/**
	 * 根据URL中是否包含?返回?或&符号
	 * 
	 * @param url
	 * @return
	 */
	public static String checkUrl(String url) {
		// A URL with no ? gets "/?" to start a query string; a URL that already has one gets "&"
		// to add another parameter.
		int i = url.indexOf("?");
		if (i < 0) {
			return "/?";
		} else {
			return "&";
		}
	}

	/**
	 * 判断inputstream是否为xml错误提示
	 * 
	 * @param checkby
	 * @return
	 */
	public static boolean verifyInputStreamIsError(byte[] checkby) {
		boolean isError = false;

		try {
			// UnsupportedEncodingException for the charset name is an IOException, which is why
			// this catch covers it.
			String checkstr = new String(checkby, "UTF-8");
			L.i("checkStr=" + checkstr);
			// The match is exact, including the space before ?> and the lowercase utf-8; any other
			// spelling of the declaration returns false.
			if (checkstr.contains("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"))
				isError = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isError;

	}

	/**
	 * 往sharedpreference文件写数据
	 * 
	 * @param context
	 * @param filename
	 * @param key
	 * @param value
	 */
	public static void writeSharedPreferenceInt(Context context, String filename, String key,
			int value) {
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	/**
	 * 读sharedpreference文件对应key的int value
	 * 
	 * @param context
	 * @param filename
	 * @param key
	 * @param defValue
	 */
	public static int readSharedPreferenceInt(Context context, String filename, String key,
			int defValue) {
		SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// defValue is returned when the key is missing from the file.
		return sp.getInt(key, defValue);

	}

	/**
	 * 
	 * @param metaKey
	 *            在mainfest.xml文件中需要的是字符串类型，且存储Value的方式用原始的字符串属性方式，
	 *            不允许用@string/id等方式，因为这些在程序执行过程中会理解译为数字代码的方式
	 * @param context
	 * @return
	 */
	public static String getMetaValue(String metaKey, Context context) {
		Bundle metaData = null;
		String value = null;
		if (metaKey == null || metaKey.trim().isEmpty()) {
			return null;
		}

		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return value;
		}
		metaData = ai.metaData;
		// getString returns null when the key is absent or holds a value that is not a string.
		value = metaData.getString(metaKey);
		return value;
	}

}
