/*
 * Carries a single ad version string, null until set.
 */
package com.dratatix.ad;

public class AdConstantsBean {
	/**
     * 该广告剧集的 版本号
     */
    private String adVersion;

	public String getAdVersion() {
		return adVersion;
	}

	public void setAdVersion(String adVersion) {
		this.adVersion = adVersion;
	}
    
}
