/*
 * SAX handler that builds one RadioClassBean from the class, channel and radiolink layout that
 * RadioChannelCreator writes for recent and favourite lists. startElement creates a bean for each
 * element and reads its attributes, and characters gathers text into sb. endElement attaches each
 * finished link to its channel and each finished channel to the list, then gives the list to the
 * class at its closing tag.
 */
package com.dratatix.YuHeRadio.xml;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.beans.RadioLinkBean;
import com.dratatix.utils.L;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RadioChannelXmlHandler extends DefaultHandler{
	
    public RadioChannelXmlHandler()
    {
    }
    /**
     * Emptied at every start tag, so at a closing radiolink it holds only the text written after
     * that element opened.
     */
    private StringBuffer sb = new StringBuffer();

    private ArrayList<RadioChannelBean> channelList = null;
	private ArrayList<RadioLinkBean> linkList = null;
	private RadioClassBean classInfo = null;
	private RadioChannelBean channelInfo = null;
	private RadioLinkBean linkInfo = null;
	
	private String channelName = null;
	private String source = null;

    public void characters(char ch[], int start, int length)
            throws SAXException
    {
    	sb.append(ch, start, length);
    }

    public void endDocument()
            throws SAXException
    {
    	L.e("parse recent or favorite endDocument");

    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
    	// The count is derived from the parsed channels: three channel elements give "3". With no
    	// channels, channelList stays null and neither field is set.
    	if(localName.equals("class")) {
			if(classInfo != null && channelList != null){
				classInfo.setChannels(channelList);
				classInfo.setChannelCount(String.valueOf(channelList.size()));
			}
		}else if(localName.equals("channel")) {
			if(channelInfo != null && linkList != null){
				channelInfo.setLinks(linkList);
				// linkList is cleared, so a radiolink outside a channel finds it null and is not
				// added.
				linkList = null;
				if(channelList != null){
					channelList.add(channelInfo);
					channelInfo = null;
				}
			}
		}else if(localName.equals("radiolink")) {
			if (linkInfo != null){
				linkInfo.setLink(sb.toString().trim());
				if(linkList != null) {
					linkList.add(linkInfo);
					linkInfo = null;
				}
			}
		}
    }

    public void startDocument()
            throws SAXException
    {
    	L.e("parse recent or favorite startDocument");
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
    	sb.delete(0,sb.length());
		if (localName.equals("class")) {
			classInfo = new RadioClassBean();
		}
		if(localName.equals("channel")) {
			// Created once, at the first channel, and never cleared, so all channels in the
			// document go into the same list.
			if(channelList == null)
				channelList = new ArrayList<RadioChannelBean>();
			channelInfo = new RadioChannelBean();
			linkList = new ArrayList<RadioLinkBean>();
			channelName = attributes.getValue("name");
			// A missing name or source becomes "undefine"; radioNo, classlist and frequency stay
			// null when absent.
			if(channelName == null)
				channelName = "undefine";
			channelInfo.setChannelName(channelName);
			channelInfo.setChannelId(attributes.getValue("radioNo"));
			channelInfo.setClassList(attributes.getValue("classlist"));
			channelInfo.setRadioFrequency(attributes.getValue("frequency"));
		} else if(localName.equals("radiolink")){
			linkInfo = new RadioLinkBean();
			source = attributes.getValue("source");
			if(source == null)
				source = "undefine";
			linkInfo.setSource(source);
		}
    }
    
    /**
     * Null when the document had no class element.
     */
    public RadioClassBean getClassInfo(){
		return classInfo;
	}
}
