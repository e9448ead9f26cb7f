package com.dratatix.YuHeRadio.xml;

import android.content.Context;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.utils.L;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds two separate parses. start() reads the channel list into RadioClassXmlHandler and paser()
 * reads class definitions into RadioClassDefXmlHandler. Each getter reads only from the handler of
 * its own parse.
 */
public class RadioListHandler
{
    InputStream inStream = null;
    RadioClassXmlHandler radio_handler = null;
    RadioClassDefXmlHandler radio_def_handler = null;
    Context mContext = null;
    
    
    public RadioListHandler(Context _context)
    {
    	mContext = _context;
    }
    
    /**
     * 
     *  @return    0: {error}
     *             1: {get radio.xml}
     */
    public int start(InputStream _inStream)
    {   
        try
        {	
            if(_inStream != null)
            {
                /* Get a SAXParser from the SAXPArserFactory. */
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                
                
                /* Get the XMLReader of the SAXParser we created. */
                XMLReader xmlreader = parser.getXMLReader();
                /* Do not resolve external entities; ignored where the parser lacks the feature. */
                try
                {
                    // Unknown feature ids throw SAXException, which is ignored so parsing still
                    // runs.
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException ignored)
                {
                }
                /* Create a new ContentHandler and apply it to the XML-Reader*/
                radio_handler = new RadioClassXmlHandler(); 
                // A fresh handler per call discards the results of the previous start().
                xmlreader.setContentHandler(radio_handler);
                
                
                /* Create a new InputSource from the InStream we created. */
                InputSource is = new InputSource (_inStream);
                
                /* Parse the xml-data from the stream. */
                xmlreader.parse(is);
                
                /* Parsing has finished. */
                
                //有radio表文件
                return 1; 
              
            }               
            else
            {
                L.i("InStream in Empty!");
            }
                   
                 
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        /* 错误 */
        return 0;
    }
    
    /**
     * Same contract as start(): 1 after a full parse, 0 on a null stream or any exception. Fills
     * radio_def_handler instead of radio_handler.
     */
    public int paser(InputStream _inStream)
    {
    	try
        {
            if(_inStream != null)
            {   
                /* Get a SAXParser from the SAXPArserFactory. */
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                
                /* Get the XMLReader of the SAXParser we created. */
                XMLReader xmlreader = parser.getXMLReader(); 
                /* Do not resolve external entities; ignored where the parser lacks the feature. */
                try
                {
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException ignored)
                {
                }
                radio_def_handler = new RadioClassDefXmlHandler(); 
                xmlreader.setContentHandler(radio_def_handler);
                /* Create a new InputSource from the InStream we created. */
                InputSource is = new InputSource (_inStream);
                /* Parse the xml-data from the stream. */ 
                xmlreader.parse(is);
                /* Parsing has finished. */
                
                return 1;
            }               
            else
            {
                L.i("InStream in Empty!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        /* 错误 */
        return 0;
    }
    
    /**
     * Requires an earlier paser() call, because radio_def_handler is null until then.
     */
    public ArrayList<RadioClassBean> getAllClassInfo()
    {
        return radio_def_handler.getAllClassInfo();
    }
     
    /**
     * Requires an earlier start() call. Null if the list had no channel element.
     */
    public ArrayList<RadioChannelBean> getAllChannelInfos()
    {
        return radio_handler.getAllChannelInfos();
    }
    
    /**
     * Comes from the paser() result.
     */
    public String getDefRadioVer( )
    {
    	return radio_def_handler.getRadioVer();
    }
    /**
     * Comes from the start() result; "-1" when the list had no radiover attribute.
     */
    public String getRadioVer( )
    {
    	return radio_handler.getRadioVer();
    }
}
