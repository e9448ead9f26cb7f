package com.dratatix.YuHeRadio.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * With one tag, getSingleValues() is the text of the first <tag>. With a tag pair and two
 * attribute names, the first <firstTag> whose attribute secondTag equals attrString1 is used:
 * getSingleAttrsValues() is its attribute attrString2 and getSingleValues() the text of its child
 * <attrString2>.
 */
public class CommonXmlHandler extends DefaultHandler {

	private StringBuffer sb = new StringBuffer();
	private String firstTag;
	private String secondTag;
	private String attrString1;
	private String attrString2;
	// true inside the matching first tag, found once it has closed
	private boolean inMatch = false;
	private boolean found = false;
	private String singleValues = null;
	private String singleAttrsValues = null;

	public CommonXmlHandler(String tag) {
		this.firstTag = tag;
	}

	public CommonXmlHandler(String firstTag, String secondTag, String attrString1, String attrString2) {
		this.firstTag = firstTag;
		this.secondTag = secondTag;
		this.attrString1 = attrString1;
		this.attrString2 = attrString2;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		sb.delete(0, sb.length());
		if (secondTag != null && !found && localName.equals(firstTag)
				&& attrString1 != null && attrString1.equals(atts.getValue(secondTag))) {
			inMatch = true;
			singleAttrsValues = atts.getValue(attrString2);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (secondTag == null) {
			if (singleValues == null && localName.equals(firstTag)) {
				singleValues = sb.toString().trim();
			}
		} else if (inMatch) {
			if (localName.equals(attrString2)) {
				singleValues = sb.toString().trim();
			} else if (localName.equals(firstTag)) {
				inMatch = false;
				found = true;
			}
		}
	}

	public String getSingleValues() {
		return singleValues;
	}

	public String getSingleAttrsValues() {
		return singleAttrsValues;
	}
}
