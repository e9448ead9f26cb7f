/*
 * Turns SAX events from a channel-list XML into RadioChannelBean objects, each holding its
 * attribute values and the RadioLinkBean entries of its nested radiolink elements. startElement
 * opens a bean and clears the text buffer, characters collects text, and endElement finishes the
 * bean and appends it to its parent list. The radiover attribute of channel_list is kept apart as
 * the version. The lists are built in place, so the getters give full results only after the parse
 * has ended.
 */
package com.dratatix.YuHeRadio.xml;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioLinkBean;
import com.dratatix.utils.L;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RadioClassXmlHandler  extends DefaultHandler{
	// ===========================================================
    // Fields
    // ===========================================================
    private StringBuffer sb = new StringBuffer();
    /**
     * Created on the first channel element, so it stays null for a document with none, and
     * getAllChannelInfos then returns null.
     */
    private ArrayList<RadioChannelBean> channelList = null;
    private ArrayList<RadioLinkBean>    linkList    = null;
    /**
     * Bean and link list of the channel being parsed; both are set at the channel start tag and
     * released at its end tag.
     */
    private RadioChannelBean       channelInfo = null;
    private RadioLinkBean          linkInfo    = null;
    private String                 channelName = null;
    private String                 source      = null;
    /**
     * Null until a channel_list element is seen, and "-1" if that element has no radiover
     * attribute.
     */
    private String                 radioVer    = null;
    
    
 // ===========================================================
    // Methods
    // ===========================================================
	    
    @Override 
    public void characters(char[] ch, int start, int length) throws SAXException { 
        /*
         * Characters is handling the content between a tag:
         *  <tag>content</tag>
         * For the examples above will characters(...) return following characters:
         *  "content" (without the quotes)
         * 
         * Use a StringBuffer here because the SAX-Parser may split the content
         * into multiple characters(...) events.
         * 如果出现了回车 则characters又会进行查找，所以注意
         * */    
        sb.append(ch, start, length);       
  } 
	
	@Override 
    public void startDocument() throws SAXException { 
			L.e("parse radio.xml startDocument");
  } 
	
	@Override 
     public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException { 
		 
			// Clearing on every start tag means the buffer at an end tag holds only the text since
			// the most recent start tag.
			sb.delete( 0, sb.length() );
		
			if(localName.equals("channel_list")){
				
				radioVer = atts.getValue("radiover");
				if( radioVer == null ){
					radioVer = "-1"; 	
				}
			}
			
			
		
		  if (localName.equals("channel")) {
				if (channelList == null) {
					channelList = new ArrayList<RadioChannelBean>();
				}
				channelInfo = new RadioChannelBean();
				// A fresh link list for each channel keeps one channel's links from joining the
				// next.
				linkList = new ArrayList<RadioLinkBean>();
				
				channelName = atts.getValue("name"); 
				// A missing name becomes "undefine"; the other three attributes are stored as
				// given, null when absent.
				if( channelName == null ){
				    channelName = "undefine";
				}
				channelInfo.setChannelName( channelName ); 
				channelInfo.setChannelId(atts.getValue("radioNo"));  //频道id 
				channelInfo.setClassList(atts.getValue("classlist"));   //分类id 
				channelInfo.setRadioFrequency(atts.getValue("frequency")); //频率  
				
		
			} else if (localName.equals("radiolink")) {
		
				linkInfo = new RadioLinkBean();
				source = atts.getValue("source");
				
				if( source == null ){
				    source = "undefine";
				}
				linkInfo.setSource( source );
			    
			}
	
	} 
	 
	 @Override 
	 public void endElement(String namespaceURI, String localName, String qName) throws SAXException { 
		
		 if (localName.equals("channel")) {
	
				if (channelInfo != null && linkList != null ) {
	
					channelInfo.setLinks(linkList);
	
					if (channelList != null) {
						channelList.add(channelInfo);
						channelInfo = null;
	
	
					}
					// Once this is null, a radiolink outside a channel is built but never stored.
					linkList = null;
				} 
			} else if (localName.equals("radiolink")) { 
				if (linkInfo != null ) {
					// The text is trimmed, so "  abc\n" is stored as "abc".
					linkInfo.setLink(sb.toString().trim()); 
					if (linkList != null) {
						linkList.add(linkInfo);
					}
					linkInfo = null;
				} 
			}
 
  } 
	 
	 @Override 
	 public void endDocument() throws SAXException { 
		 L.e("parse radio.xml endDocument");
 } 
		
	 public ArrayList<RadioChannelBean> getAllChannelInfos()
     {
         return channelList;        
     } 
	 
	 public String getRadioVer( )
	 {
		 return radioVer;
	 }

}
