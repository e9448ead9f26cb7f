/*
 * Serializes a list of RadioChannelBean into an XML file under the app's files path. writeFile
 * resolves and opens the file, then writeXml writes the document and closes the stream. The layout
 * is a class root holding channel elements with name, radioNo and classlist attributes, each
 * holding radiolink children with a source attribute and the address as text.
 * RadioChannelXmlHandler reads this same layout back. Both methods return false when writing
 * fails.
 */
package com.dratatix.YuHeRadio.xml;

import android.util.Xml;

import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioLinkBean;
import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class RadioChannelCreator {
	private static boolean writeXml(ArrayList<RadioChannelBean> list,OutputStream outputStream){
		boolean result = true;
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// Output is encoded as UTF-8, and the XML declaration is marked standalone.
			serializer.setOutput(outputStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "class");
			for(RadioChannelBean map : list){
				serializer.startTag(null, "channel");
				serializer.attribute(null, "name", map.getChannelName());
				serializer.attribute(null, "radioNo", map.getChannelId());
				// Only these three attributes are written for each channel.
				serializer.attribute(null, "classlist",map.getClassList());
				for(RadioLinkBean link : map.getLinks()){
					serializer.startTag(null, "radiolink");
					serializer.attribute(null, "source", link.getSource());
					serializer.text(link.getLink());
					serializer.endTag(null, "radiolink");
				}
				serializer.endTag(null, "channel");
			}
			serializer.endTag(null, "class");
			serializer.endDocument();
			// On success the stream is flushed and closed here, so writeFile does not close it
			// itself.
			outputStream.flush();
			outputStream.close();
		} catch (Exception ex) { 
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static boolean writeFile(ArrayList<RadioChannelBean> list, String filename) {
		boolean result = true;
		// mkdir creates only the last directory level.
		File xmlDir = new File(YuHeRadioAppContext.getInstance().getFilesPath());
		try {
			if(!xmlDir.exists()){
				xmlDir.mkdir();
				L.e("dir is no exists!!!!");
			}
			// The path and filename are joined with no separator added, so getFilesPath must end
			// with one.
			File file = new File(YuHeRadioAppContext.getInstance().getFilesPath() + filename);
			L.e("create file path="+YuHeRadioAppContext.getInstance().getFilesPath() + filename);
			if(!file.exists()){
				L.e("file is no exists!!!!");
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so each call replaces the whole saved
			// list.
			FileOutputStream out = new FileOutputStream(file);
			result = RadioChannelCreator.writeXml(list, out);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
