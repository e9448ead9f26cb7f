/*
 * Plain holder for one radio type: its type ID, its title, and the classes of that type keyed by
 * class ID.
 */
package com.dratatix.YuHeRadio.xml;

import com.dratatix.YuHeRadio.beans.RadioClassBean;

import java.util.Map;

/**
 * One <channel> of radioclass.xml: its type_id, its title and its classes keyed by class_id.
 */
public class RadioTypeInfo {
	private String typeId;
	private String title;
	private Map<String, RadioClassBean> map;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, RadioClassBean> getMap() {
		return map;
	}

	/**
	 * Keeps the caller's map itself, and getMap returns that same instance.
	 */
	public void setMap(Map<String, RadioClassBean> map) {
		this.map = map;
	}
}
