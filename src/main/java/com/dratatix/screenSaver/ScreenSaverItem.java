/*
 * Plain holder for one screen-saver image. Every server value stays a string, duration included,
 * and ScreenSaver converts that with Tools.toInt. isDownLoad and path record the local copy, and
 * getName derives the file name from link.
 */
package com.dratatix.screenSaver;

/**
 * One screen-saver image: the values of its <item> in the server list, and whether and where it
 * was downloaded. Gson keeps a list of these in ScreenSaver.json.
 */
public class ScreenSaverItem {
	private String screensid;
	private String var;
	private String isshow;
	private String duration;
	private String title;
	private String link;
	private boolean isDownLoad;
	private String path;

	public String getScreensid() {
		return screensid;
	}
	public void setScreensid(String screensid) {
		this.screensid = screensid;
	}
	public String getVar() {
		return var;
	}
	public void setVar(String var) {
		this.var = var;
	}
	public String getIsshow() {
		return isshow;
	}
	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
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
	public boolean getIsDownLoad() {
		return isDownLoad;
	}
	public void setIsDownLoad(boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The file name of the link: the text after its last '/'.
	 */
	public String getName() {
		// Takes the text after the last '/', so "img/a.jpg" gives "a.jpg". A link with no '/' is
		// returned whole, because lastIndexOf gives -1 and substring then starts at 0. A null link
		// throws NullPointerException.
		return link.substring(link.lastIndexOf('/') + 1);
	}
}
