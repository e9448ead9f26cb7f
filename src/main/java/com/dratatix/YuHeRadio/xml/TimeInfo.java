/*
 * Holds one datetime string exactly as given.
 */
package com.dratatix.YuHeRadio.xml;

/**
 * The datetime of one <item> of a time answer.
 */
public class TimeInfo {
	private String datetime;

	public TimeInfo(String datetime) {
		this.datetime = datetime;
	}
}
