package com.dratatix.ad;

/**
 * One row of the ad item table: an ad file, the position (refId) it belongs to and its download
 * state.
 */
public class AdItemBean {
	private int id;
	private String adType;
	private int adWidth;
	private int adHeight;
	private long adSize;
	private String adTitle;
	private String adLink;
	private String adFilePath;
	private int adDuration;
	private int refId;
	private long playedTimes;
	private int downloadFinish;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public int getAdWidth() {
		return adWidth;
	}
	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}
	public int getAdHeight() {
		return adHeight;
	}
	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}
	public long getAdSize() {
		return adSize;
	}
	public void setAdSize(long adSize) {
		this.adSize = adSize;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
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
	public int getAdDuration() {
		return adDuration;
	}
	public void setAdDuration(int adDuration) {
		this.adDuration = adDuration;
	}
	public int getRefId() {
		return refId;
	}
	public void setRefId(int refId) {
		this.refId = refId;
	}
	public long getPlayedTimes() {
		return playedTimes;
	}
	public void setPlayedTimes(long playedTimes) {
		this.playedTimes = playedTimes;
	}
	public int getDownloadFinish() {
		return downloadFinish;
	}
	public void setDownloadFinish(int downloadFinish) {
		this.downloadFinish = downloadFinish;
	}
}
