/*
 * Plain holder for one radio class: its name, ID and channel count as strings, its channel list,
 * and the logical and use values set through setters.
 */
package com.dratatix.YuHeRadio.beans;

import java.util.ArrayList;

public class RadioClassBean {
	private String className; // 分类名称
	private String classId; // 分类ID
	private String channelCount; // 频道数量
	private ArrayList<RadioChannelBean> channels; // 频道列表，设置前为null
	private int logical;
	private boolean use;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setChannelCount(String channelCount) {
		this.channelCount = channelCount;
	}

	public ArrayList<RadioChannelBean> getChannels() {
		return channels;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getChannels.
	 */
	public void setChannels(ArrayList<RadioChannelBean> channels) {
		this.channels = channels;
	}

	public void setLogical(int logical) {
		this.logical = logical;
	}

	public void setUse(boolean use) {
		this.use = use;
	}
}
