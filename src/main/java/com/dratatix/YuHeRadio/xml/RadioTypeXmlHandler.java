/*
 * Builds RadioTypeInfo objects from a SAX parse of a class XML document. Each channel element
 * becomes one type, and each item inside it becomes a RadioClassBean stored in that type's map
 * under its class id. The text of a title element is routed by whether an item is open: it names
 * the item if one is, and the type otherwise.
 */
package com.dratatix.YuHeRadio.xml;

import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RadioTypeXmlHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private StringBuffer sb = new StringBuffer();
	/**
	 * Null until the first channel start tag, so getTypeInfos returns null for a document with
	 * none.
	 */
	private ArrayList<RadioTypeInfo> typeList = null;
	/**
	 * Keyed by class id, so a repeated class_id replaces the earlier item in the same channel.
	 */
	private Map<String, RadioClassBean> map = null;
	private RadioTypeInfo typeInfo = null;
	private RadioClassBean item = null;

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		/*
		 * Characters is handling the content between a tag: tag content
		 * /tag For the examples above will characters(...) return following
		 * characters: "content" (without the quotes) Use a StringBuffer here
		 * because the SAX-Parser may split the content into multiple
		 * characters(...) events.
		 */
		sb.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		L.e("parse radioclass.xml startDocument");
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		sb.delete(0, sb.length());
		if (localName.equals("channel")) {
			if (typeList == null) {
				typeList = new ArrayList<RadioTypeInfo>();
			}
			typeInfo = new RadioTypeInfo();
			map = new HashMap<String, RadioClassBean>();
			if (atts.getValue("type_id") != null) {
				typeInfo.setTypeId(atts.getValue("type_id"));
			}
		}
		// 创建item对象
		else if (localName.equals("item")) {
			item = new RadioClassBean();
			// Each item starts with an empty channel list of its own.
			item.setChannels(new ArrayList<>());
			if (atts.getValue("class_id") != null) {
				item.setClassId(atts.getValue("class_id"));
			}
		}
		// 等endElement方法处理
		else if (localName.equals("title")) {
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("channel")) {
			// </channel>, set the map and add typeInfo to the typeList
			// ArrayList!
			if (typeInfo != null && map != null) {
				typeInfo.setMap(map);
				// The map is nulled once attached, so an item closing outside a channel is not
				// stored.
				map = null;
				if (typeList != null) {
					typeList.add(typeInfo);
					typeInfo = null;
				}
			}
		} else if (localName.equals("item")) {
			if (item != null && map != null) {
				map.put(item.getClassId(), item);
				// Clearing the item lets a later title in the same channel name the type instead.
				item = null;
			}

		} else if (localName.equals("title")) {
			if (item != null) {
				// The text comes from the buffer cleared at the title start tag, trimmed of
				// surrounding whitespace.
				item.setClassName(sb.toString().trim());
			} else {
				typeInfo.setTitle(sb.toString().trim());
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		L.e("parse radioclass.xml endDocument");
	}

	public ArrayList<RadioTypeInfo> getTypeInfos() {
		return typeList;
	}

}
