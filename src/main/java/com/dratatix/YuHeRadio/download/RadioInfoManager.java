/*
 * Downloads the radio info XML and decides from it whether a new channel XML must be fetched.
 * downRadioInfoFile saves the file in the background and signals UPRADIOINFO. checkRadioInfoVer
 * then reads the saved file and compares the ver attribute of the item for
 * YuHeRadioAppContext.netId with the stored version. On a mismatch it passes that item's link to
 * RadioManager.downloadRadioXml.
 */
package com.dratatix.YuHeRadio.download;

import android.content.Context;
import android.os.Handler;

import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.YuHeRadio.xml.CommonHandler;
import com.dratatix.dispatch_url.DomainUtils;
import com.dratatix.utils.L;
import com.dratatix.utils.uiAction;

import java.io.FileInputStream;

public class RadioInfoManager {


	/**
	 * 获取类型与链接信息XML
	 */
	public static void downRadioInfoFile(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				DomainUtils.setServerType(8); // HOST改为广播
				final String url = DomainUtils.getRequestUrl(context) + YuHeRadioAppContext.getInstance().getRadioInfo();
				L.e("get RadioInfo.xml url=" + url);
				final int DOWN_FILE_FINISH = uiAction.UPRADIOINFO;
				final String radioInfoFilePath = YuHeRadioAppContext.getInstance().getRadioInfoPath();
				HttpDownloader downloader = new HttpDownloader(handler, url, radioInfoFilePath, DOWN_FILE_FINISH, false, context);
				downloader.start();
			}
		}).start();
	}

	/**
	 * 比对类型与链接版本
	 */
	public static void checkRadioInfoVer(Context context, Handler handler) {
		// Stays -1 when no version is stored or the stored one does not parse as an integer.
		int oldRadioVer = -1;
		if (null != YuHeRadioAppContext.getInstance().getRadioVer()) {
			try {
				oldRadioVer = Integer.parseInt(YuHeRadioAppContext.getInstance().getRadioVer());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stays 0 if no matching item is found. A stored "3" with file ver 3 skips the download; a
		// missing stored version (-1) with ver 3 triggers it.
		int newRadioVer = 0;
		CommonHandler ver_handler = new CommonHandler(context);
		try {
			if (ver_handler.start(new FileInputStream(YuHeRadioAppContext.getInstance().getRadioInfoPath()), "item", "netid", YuHeRadioAppContext.netId, "ver") == 1) {
				newRadioVer = Integer.parseInt(ver_handler.GetSingleTagAttrs());
			}
			L.i("oldVer:" + oldRadioVer + ",newVer:" + newRadioVer);
			if (newRadioVer != oldRadioVer) {
				ver_handler.start(new FileInputStream(YuHeRadioAppContext.getInstance().getRadioInfoPath()), "item", "netid", YuHeRadioAppContext.netId, "link");
				String radioUrl = ver_handler.GetSingleTagInfo();
				if (radioUrl != null && !"".equals(radioUrl)) {
					if (!radioUrl.contains("://")) {
						radioUrl = "http://" + radioUrl;
					}
					L.i("get Radio.xml url=" + radioUrl);
					RadioManager.downloadRadioXml(context, radioUrl, handler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
