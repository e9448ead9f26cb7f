/*
 * Plain holder for one ad category: a numeric id, a name, an integer version and the list of
 * AdItemBean entries in it.
 */
package com.dratatix.ad;

import java.util.List;

public class AdClassificationBean {

	/**
     * 分类id
     */
    private int adClassificationId;
    /**
     * 分类名字
     */
    private String adClassificationName;
    /**
     * 版本号
     */
    private int ver;
    /**
     * 该分类下得所有广告内容item
     */
    private List<AdItemBean> adItemBeans;
    
	public int getAdClassificationId() {
		return adClassificationId;
	}
	public void setAdClassificationId(int adClassificationId) {
		this.adClassificationId = adClassificationId;
	}
	public String getAdClassificationName() {
		return adClassificationName;
	}
	public void setAdClassificationName(String adClassificationName) {
		this.adClassificationName = adClassificationName;
	}
	public int getVer() {
		return ver;
	}
	public void setVer(int ver) {
		this.ver = ver;
	}
	/**
	 * The list is null until setAdItemBeans is called, and the getter returns the very reference
	 * it was given.
	 */
	public List<AdItemBean> getAdItemBeans() {
		return adItemBeans;
	}
	public void setAdItemBeans(List<AdItemBean> adItemBeans) {
		this.adItemBeans = adItemBeans;
	}
    
	
	
    
}
