/*
 * Parses XML with SAX into handlers kept on this object, which the getters read afterwards. The
 * two stream overloads parse through CommonXmlHandler, and the URL overload fetches the document
 * over HTTP and parses it through TimeXmlHandler. Each start returns 1 once parsing finishes, and
 * 0 for a null stream, a status other than 200, or any exception. A new start replaces the handler
 * from the previous call, and each getter needs its matching start first, since the handler field
 * is null until then.
 */
package com.dratatix.YuHeRadio.xml;

import android.content.Context;

import com.dratatix.utils.L;
import com.dratatix.utils.MainUtils;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * xml文件解析控制
 *
 */
public class CommonHandler
{
    /**
     * Assigned only by the URL overload, from the response body; the stream overloads use their
     * parameter, which hides this field.
     */
    InputStream inStream = null;
    Context mContext = null;
    CommonXmlHandler single_handler = null;
    TimeXmlHandler time_handler = null;
    public CommonHandler(Context _context)
    {
       mContext = _context;
    }
	// 服务器返回的数据的解析
	public int start(InputStream inStream, String name)
    {
        try
        {
        	int res = 0;
            if(inStream != null)
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace awareness makes the parser pass localName to the content handler.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();
                single_handler = new CommonXmlHandler(name);
                xmlreader.setContentHandler(single_handler); 
                InputSource is = new InputSource(inStream);
                xmlreader.parse(is);
                // Reached only when parse returns normally; a malformed document goes to the catch
                // and yields 0.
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
	 * Downloads url and parses the body into a TimeXmlHandler, read afterwards via GetTimeInfo.
	 */
	public int start(String url, String name)
    {
        try
        {
        	int res = 0;
            // Connect and read timeouts are both 5000 ms; a timeout throws, is caught below, and
            // returns 0.
            HttpClient httpclient = new DefaultHttpClient();
            //设置连接时超时的时间
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            //设置接收数据时超时的时间
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            // The string returned by MainUtils.checkUrl is appended to url to form the request
            // address.
            String index = MainUtils.checkUrl(url);
            index = url + index;
            HttpGet httpget = new HttpGet(index);
            HttpResponse httpresponse = httpclient.execute(httpget);
			StatusLine statusLine = httpresponse.getStatusLine();
			// Any other status leaves res at 0 and skips parsing.
			if (statusLine.getStatusCode() == 200) { //请求服务器成功,并返回数据
				HttpEntity httpentity = httpresponse.getEntity();
				inStream = httpentity.getContent();
				if(inStream != null)
	            {
	                SAXParserFactory factory = SAXParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                SAXParser parser = factory.newSAXParser();
	                XMLReader xmlreader = parser.getXMLReader();
	                time_handler = new TimeXmlHandler();
	                xmlreader.setContentHandler(time_handler); 
	                InputSource is = new InputSource(inStream);
	                xmlreader.parse(is);
	                res = 1;
	            }
	            else
	            {
	                L.i("InStream in Empty!");
	            }
			} else {//服务器无数据返回
				L.i("Server Not Data Response!");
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
	 * Same as start(inStream, name), but CommonXmlHandler reads the first <firstTag> whose
	 * attribute keyAttr equals keyValue: its attribute valueName, and the text of its child
	 * <valueName>.
	 */
	public int start(InputStream inStream, String firstTag, String keyAttr, String keyValue, String valueName)
    {
        try
        {
        	int res = 0;
            if(inStream != null)
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();
                // The handler keeps the four selectors; the getters below return what it found.
                single_handler = new CommonXmlHandler(firstTag, keyAttr, keyValue, valueName);
                xmlreader.setContentHandler(single_handler); 
                InputSource is = new InputSource(inStream);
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
	 * Requires an earlier stream start; otherwise single_handler is null.
	 */
	public String GetSingleTagInfo(){
		return single_handler.getSingleValues();
	}
	
	public String GetSingleTagAttrs(){
		return single_handler.getSingleAttrsValues();
	}
	
	/**
	 * Returns item 0 of the time handler; requires an earlier URL start.
	 */
	public TimeInfo GetTimeInfo(){
		return time_handler.getItem(0);
	}
}
