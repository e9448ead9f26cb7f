/*
 * Parses an ad-info stream into an ADRssInfo through ADXmlHandler. It then either returns only the
 * version or turns each requested channel into an AdClassificationBean holding AdItemBeans. Both
 * public methods share the private parse, which gives null for a null stream or any exception.
 * parseAdInfo also stores the version in an instance field, so each XmlUtils holds the version
 * from its last parseAdInfo call.
 */
package com.dratatix.ad;

import android.util.SparseArray;

import com.dratatix.utils.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the adinfo XML through ADXmlHandler.
 */
public class XmlUtils {

	/** adver of the last parseAdInfo, null when it failed */
	private String adInfoVersionStr;

	/**
	 * The adver attribute of <rss>, or null for no stream or bad XML.
	 */
	public static String parseAdInfoForVersion(InputStream source) {
		ADRssInfo rssInfo = parse(source);
		return rssInfo == null ? null : rssInfo.getAdver();
	}

	/**
	 * One classification per <channel> whose typeid is in initType, keyed by typeid. Its items get
	 * that typeid as refId and are not downloaded yet. Null for no stream or bad XML.
	 */
	public SparseArray<AdClassificationBean> parseAdInfo(InputStream source, int[] initType) {
		ADRssInfo rssInfo = parse(source);
		// This is set before the null checks, so a failed parse clears any earlier version, while
		// a parse with no channel list still keeps its version.
		adInfoVersionStr = rssInfo == null ? null : rssInfo.getAdver();
		// A missing channel list gives null, not an empty map.
		if (rssInfo == null || rssInfo.getAdInfos() == null) {
			return null;
		}
		SparseArray<AdClassificationBean> map = new SparseArray<AdClassificationBean>();
		for (ADInfo adInfo : rssInfo.getAdInfos()) {
			int typeId = Tools.toInt(adInfo.getTypeid());
			// Channels with a typeid that was not requested are dropped; with initType {1, 3}, a
			// channel of typeid 2 is skipped.
			if (!Tools.isArrayContains(initType, typeId)) {
				continue;
			}
			AdClassificationBean classificationBean = new AdClassificationBean();
			classificationBean.setAdClassificationId(typeId);
			classificationBean.setAdClassificationName(adInfo.getTypename());
			classificationBean.setVer(Tools.toInt(adInfo.getVer()));
			List<AdItemBean> adItemBeans = new ArrayList<AdItemBean>();
			for (ADItem item : adInfo.getAllItems()) {
				AdItemBean adItemBean = new AdItemBean();
				adItemBean.setId(Tools.toInt(item.getId()));
				adItemBean.setAdType(item.getTypename());
				adItemBean.setAdWidth(Tools.toInt(item.getWidth()));
				adItemBean.setAdHeight(Tools.toInt(item.getHeight()));
				adItemBean.setAdSize(Tools.toInt(item.getSize()));
				adItemBean.setAdTitle(item.getTitle());
				adItemBean.setAdLink(item.getLink());
				adItemBean.setAdDuration(Tools.toInt(item.getDuration()));
				adItemBean.setRefId(typeId);
				adItemBean.setDownloadFinish(0);
				adItemBeans.add(adItemBean);
			}
			classificationBean.setAdItemBeans(adItemBeans);
			// A later channel with the same typeid replaces the earlier one in the map.
			map.put(typeId, classificationBean);
		}
		return map;
	}

	public String getAdInfoVersionStr() {
		return adInfoVersionStr;
	}

	private static ADRssInfo parse(InputStream source) {
		if (source == null) {
			return null;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// ADXmlHandler matches localName, which the parser reports when namespace aware
			factory.setNamespaceAware(true);
			XMLReader xmlreader = factory.newSAXParser().getXMLReader();
			ADXmlHandler handler = new ADXmlHandler();
			xmlreader.setContentHandler(handler);
			xmlreader.parse(new InputSource(source));
			return handler.getADRssInfo();
		} catch (Exception e) {
			// Any failure, whether I/O or malformed XML, is printed and turned into null.
			e.printStackTrace();
			return null;
		}
	}
}
