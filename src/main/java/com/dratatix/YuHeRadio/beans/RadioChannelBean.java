/*
 * Holds one radio channel's data: category name, id, a "_"-separated category list, display name,
 * stream links, a frequency string and three integer positions. getText joins the name and
 * frequency, and indexOf searches that joined text, so one lookup can match either part.
 */
package com.dratatix.YuHeRadio.beans;

import java.util.ArrayList;

public class RadioChannelBean {
	public String className; // 类别名称，如光明带，影视剧频道等
	public String channelId; //频道ID
	public String classList; //类别列表（歌舞，教育，娱乐.....）,用_隔开
	public String channelName; //频道名称
	public int classLogical;
	public int allChannelLogical;
	public int channelLogical;
	public ArrayList<RadioLinkBean> links;
	private String radioFrequency; // 电台频率

	public RadioChannelBean() {
		
	}

	/**
	 * Copies only className, channelId, classList, channelName and links. The three position
	 * fields stay 0 and radioFrequency stays null. The links list is shared by reference, so a
	 * change to it shows in both beans.
	 */
	public RadioChannelBean(RadioChannelBean radioChannelBean) {
		this.className = radioChannelBean.className;
		this.channelId = radioChannelBean.channelId;
		this.classList = radioChannelBean.classList;
		this.channelName = radioChannelBean.channelName;
		this.links = radioChannelBean.links;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getClassList() {
		return classList;
	}

	public void setClassList(String classList) {
		this.classList = classList;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	//当前分类名的序号
	public int getClassLogical() {
		return classLogical;
	}
	
	//当前频道号在AllChannels中的序号
	public int getAllChannelLogical() {
		return allChannelLogical;
	}
	
	public void setAllChannelLogical(int allChannelLogical) {
		this.allChannelLogical = allChannelLogical;
	}
	
	public void setClassLogical(int classLogical) {
		this.classLogical = classLogical;
	}

	public int getChannelLogical() {
		return channelLogical;
	}

	public void setChannelLogical(int channelLogical) {
		this.channelLogical = channelLogical;
	}

	public ArrayList<RadioLinkBean> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<RadioLinkBean> links) {
		this.links = links;
	}

	public String getRadioFrequency() {
		return radioFrequency;
	}

	public void setRadioFrequency(String radioFrequency) {
		this.radioFrequency = radioFrequency;
	}

	@Override
	public String toString() {
		return "RadioChannelBean [className=" + className + ", channelId="
				+ channelId + ", channelName=" + channelName + ", links="
				+ links + "]";
	}
	
	/**
	 * Returns where sequence starts in getText(), or -1 when it is absent. For name "Music" and
	 * frequency "97.4" the text is "Music\t97.4", so indexOf("97") gives 6.
	 */
	public int indexOf(String sequence) {
		return this.getText().indexOf(sequence);
	}

	/**
	 * A null name or frequency shows up as the text "null" through string concatenation.
	 */
	public String getText() {
		return getChannelName() + "\t" + getRadioFrequency();
	}

}
