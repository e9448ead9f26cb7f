/*
 * Static helpers for the rest of the app: reading and writing Android system properties through
 * reflection, and date and time strings in fixed English-locale patterns. It also covers lenient
 * string-to-number and boolean parsing with fallback values, XML serialization and copying, and
 * CRC-32 and MD5 hex digests. File helpers save streams and delete files under the app's data
 * directory, and another helper runs external commands. The get helper reads
 * "system.platform.code" for the platform checks; getPlatformCode and isHi3716mV300 each cache
 * their own answer in a static field and return it on later calls. Every field and method is
 * static, so no instance state exists.
 */
package com.dratatix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Tools {
	public static final int E = 10002;

	public static final int W = 10001;

	public static final int I = 10000;
	
	/**
	 * Values returned by getPlatformCode, where 0 means no known prefix matched.
	 */
	public static final int PLATFORM_HI3716M_V300 = 1;
	
	public static final int PLATFORM_A10S = 2;
	
	public static final int PLATFORM_RK3028A = 3;

	/**
	 * 补充设置系统property属性函数
	 */
	private static Method systemProperties_get = null;  
	/**
	 * Both Method handles are looked up on first use and then reused. Null means not yet resolved,
	 * or the last lookup failed.
	 */
	private static Method systemProperties_set = null;  
	/**
	 * Calls android.os.SystemProperties.set through reflection. Returns 0 on success and -1 if the
	 * method cannot be found or the call throws. A failed lookup leaves the cache null, so the
	 * next call tries again.
	 */
	public static final int set(String key, String value) {  

		int ret = -1;  
		if (systemProperties_set == null) {  
			try {  
				Class<?> c = Class.forName("android.os.SystemProperties");  
				systemProperties_set = c.getMethod("set", String.class, String.class);  
			} catch (Exception e) {  
				L.e("get method android.os.SystemProperties.set() error:" + e);  
				return -1;
			}  
		}
		if (systemProperties_set != null) {  
			try {  
				L.e("systemProperties_set = " + systemProperties_set);  
				systemProperties_set.invoke(null, key, value );  
			} catch (Exception e) {  
				L.e("invoke method android.os.SystemProperties.set() error:" + e);  
				return ret;
			}  
		}
		return 0;  
	}

	/**
	 * Takes the same reflective route as set, for SystemProperties.get(String). Returns the value,
	 * or null when the method cannot be resolved or the invocation throws, and logs the error.
	 */
	public static final String get(String key) {  

		String ret = null;         
		if (systemProperties_get == null) {  
			try {  
				Class<?> c = Class.forName("android.os.SystemProperties");  
				systemProperties_get = c.getMethod("get", String.class);  
			} catch (Exception e) {  
				L.e("get method android.os.SystemProperties.get() error:" + e);  
				return null;
			}  
		}
		try {  
			ret = (String) systemProperties_get.invoke( null, key);  
			if (ret == null) {  
				ret = null;  
			}  
		} catch (Exception e) {  
			L.e("invoke method android.os.SystemProperties.get() error:" + e);  
		}  
		return ret;  
	}

	/**
	 * Formats epoch milliseconds with the English weekday abbreviation in parentheses. hh is the
	 * 12-hour clock and the pattern has no AM/PM marker, so 01 can mean either 1 AM or 1 PM.
	 */
	public static String getWeekTimeByLong(long time) {

		Date date = new Date(time);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd(E) hh:mm:ss",Locale.ENGLISH);

		String timeString = df.format(date);

		return timeString;

	}

	/**
	 * Parses a yyyy-MM-dd string and reformats it with the English weekday abbreviation in
	 * parentheses. On a parse failure the stack trace is printed and an empty string is returned.
	 */
	public static String getWeekTimeByString(String time) {

		String returnString="";
		
		SimpleDateFormat src = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

		SimpleDateFormat dst = new SimpleDateFormat("yyyy-MM-dd(E)",Locale.ENGLISH);

		try {
			
			Date date= src.parse(time);
			
			String timeString= dst.format(date);
			
			returnString=timeString;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnString;

	}

	/**
	 * Returns the seconds left until the next midnight in the default time zone, read from the
	 * 24-hour HH:mm:ss clock. For 22:30:15, (24 - 22) * 60 - 30 gives 90 minutes, then 90 * 60 -
	 * 15 gives 5385 seconds. At exactly 00:00:00 the result is 86400.
	 */
	public static int getIntFromNowToTomorrow() {

		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);

		String timeString = df.format(new Date());

		String timeStrings[] = timeString.split(":");

		int hour, minute, second,time;
		
		hour = Integer.parseInt(timeStrings[0]);
		
		minute = Integer.parseInt(timeStrings[1]);
		
		second = Integer.parseInt(timeStrings[2]);
		
		time = (24-hour)*60-minute;
		
		time=(time)*60-second;
		
		return time;

	}

	public static String getCurWeekTime() {

		Date date = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd(E)",Locale.ENGLISH);

		String timeString = df.format(date);

		return timeString;

	}

	/**
	 * Unlike getWeekTimeByLong, HH here is the 24-hour clock and no weekday is printed.
	 */
	public static String getTimeByLong(long time) {

		Date date = new Date(time);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

		String timeString = df.format(date);

		return timeString;
	}

	public static String getCurTime() {

		Date date = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

		String timeString = df.format(date);

		return timeString;
	}

	/**
	 * True only for a path that exists and has a positive length, so an existing zero-byte file
	 * counts as absent.
	 */
	public static boolean isExist(String filename) {
		
		File file = new File(filename);
		
		if (file.exists() && file.length() > 0)
			
			return true;
		
		else {

			return false;
			
		}
		
	}

	/**
	 * False for null, empty or whitespace-only input.
	 */
	public static boolean strValid(String str) {
		
		if (str == null || str.trim().isEmpty() || str.equals(""))
			
			return false;
		
		return true;
		
	}

	/**
	 * returns 0 for null, defaultValue if the value is not a number.
	 **/
	public static int toInt(String value, int defaultValue) {
		int returnValue = 0;

		if (value == null)
			returnValue = 0;
		else {
			// Integer.valueOf neither trims nor accepts decimals, so " 7" or "7.5" yields
			// defaultValue, while "-7" parses to -7.
			try {
				returnValue = Integer.valueOf(value);
			} catch (Exception e) {
				returnValue = defaultValue;
			}
		}

		return returnValue;
	}

	/**
	 * Uses -1 as the fallback, but null still gives 0, so -1 covers both a parse failure and a
	 * literal "-1".
	 */
	public static int toInt(String value) {
		int returnValue = -1;

		if (value == null)
			returnValue = 0;
		else {
			try {
				returnValue = Integer.valueOf(value);
			} catch (Exception e) {
				returnValue = -1;
			}
		}

		return returnValue;
	}

	public static boolean toBoolean(String value) {
		return toBoolean(value, false);
	}

	/**
	 * defaultValue applies only to null. Any non-null text other than "true" in any case or "1"
	 * returns false, such as "yes" or "TRUE " with a trailing space.
	 */
	public static boolean toBoolean(String value, boolean defaultValue) {
		boolean returnValue = defaultValue;

		if (value != null) {
			returnValue = (value.equalsIgnoreCase("true") || value
					.equalsIgnoreCase("1"));
		}

		return returnValue;
	}

	public static double toDouble(String value) {
		double returnValue = 0;

		if (value == null)
			returnValue = 0;
		else {
			// Double.valueOf ignores surrounding whitespace, so " 2.5 " gives 2.5. Null or
			// rejected text gives 0.
			try {
				returnValue = Double.valueOf(value);
			} catch (Exception e) {
				returnValue = 0;
			}
		}

		return returnValue;
	}

	public static long toLong(String value) {
		long returnValue = 0;

		if (value == null)
			returnValue = 0;
		else {
			// Gives 0 for null or unparsable text. A decimal such as "3.0", or a value beyond the
			// long range, also gives 0.
			try {
				returnValue = Long.valueOf(value);
			} catch (Exception e) {
				returnValue = 0;
			}
		}

		return returnValue;
	}

	public static String getNowStringDate() {

		Date date = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);

		String timeString = df.format(date);

		return timeString;
	}

	public static Date getCurDate() {

		return new Date(System.currentTimeMillis());

	}
	
	/**
	 * Same test as strValid: non-null and not blank after trimming.
	 */
	public static boolean checkSCode(String s){
		if(s != null && !s.trim().equals("")){
			return true;
		}
		return false;
	}

	/**
	 * Serializes the root element to an indented string that declares GBK encoding, then strips
	 * every tab, newline and carriage return so the result is one line; the indentation spaces
	 * stay between tags. Null input gives null. If the transform throws, whatever was written so
	 * far is returned, possibly an empty string.
	 */
	public static String XMLtoStr(Document doc) {

		String result = null; 

		if (doc != null) {

			StringWriter strWtr = new StringWriter();

			StreamResult strResult = new StreamResult(strWtr);

			TransformerFactory tfac = TransformerFactory.newInstance();

			try {

				Transformer t = tfac.newTransformer();

				t.setOutputProperty(OutputKeys.ENCODING, "GBK");

				t.setOutputProperty(OutputKeys.INDENT, "yes");

				t.setOutputProperty(OutputKeys.METHOD, "xml");

				t.setOutputProperty(
						"{http://xml.apache.org/xslt}indent-amount", "4");// 缩进4个字符

				t.transform(new DOMSource(doc.getDocumentElement()), strResult);

			} catch (Exception e) {

				e.printStackTrace();

			}

			result = strResult.getWriter().toString()
					.replaceAll("[\\t\\n\\r]", "");

		}

		return result;

	}

	/**
	 * Copies the whole document by running an identity Transformer from a DOMSource into an empty
	 * DOMResult, which builds a new Document. Returns null when the transformer cannot be created
	 * or the transform fails.
	 */
	public static Document copyDocument(Document document) {
		TransformerFactory tfactory = TransformerFactory.newInstance();

		DOMResult result = new DOMResult();

		try {

			Transformer tx = tfactory.newTransformer();
			DOMSource source = new DOMSource(document);
			tx.transform(source, result);
			return (Document) result.getNode();
		} catch (TransformerConfigurationException e) {

			e.printStackTrace();
		} catch (TransformerException e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns the CRC-32 as lowercase hex without leading zeros, so the string is 1 to 8
	 * characters long. A zero-length array gives "0".
	 */
	public static String getCRC32(byte[] data) {
		if (data == null)
			return null;

		CRC32 crc32 = new CRC32();
		crc32.reset();
		crc32.update(data);
		String str = Long.toHexString(crc32.getValue());

		return str;
	}

	@SuppressLint({ "WorldReadableFiles" })
	public static boolean saveInputStreamToFile(InputStream is, String fileName, Context context) {
		boolean ret = false;

		BufferedInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new BufferedInputStream(is);
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			int c;
			byte buffer[] = new byte[2048];
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			out.flush();
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return ret;
	}

	public static boolean isArrayContains(int[] intArray, int value) {

		// False for a null or empty array; otherwise a linear scan for an equal element.
		if (intArray == null || intArray.length <= 0) {
			return false;
		}

		for (int i : intArray) {
			if (i == value) {
				return true;
			}
		}

		return false;
	}
    // cached result: 1 = no platform code, 2 = hi3716m, 3 = other platform
    private static int isGetPlatformCode = -1;
    
	/**
	 * After the first call, the cached code answers directly: 2 returns true, and 1 or 3 return
	 * false. The first call stores 1 before reading the property, so a null property is not
	 * queried again. The hi3716m prefix is matched case-insensitively, so HI3716MV300 gives true.
	 */
	public static final boolean isHi3716mV300() {
		if (isGetPlatformCode > 0) {
			if (isGetPlatformCode == 2)
				return true;
			else
				return false;
		}

		String platformCode = get("system.platform.code");

		isGetPlatformCode = 1;

		if (platformCode == null) {
			L.d("=====isHi3716mV300 false 11!");
			return false;
		}

		if (platformCode.toLowerCase(Locale.ENGLISH).startsWith("hi3716m")) {
			L.d("=====isHi3716mV300 true!");

			isGetPlatformCode = 2;

			return true;
		} else {
			L.d("=====isHi3716mV300 false ,platformCode:" + platformCode);

			isGetPlatformCode = 3;

			return false;
		}
	}

	/**
	 * False for a null or empty array, or a null or blank search string. Otherwise it looks for an
	 * exact, case-sensitive match against each element.
	 */
	public static boolean isStringArrayContains(String[] strArray, String str) {

		if (strArray == null || strArray.length <= 0 || str == null
				|| str.trim().isEmpty()) {
			return false;
		}

		for (String s : strArray) {
			if (s.equals(str)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Parses base-16 text, so "1A" gives 26 and "ff" gives 255. Null, or text with a non-hex
	 * character such as "0x1A", returns defaIntValue.
	 */
	public static final int hexStr2Int(String hexStr, int defaIntValue) {
		int tmp = defaIntValue;

		try {
			if (hexStr != null)
				tmp = Integer.parseInt(hexStr, 16);
		} catch (Exception e) {
		}

		return tmp;
	}

	/**
	 * Cache for getPlatformCode: -1 until the first call, then one of the PLATFORM_ values, or 0
	 * when no prefix matched.
	 */
	private static int platformCode = -1;
	
	public static final int getPlatformCode() {
		if (platformCode >= 0) {
			return platformCode;
		}

		// Setting 0 before the lookup marks the cache as filled, so an empty or unknown code is
		// not read again.
		platformCode = 0;

		String platformCodeStr = Tools.get("system.platform.code");
		if (platformCodeStr != null && !"".equals(platformCodeStr)) {

			L.w("=====platformCodeStr:" + platformCodeStr);

			// Prefixes are compared in lower case, so RK3028A and rk3028a both map to
			// PLATFORM_RK3028A.
			if (platformCodeStr.toLowerCase(Locale.ENGLISH)
					.startsWith("hi3716m")) {
				platformCode = Tools.PLATFORM_HI3716M_V300;
			} else if (platformCodeStr.toLowerCase(Locale.ENGLISH).startsWith(
					"a10s")) {
				platformCode = Tools.PLATFORM_A10S;
			}else if (platformCodeStr.toLowerCase(Locale.ENGLISH).startsWith(
					"rk3028a")) {
				platformCode = Tools.PLATFORM_RK3028A;
			}
		}

		return platformCode;
	}
	
	public static final boolean isA10s() {
		return getPlatformCode() == Tools.PLATFORM_A10S;
	}
	
	public static final boolean isRK3028A() {
		return getPlatformCode() == Tools.PLATFORM_RK3028A;
	}

	public static final void sendMail(String filePath) {
	}
	
	/**
	 * requestWindowFeature must be called before the activity sets its content view, because
	 * Android rejects the request afterwards.
	 */
	public static void setFullScreen(Activity mActivity)
	{	
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams. FLAG_FULLSCREEN,
				WindowManager.LayoutParams. FLAG_FULLSCREEN);
		mActivity.requestWindowFeature(Window. FEATURE_NO_TITLE);
	}

	public static void removePackageFiles(Context context) {
		// The parent of getFilesDir is the app's data directory, and deletion starts there.
		String bootPath = context.getFilesDir().getParent();
		L.e("start:remove dir " + bootPath);
		Tools.removeDir(new File(bootPath));
	}

	/**
	 * Recursively deletes files but leaves every directory itself in place. It skips any entry
	 * named lib, in any letter case and at any depth, together with everything inside it. Null or
	 * missing input only logs a warning.
	 */
	private static void removeDir(File file) {
		if (file == null) {
			L.w("not has file ");
			return;
		}
		if (!file.exists()) {
			L.w("file " + file.getAbsolutePath() + " is not exists");
			return;
		}
		for (File f : file.listFiles()) {
			if (f == null)
				continue;
			
			if (f.getName().equalsIgnoreCase("lib")) {
				continue;
			}

			if (f.isDirectory()) {
				L.d("remove dir " + f.getAbsolutePath());
				removeDir(f);
			} else {
				boolean isSuccess = removeFile(f);
				L.d("remove file " + f.getAbsolutePath()	+ (isSuccess ? "success" : "faild"));
			}
		}
	}
	
	public static boolean removeFile(String filePath) {
		return removeFile(new File(filePath));
	}
	
	/**
	 * False for null or a missing file; otherwise returns the result of File.delete, which also
	 * fails for a non-empty directory.
	 */
	public static boolean removeFile(File file) {
		if(file == null || !file.exists())
			return false;
		return file.delete();
	}
	
	/**
	 * 执行命令
	 * 
	 * @param cmdStr cmd命令
	 * @return 返回执行结果
	 */
	public static boolean doCmd(String cmdStr) {
		int status = -1;
		try {
			Process p = Runtime.getRuntime().exec(cmdStr);
			status = p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (status == 0) {
			L.w("do cmd success,cmd:" + cmdStr);
			return true;
		} else {
			L.e("do cmd failed,cmd:" + cmdStr);
			return false;
		}
	}
	/**
	 * 获取文件的MD5码
	 * 
	 * @param f
	 * @return
	 * @throws IOException
	 */
	public static String getFileMD5(File f) throws IOException {
		// Streams the file through a DigestInputStream in 256 KiB reads, so the digest is updated
		// as bytes pass; the empty loop body just drains the file until read returns -1. Returns
		// 32 lowercase hex characters, or null if MD5 is unavailable. A missing file or a read
		// error propagates as an IOException.
		String result = null;
		MessageDigest messageDigest;
		DigestInputStream digestInputStream = null;
		FileInputStream fileInputStream = null;
		final int bufferSize = 256 * 1024;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			fileInputStream = new FileInputStream(f);
			digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
			byte[] buffer = new byte[bufferSize];
			while (digestInputStream.read(buffer) > 0);
			byte[] resultByteArray = digestInputStream.getMessageDigest().digest();
			result = byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
			result = null;
		} finally {

			try {
				digestInputStream.close();
			} catch (Exception e) {
			}
			try {
				fileInputStream.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	

	/**
	 * 把二进制转化为小写的十六进制字符
	 * 
	 * @param bytes
	 * @return
	 */
	public static String byteArrayToHex(byte[] bytes) {
		String strHex = "";
		final int length = bytes.length;

		for (int i = 0; i < length; i++) {
			// Masking with 0xFF makes negative bytes print as two digits, so -1 gives ff rather
			// than ffffffff. Single-digit results are padded, so 10 gives 0a. An empty array gives
			// an empty string.
			String stmp = Integer.toHexString(bytes[i] & 0xFF);
			if (stmp.length() == 1) {
				strHex = strHex + "0" + stmp;
			} else {
				strHex = strHex + stmp;
			}
			if (i < (length - 1)) {
				strHex = "" + strHex;
			}
		}
		return strHex;
	}
	
	/**
	 * 添加新任何到列表<br>
	 * 若有重复的项，被覆盖<br>
	 * @param list
	 * @param appendItemList 可添加多个<br>
	 * @return int 添加的项数
	 */
	public static <T> int addToList(List<T> list, T... appendItemList) {
		// Each item already present by equals is replaced at its current index, which keeps the
		// list order; only new items are appended and counted. For list [a, b] and items (b, c), b
		// is replaced at index 1, c is appended, and 1 is returned. A value repeated among the
		// items is counted once.
		int newAddCount = 0;
		if (list != null && appendItemList != null) {
			for (T appendItem : appendItemList) {
				int idx = list.indexOf(appendItem);
				if (idx > -1) {
					list.remove(idx);
					list.add(idx, appendItem);
				} else {
					list.add(appendItem);
					newAddCount++;
				}
			}
		}
		return newAddCount;
	}
}
