/*
 * Runs a SAX parse of one channel-list stream through a RadioChannelXmlHandler and keeps that
 * handler for getClassInfo. start returns 1 after a complete parse, and 0 for a null stream or any
 * exception.
 */
package com.dratatix.YuHeRadio.xml;

import android.content.Context;

import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.utils.L;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RadioChannelHandler
{
    InputStream inStream = null;
    Context mContext = null;
    RadioChannelXmlHandler radio_handler = null;
    public RadioChannelHandler(Context _context)
    {
       mContext = _context;
    }
	
	public int start(InputStream inStream)
    {
        try
        {
        	int res = 0;
            if(inStream != null)
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace awareness fills in localName, which RadioChannelXmlHandler compares
                // element names against.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();
                radio_handler = new RadioChannelXmlHandler();
                xmlreader.setContentHandler(radio_handler); 
                InputSource is = new InputSource(inStream);
                // A parse that throws skips res = 1, so the caller sees 0.
                xmlreader.parse(is);
                res = 1;
            }
            else
            {
                L.i("InStream in Empty!");
            }
            return res;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return 0;
        }
    }
	
	/**
	 * Throws if start was never called, because radio_handler is still null.
	 */
	public RadioClassBean getClassInfo(){
		return radio_handler.getClassInfo();
	}
}
