/*
 * SAX handler that keeps a single value from a document, in tag mode (keyAttr null) or key mode,
 * as the constructor picks. characters appends to one text buffer and every start tag clears it,
 * so at an end tag the buffer holds only the text since the last element opened. Read the getters
 * after the parse ends; they stay null when nothing matched.
 */
package com.dratatix.YuHeRadio.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * With one tag, getSingleValues() is the text of the first <tag>. With a key, the first <firstTag>
 * whose attribute keyAttr equals keyValue is used: getSingleAttrsValues() is its attribute
 * valueName and getSingleValues() the text of its child <valueName>.
 */
public class CommonXmlHandler extends DefaultHandler {

	private StringBuffer sb = new StringBuffer();
	private String firstTag;
	private String keyAttr;
	private String keyValue;
	private String valueName;
	// true inside the matching first tag, found once it has closed
	private boolean inMatch = false;
	private boolean found = false;
	private String singleValues = null;
	private String singleAttrsValues = null;

	public CommonXmlHandler(String tag) {
		this.firstTag = tag;
	}

	public CommonXmlHandler(String firstTag, String keyAttr, String keyValue, String valueName) {
		this.firstTag = firstTag;
		this.keyAttr = keyAttr;
		this.keyValue = keyValue;
		this.valueName = valueName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		sb.delete(0, sb.length());
		// Once found is set, later elements with the same key are ignored, so the first match
		// wins. A null keyValue never matches.
		if (keyAttr != null && !found && localName.equals(firstTag)
				&& keyValue != null && keyValue.equals(atts.getValue(keyAttr))) {
			inMatch = true;
			singleAttrsValues = atts.getValue(valueName);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (keyAttr == null) {
			// Only the first closed <tag> is kept; for a leaf element that is its whole trimmed
			// text.
			if (singleValues == null && localName.equals(firstTag)) {
				singleValues = sb.toString().trim();
			}
		} else if (inMatch) {
			if (localName.equals(valueName)) {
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
