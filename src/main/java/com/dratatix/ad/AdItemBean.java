/*
 * Extends AdItemUiInterface with a link, a saved file path and a download-finish value.
 * XmlUtils.parseAdInfo fills it from an ADItem and sets downloadFinish to 0 for every new item.
 */
package com.dratatix.ad;

/**
 * One row of the ad item table: the ad's values, its link, where its file was saved and whether
 * the download finished.
 */
public class AdItemBean extends AdItemUiInterface {
	private String adLink;
	private String adFilePath;
	private int downloadFinish;

	public String getAdLink() {
		return adLink;
	}
	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}
	public String getAdFilePath() {
		return adFilePath;
	}
	public void setAdFilePath(String adFilePath) {
		this.adFilePath = adFilePath;
	}
	public int getDownloadFinish() {
		return downloadFinish;
	}
	public void setDownloadFinish(int downloadFinish) {
		this.downloadFinish = downloadFinish;
	}
}
