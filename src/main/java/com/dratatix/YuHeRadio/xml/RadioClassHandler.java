package com.dratatix.YuHeRadio.xml;

import android.content.Context;

import com.dratatix.utils.L;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parses a radio type XML stream into RadioTypeInfo entries. Results live in the handler created
 * by the most recent start() call.
 */
public class RadioClassHandler
{ 
    InputStream inStream = null;
    RadioTypeXmlHandler radio_handler = null;
    Context mContext = null;
    
    public RadioClassHandler(Context _context)
    {
        mContext = _context;
    }
    
    /**
     * Returns 1 after the whole stream parsed, and 0 on a null stream or any exception. Parse
     * errors are printed, not thrown. The stream is not closed here.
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
                    // These are standard SAX feature ids. A parser that does not know them throws
                    // SAXException, which is caught so parsing goes on with its own defaults.
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException ignored)
                {
                }
                /* Create a new ContentHandler and apply it to the XML-Reader*/
                radio_handler = new RadioTypeXmlHandler(); 
                // A new handler on each call, so entries from an earlier stream never mix with the
                // new ones.
                xmlreader.setContentHandler(radio_handler); 
                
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
        return 0;
    }
    
    /**
     * Valid only after start() was given a non-null stream, because radio_handler is null until
     * then. After a failed parse it returns whatever was collected before the error.
     */
    public ArrayList<RadioTypeInfo> getAllTypeInfo()
    {
        return radio_handler.getTypeInfos();
    }
}
