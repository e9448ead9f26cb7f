/*
 * Plain data holder that describes one ad item for display: id, type, width, height and byte size,
 * title, image path, duration, owning category id and played time. The string fields start as ""
 * except the title, which starts null, and the number fields start at zero.
 */
package com.dratatix.ad;

/**
 * 
 * 广告接口类
 *
 */
public class AdItemUiInterface {
	////广告实体id
    private int id;
    /**
     * 广告类型 
     * (bmp,mp4)
     */
    private String adType = "";
    /**
     * 图片宽度
     */
    private int adWidth = 0;
    /**
     * 图片高度
     */
    private int adHeight = 0;
    /**
     * 广告图片大小
     */
    private long adSize = 0;
    /**
     * 广告标题
     */
    private String adTitle;
    /**
     *广告路径
     */
    private String adImagePath = "";
    /**
     * 图片播放时间
     */
    private int adDuration;
    
    /**
     * 广告内容 所属分类id
     */
    private int refId;
    /**
     * 如果为mp4文件，则播放已经播放过的时间
     */
    private long playedTimes;
    /**
     * Leaves every field at its default, so adTitle stays null.
     */
    public AdItemUiInterface() {
    	
    	
    }

	/**
	 * Sets every field except adImagePath, which keeps its "" default until setAdImagePath is
	 * called.
	 */
	public AdItemUiInterface(int id, String adType, int adWidth,
			int adHeight, long adSize, String adTitle, int adDuration,int refId, long playedTimes) {
		super();
		this.id = id;
		this.adType = adType;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		this.adSize = adSize;
		this.adTitle = adTitle;
		this.adDuration = adDuration;
		this.refId = refId;
		this.playedTimes = playedTimes;
	}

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

	public String getAdImagePath() {
		return adImagePath;
	}

	public void setAdImagePath(String adImagePath) {
		this.adImagePath = adImagePath;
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

    
}
