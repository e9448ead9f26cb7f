/*
 * SAX handler that reads a full radio definition: a channel_list root with a version attribute,
 * class groups, their channel entries, and each channel's radiolink addresses. startElement opens
 * a bean for each element and reads its attributes, and characters collects text. endElement nests
 * finished links into their channel, channels into their class, and classes into classList.
 * getAllClassInfo and getRadioVer are meant to be read after the parse completes.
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

public class RadioClassDefXmlHandler extends DefaultHandler{
	
    public RadioClassDefXmlHandler()
    {
    }
    /**
     * Emptied at each start tag, so it holds only the text of the element opened last, here the
     * link address.
     */
    private StringBuffer sb = new StringBuffer();
    
	private ArrayList<RadioClassBean> classList = null;
	private ArrayList<RadioChannelBean> channelList = null;
	private ArrayList<RadioLinkBean> linkList = null;

	private RadioClassBean classInfo = null;
	private RadioChannelBean channelInfo = null;
	private RadioLinkBean linkInfo = null;
	
	private String className = null;
	private String channelName = null;
	private String source = null;
	private String radioVer = null;

    public void characters(char ch[], int start, int length)
            throws SAXException
    {
    	sb.append(ch, start, length);
    }

    public void endDocument()
            throws SAXException
    {
    	L.e("parse radio.xml default endDocument");

    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
    	if(localName.equals("class")) {
			// channelList is set to null once the class closes; the next class gets a fresh list
			// from its own start tag.
			if(classInfo != null && channelList != null){
				classInfo.setChannels(channelList);
				if(classList != null){
					classList.add(classInfo);
					classInfo = null;
				}
				channelList = null;
			}
		}else if(localName.equals("channel")) {
			if(channelInfo != null && linkList != null){
				channelInfo.setLinks(linkList);
				if(channelList != null){
					channelList.add(channelInfo);
					channelInfo = null;
				}
				linkList = null;
			}
		}else if(localName.equals("radiolink")) {
			if (linkInfo != null){
				// trim removes whitespace around the address, such as newlines and indentation in
				// pretty-printed XML.
				linkInfo.setLink(sb.toString().trim());
				if(linkList != null) {
					linkList.add(linkInfo);
				}
				// Cleared even when no list took the link, so a radiolink outside any channel is
				// dropped.
				linkInfo = null;
			}
		}
    }

    public void startDocument()
            throws SAXException
    {
    	L.e("parse radio.xml default startDocument");
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
    	sb.delete(0,sb.length());
		if (localName.equals("channel_list")) {
			// A missing radiover becomes "-1"; getRadioVer returns null only when no channel_list
			// element was seen.
			radioVer = attributes.getValue("radiover");
			if(radioVer == null)
				radioVer = "-1";//版本号默认是-1
		}
		if (localName.equals("class")) {
			if(classList == null)
				classList = new ArrayList<RadioClassBean>();
			classInfo = new RadioClassBean();
			channelList = new ArrayList<RadioChannelBean>();
			className = attributes.getValue("classname");
			if(className == null)
				className = "undefine";
			classInfo.setClassName(className);
			classInfo.setClassId(attributes.getValue("classid"));
			// The count is copied from the count attribute as written, not computed from the
			// parsed channels.
			classInfo.setChannelCount(attributes.getValue("count"));
		}else if(localName.equals("channel")) {
			// Created on demand for a channel outside any class; such channels are never attached
			// to a class, since the next class start replaces the list.
			if(channelList == null)
				channelList = new ArrayList<RadioChannelBean>();
			channelInfo = new RadioChannelBean();
			linkList = new ArrayList<RadioLinkBean>();
			channelName = attributes.getValue("name");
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
	 * Null if the document contained no class element.
	 */
	public ArrayList<RadioClassBean> getAllClassInfo(){
		return classList;
	}
	public String getRadioVer(){
		return radioVer;
	}
}
