/*
 * SAX handler that appends one TimeInfo per matching start tag, in document order, for getItem to
 * read by index after the parse.
 */
package com.dratatix.YuHeRadio.xml;

import com.dratatix.utils.XmlTags;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the datetime attribute of every <item> as a TimeInfo, in document order.
 */
public class TimeXmlHandler extends DefaultHandler {

	private ArrayList<TimeInfo> itemList = new ArrayList<TimeInfo>();

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals(XmlTags.TARG_ITEM)) {
			itemList.add(new TimeInfo(atts.getValue(XmlTags.TARG_DATETIME)));
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the collected items, which is any
	 * index when none were found.
	 */
	public TimeInfo getItem(int location) {
		return itemList.get(location);
	}
}
