/*
 * Holds one data address as a string, read with getDataUrl.
 */
package com.dratatix.dispatch_url;

/**
 * The address that a dispatch answer gives for one kind of data.
 */
public class DataInfo {
	private String dataUrl;

	public String getDataUrl() {
		return dataUrl;
	}
}
