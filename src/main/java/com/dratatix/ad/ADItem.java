/*
 * Plain holder for one ad entry. Every value is kept as the raw string, the numeric ones
 * (duration, width, height, size, id) included. XmlUtils.parseAdInfo turns these into ints with
 * Tools.toInt when it builds each AdItemBean, and maps typename to the ad type and link to the ad
 * link.
 */
package com.dratatix.ad;

/**
 * One <item> of an ad channel, with every value kept as the text of the XML.
 */
public class ADItem {
	private String title;
	private String link;
	private String duration;
	private String typename;
	private String width;
	private String height;
	private String size;
	private String id;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
