package com.dratatix.ad;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Builds an ADRssInfo tree of rss, then channel (ADInfo), then item (ADItem). Every ContentHandler
 * callback is implemented directly.
 */
public class ADXmlHandler implements ContentHandler {
	ADInfo _ADInfo;
	ADRssInfo _AdRssInfo;
	ADItem _ADItem;
	

	private ArrayList<ADInfo> itemList;
	 
    StringBuffer sb = new StringBuffer();
 
    /**
     * currentState records which text element is open, so endElement knows which setter takes the
     * buffered text.
     */
    final int AD_ITEM_TITLE = 1;
    final int AD_INFO_TITLE = 2;
    final int AD_ITEM_LINK = 3;
    final int AD_ITEM_DURATION = 4;
    int currentState = 0;
    int parentState  = 0;
    
    public ADXmlHandler() {
    	
    }
    
    /**
     * Hilfsmethode zum Hinzufügen eines {@link ADInfo} zur {@link ArrayList}.
     * @param myItem Hinzuzufügendes ADInfo
     * @return Aktuelle Größe der Liste
     */
    public int addItem (ADInfo myItem) {
    	// itemList exists only after an <rss> start tag has been seen.
    	itemList.add(myItem); // Add the ADInfo to the list
        return itemList.size();
    }
    
    /**
     * Liefert das ADInfo zurück, für die übergebene Position in der {@link ArrayList}.
     * @param location Listenindex, der durchsucht werden soll.
     * @return Gefundenes ADInfo für die gegebene Position.
     */
    public ADInfo getItem (int location) {
    	return itemList.get (location); // Return the item from given location
    }
    
    /**
     * Liefert alle gespeicherten Items als {@link ArrayList} zurück.
     * @return alle gespeicherten Items.
     */
    public ArrayList<ADInfo> getAllItems() {
    	return itemList;
    }
    
    /**
     * Liefert die Anzahl der aktuell gespeicherten Objekte in der {@link ArrayList}
     * @return Anzahl Objekte in der Liste
     */
    public int getItemCount() {
    	return itemList.size();
    }
    
    public ADRssInfo getADRssInfo(){
    	return _AdRssInfo;
    }
    
    public void characters(char[] _ch, int _start, int _length)
            throws SAXException {
        // The Characters between the  startELEMENT and endELEMENT
        sb.append(_ch, _start, _length);
    }
 
    
    public void endDocument() throws SAXException {
        // Nothing to do
    }
 
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
    	 // Text ending in a newline or tab is taken as whitespace between tags and not stored.
    	 // currentState is then left as it was.
    	 String theString = new String(sb);
    	 if (!theString.endsWith("\n") && !theString.endsWith("\t")) {

         switch(currentState) {         
             case AD_ITEM_TITLE:
                 if(_ADItem != null) {
					// Only an item's title comes here; a channel's own title is AD_INFO_TITLE.
					_ADItem.setTitle(theString);
                 }
                 currentState = 0;
                 break;
             
             case AD_INFO_TITLE:
                 _ADInfo.setTitle(theString);
                 currentState = 0;
                 break;

             case AD_ITEM_LINK:	        	 	
                 // Needs an enclosing <item>, because _ADItem must already be set.
                 _ADItem.setLink(theString); 
                 currentState = 0;
                 break;
                 
             case AD_ITEM_DURATION:
            	 _ADItem.setDuration(theString);
            	 currentState = 0;
            	 break;
             default:
                 break;
         }

    	 }
    	 
    	// Items and channels are attached at their end tags, so each item goes to the channel open
    	// at that time.
    	if (localName.equals("channel")){
 			addItem(_ADInfo);
 		} else if (localName.equals("title")){
 			parentState = 0;
 		} else if (localName.equals("item")) {
             _ADInfo.addItem(_ADItem);
             parentState = 1;
         }else if (localName.equals("rss")) {
            // itemList is handed over by reference at </rss>. Before that getADRssInfo has no ad
            // infos.
            _AdRssInfo.setAdInfos(itemList);
         }
        
        
        
        
    }
 
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Nothing to do
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        // Nothing to do
    }
 
    public void ignorableWhitespace(char[] _ch, int _start, int _length)
            throws SAXException {
        // Nothing to do
 
    }
 
    public void processingInstruction(String target, String data)
            throws SAXException {
        // Nothing to do
 
    }
 
    public void setDocumentLocator(Locator locator) {
        // Nothing to do
    }
 
    public void skippedEntity(String name) throws SAXException {
        // Nothing to do
    }
 
    public void startDocument() throws SAXException {
        // Nothing to do
    }
 
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        
        // The buffer is cleared at every opening tag. For container elements endElement then sees
        // only the whitespace that is skipped above.
        sb.delete(0, sb.length());
        
        if (localName.equals("rss")) {
    		_AdRssInfo = new ADRssInfo();
            itemList = new ArrayList<ADInfo>();
            for (int i = 0; i < atts.getLength(); i++) {
            	// Attributes are matched by qualified name, while elements are matched by
            	// localName.
            	if (atts.getQName(i).equals("adver")) {
            		_AdRssInfo.setAdver(atts.getValue(i));
            	}
			}
            
         }else if (localName.equals("channel")) {
        	// new AD info
        	_ADInfo = new ADInfo();
        	// Unknown attributes are ignored. A missing attribute leaves its field null.
        	for (int i = 0; i < atts.getLength(); i++) {
				
        		if (atts.getQName(i).equals("typeid")) {
        			_ADInfo.setTypeid(atts.getValue(i));
            	}else if (atts.getQName(i).equals("typename")) {
            		_ADInfo.setTypename( atts.getValue(i));
            	}else if (atts.getQName(i).equals("ver")) {
            		_ADInfo.setVer(atts.getValue(i));
            	}
        	}
            
            parentState = 1;
        } else if (localName.equals("item")) {
            // Create
            _ADItem = new ADItem();
            parentState = 0;
            for (int i = 0; i < atts.getLength(); i++) {
            	if(atts.getQName(i).equals("typename")){
					_ADItem.setTypename(atts.getValue(i));
				}
            	if(atts.getQName(i).equals("width")){
					_ADItem.setWidth(atts.getValue(i));
				}
            	
            	if (atts.getQName(i).equals("height")) {
					_ADItem.setHeight(atts.getValue(i));
				}
            	if (atts.getQName(i).equals("size")) {
					_ADItem.setSize(atts.getValue(i));
				}
            	if (atts.getQName(i).equals("id")) {
					_ADItem.setId(atts.getValue(i));
				}
			}
        } else if (localName.equals("title")) {
            
                // A title directly in a channel (parentState 1) is the channel's, any other the
                // item's. link and duration set the state whatever their parent is.
                currentState = parentState == 1 ? AD_INFO_TITLE : AD_ITEM_TITLE;
        } else if (localName.equals("link")) {
            
                currentState = AD_ITEM_LINK;
        }else if (localName.equals("duration")) {
            
            currentState = AD_ITEM_DURATION;
        }
        
        
    }
    
	

}
