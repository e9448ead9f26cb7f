/*
 * Plain holder that pairs a channel ID with one play address and the source of that address, all
 * kept as strings.
 */
package com.dratatix.YuHeRadio.beans;

public class RadioLinkBean {
	private String channelId; // 频道ID
	private String link; // 播放地址
	private String source; // 来源

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
