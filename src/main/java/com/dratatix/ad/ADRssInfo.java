/*
 * Holds an ad feed's version string and its list of ADInfo channels; the list stays null until
 * set.
 */
package com.dratatix.ad;

import java.util.ArrayList;

public class ADRssInfo {
	private String adver;
	public String getAdver() {
		return adver;
	}
	public void setAdver(String adver) {
		this.adver = adver;
	}
	public ArrayList<ADInfo> getAdInfos() {
		return adInfos;
	}
	public void setAdInfos(ArrayList<ADInfo> adInfos) {
		this.adInfos = adInfos;
	}
	private ArrayList<ADInfo> adInfos;
    
    
}
