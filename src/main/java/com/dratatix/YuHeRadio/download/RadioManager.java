/*
 * Builds the category lists the radio UI shows, by parsing local XML files with a fallback to XML
 * bundled in the app. getAllClassInfo returns "recent", then "favourite", then the categories from
 * getClassInfo. getClassInfo picks the category map for one type id with initClassList, fills it
 * with the channels from getAllChannels, and returns the categories in numeric key order. When no
 * map matches, it falls back to getDefClasses. Each loader reads the file at the app context's
 * path first and uses the raw resource when that file is missing or does not parse, so a fresh
 * download from downloadRadioXml takes over on the next call.
 */
package com.dratatix.YuHeRadio.download;

import android.content.Context;
import android.os.Handler;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.beans.RadioChannelBean;
import com.dratatix.YuHeRadio.beans.RadioClassBean;
import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.YuHeRadio.xml.RadioChannelHandler;
import com.dratatix.YuHeRadio.xml.RadioClassHandler;
import com.dratatix.YuHeRadio.xml.RadioListHandler;
import com.dratatix.YuHeRadio.xml.RadioTypeInfo;
import com.dratatix.utils.L;
import com.dratatix.utils.uiAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 加载操作电台列表
 */
public class RadioManager {

	/**
	 * 下载Radio xml
	 * @param context
	 * @param radioUrl
	 * @param handler
	 */
	public static void downloadRadioXml(Context context, String radioUrl,
			Handler handler) {
		// The download writes to getRadioPath(), which is the same file getAllChannels and
		// getDefClasses try before the bundled resource.
		HttpDownloader downloader = new HttpDownloader(handler,
				radioUrl, YuHeRadioAppContext.getInstance().getRadioPath(), uiAction.UPRADIO, false, context);
		downloader.start();
	}
	
	/**
	 * 获取最近收听xml文件信息
	 * @param context
	 * @return
	 */
	public static RadioClassBean getRecentClassInfo(Context context) {
		// The result stays null only if opening the file throws; a missing file, a failed parse or
		// an empty parse gives an empty bean instead.
		RadioClassBean list = null;
		try {
			File file = new File(YuHeRadioAppContext.getInstance().getRecentListenPath());
			if (file.exists()) {
				InputStream input = new FileInputStream(file);
				RadioChannelHandler handler = new RadioChannelHandler(context);
				// A parse counts as successful only when start returns 1; any other value is
				// treated as failure.
				if (handler.start(input) == 1) {
					list = handler.getClassInfo();
					L.e("paser recent_listen.xml success!!!");
					if (list == null) {
						list = new RadioClassBean();
						L.e("paser recent_listen.xml is null!!!");
					}
				} else {
					list = new RadioClassBean();
					L.e("paser recent_listen.xml fail!!!");
				}
			} else {
				list = new RadioClassBean();
				L.e("paser recent_listen.xml no exist!!!");
			}
			// Every non-null result is given the localized "recent listen" name, whatever the file
			// held.
			list.setClassName(context.getString(R.string.recent_listen));
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取收藏xml文件信息
	 * @param context
	 * @return
	 */
	public static RadioClassBean getFavouriteClassInfo(Context context) {
		// Same fallback rules as getRecentClassInfo: an empty bean in every case except when
		// opening the file throws, which returns null.
		RadioClassBean list = null;
		try {
			File file = new File(YuHeRadioAppContext.getInstance().getMyFavouritePath());
			if (file.exists()) {
				InputStream input = new FileInputStream(file);
				RadioChannelHandler handler = new RadioChannelHandler(context);
				if (handler.start(input) == 1) {
					list = handler.getClassInfo();
					if (list == null) {
						list = new RadioClassBean();
					}
				} else {
					list = new RadioClassBean();
				}
			} else {
				list = new RadioClassBean();
			}
			list.setClassName(context.getString(R.string.my_favourite));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取全部Class类，最近收听。收藏，其他,Typeid为分类的ID
	 * @param context
	 * @param typeid
	 * @return
	 */
	public static ArrayList<RadioClassBean> getAllClassInfo(Context context, String typeid) {
		// The elapsed time in milliseconds is logged below, so the cost of parsing all three
		// sources shows in the log.
		long time =System.currentTimeMillis();
		ArrayList<RadioClassBean> list = new ArrayList<RadioClassBean>();
		// The order is fixed: index 0 is recent, index 1 is favourite, and categories follow from
		// index 2.
		list.add(getRecentClassInfo(context));
		list.add(getFavouriteClassInfo(context));
		ArrayList<RadioClassBean> list2 = getClassInfo(context, typeid);
		if (list2 != null && !list2.isEmpty()) {
			for (RadioClassBean info : list2) {
				list.add(info);
			}
		}
		
		long time2 =System.currentTimeMillis()-time;
		L.e("time = "+time2);
		
		return list;
	}
	
	/**
	 * 获取Class类
	 * @param context
	 * @return
	 */
	public static ArrayList<RadioClassBean> getClassInfo(Context context, String typeId) {
		// A null map means no category set matched typeId, which sends this method to the default
		// class list from the channel file.
		Map<String, RadioClassBean> map = initClassList(context, typeId);
		ArrayList<RadioClassBean> list = null;
		if (map != null) {
			ArrayList<RadioChannelBean> list2 = getAllChannels(context);
			if (list2 != null) {
				for (RadioChannelBean info : list2) {
					// getClassList holds comma-separated class keys. A channel goes only into the
					// first key that exists in the map: "3,5" with both 3 and 5 present lands in
					// class 3 only.
					String[] classs = info.getClassList().split(",");
					for (int i = 0; i < classs.length; i++) {
						RadioClassBean rci = map.get(classs[i]);
						// 通过关联
						if (rci != null) {
							rci.getChannels().add(info);
							break;
						}
					}
				}
				// When the map exists but the channel list could not be loaded, this branch is
				// skipped and the method returns null.
				list = new ArrayList<RadioClassBean>();
				Object[] dd = map.keySet().toArray();
				// Map keys must parse as integers, because sort converts them and the rebuilt
				// strings are used to look entries up again.
				String[] key = sort(dd);
				for (int i = 0; i < map.size(); i++) {
					list.add(map.get(key[i]));
				}
			}
		} else {
			list = getDefClasses(context);
		}
		
		return list;
	}

	/**
	 * 初始化电台分类列表
	 * @param context
	 * @return
	 */
	private static Map<String, RadioClassBean> initClassList(Context context, String typeid) {
		Map<String, RadioClassBean> map = null;
		ArrayList<RadioTypeInfo> list = null;
		try {
			RadioClassHandler handler = new RadioClassHandler(context);
			File file = new File(YuHeRadioAppContext.getInstance().getRadioClassPath());
			InputStream input = null;
			if (file.exists()) {
				input = new FileInputStream(file);
			}
			// If the downloaded class file is absent, or start does not return 1, the bundled
			// radioclass resource is parsed with the same handler.
			if (input != null && handler.start(input) == 1) {
				list = handler.getAllTypeInfo();
			} else {
				input = context.getResources().openRawResource(
						R.raw.radioclass);
				if (handler.start(input) == 1) {
					list = handler.getAllTypeInfo();
				}
			}
			if (list != null && !list.isEmpty()) {
				RadioTypeInfo rti = null;
				for (RadioTypeInfo r : list) {
					// The first type whose id equals typeid wins; if none matches, map stays null.
					if (r.getTypeId().equals(typeid)) {
						rti = r;
						break;
					}
				}
				if (rti != null) {
					map = rti.getMap();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/** 获取所有电台信息 */
	private static ArrayList<RadioChannelBean> getAllChannels(Context context) {
		ArrayList<RadioChannelBean> list = null;
		try {
			RadioListHandler handler = new RadioListHandler(context);
			InputStream input = null;
			File httpfile = new File(YuHeRadioAppContext.getInstance().getRadioPath());
			if (httpfile.exists()) {
				input = new FileInputStream(httpfile);
			}
			if (input != null && handler.start(input) == 1) {
				list = handler.getAllChannelInfos();
				// The radio version is recorded from whichever source parsed, so it reflects the
				// downloaded file when that succeeded, or the bundled one otherwise.
				YuHeRadioAppContext.getInstance().setRadioVer(handler.getRadioVer());
			} else {
				input = context.getResources().openRawResource(R.raw.radio);
				if (handler.start(input) == 1) {
					list = handler.getAllChannelInfos();
					YuHeRadioAppContext.getInstance().setRadioVer(handler.getRadioVer());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/** 获取默认Classlist */
	private static ArrayList<RadioClassBean> getDefClasses(Context context) {
		ArrayList<RadioClassBean> list = null;
		try {
			RadioListHandler handler = new RadioListHandler(context);
			InputStream input = null;
			File httpfile = new File(YuHeRadioAppContext.getInstance().getRadioPath());
			if (httpfile.exists()) {
				input = new FileInputStream(httpfile);
			}
			// Uses paser and getDefRadioVer rather than start and getRadioVer, producing class
			// beans directly from the channel file.
			if (input != null && handler.paser(input) == 1) {
				list = handler.getAllClassInfo();
				YuHeRadioAppContext.getInstance().setRadioVer(handler.getDefRadioVer());
			} else {
				input = context.getResources().openRawResource(R.raw.radio);
				if (handler.paser(input) == 1) {
					list = handler.getAllClassInfo();
					YuHeRadioAppContext.getInstance().setRadioVer(handler.getDefRadioVer());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 排序
	 * @param obs
	 */
	private static String[] sort(Object[] obs) {
		// Bubble sort on the numeric values: keys "10","2","7" become 2,7,10 and are returned as
		// "2","7","10". A non-numeric key throws NumberFormatException.
		int[] key = new int[obs.length];
        for (int i = 0; i < obs.length; i++) {
        	key[i] = Integer.parseInt(obs[i].toString());
		}
        // After pass i, the largest i values sit at the end, so each pass stops i elements
        // earlier.
        for (int i = 1; i < key.length; i++) {
            for (int j = 0; j < key.length - i; j++) {
                if (key[j + 1] < key[j]) {
                    swap(key,j,j+1);
                }
            }
         }
        String[] keys = new String[obs.length];
        for (int i = 0; i < key.length; i++) {
			keys[i] = String.valueOf(key[i]);
		}
        return keys;
	}
	
	/**
	 * 交换值
	 * @param data
	 * @param x
	 * @param y
	 */
	private static void swap(int[] data, int x, int y) {
	    int temp = data[x];
	    data[x] = data[y];
	    data[y] = temp;
	}

}
