/*
 * Holds one upgrade entry and exposes it through getters only. Callers must split the list fields
 * on the separators given in the class comment.
 */
package com.dratatix.upgrade;

/**
 * One entry of the upgrade JSON. Lists in platformInfo, systemVersion and apkVersion are
 * separated by '|'; updateInfo by ';'.
 */
public class UpgradeJsonObj {
	private String packageName;
	private String platformInfo;
	private String systemVersion;
	private String apkVersion;
	/**
	 * The only numeric value, and it stays 0 unless the entry sets it.
	 */
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	/** empty when the entry gives no MD5 */
	private String md5Value = "";
	private String updateInfo;

	public String getPackageName() {
		return packageName;
	}
	public String getPlatformInfo() {
		return platformInfo;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public String getApkVersion() {
		return apkVersion;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getMd5Value() {
		return md5Value;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
}
