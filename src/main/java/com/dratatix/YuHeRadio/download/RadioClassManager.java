/*
 * Fetches the radio class XML to the path from YuHeRadioAppContext and parses it into a list of
 * RadioTypeInfo. downloadRadioClassXml only starts the background download. getAllTypeList reads
 * whatever file sits at that path, so it shows the new data only after the GET_RADIO_CLASS message
 * has arrived.
 */
package com.dratatix.YuHeRadio.download;

import android.content.Context;
import android.os.Handler;

import com.dratatix.YuHeRadio.play.YuHeRadioAppContext;
import com.dratatix.YuHeRadio.xml.RadioClassHandler;
import com.dratatix.YuHeRadio.xml.RadioTypeInfo;
import com.dratatix.dispatch_url.DomainUtils;
import com.dratatix.utils.L;
import com.dratatix.utils.uiAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class RadioClassManager {

	/**
	 * 获取广播类型XML
	 */
	public static void downloadRadioClassXml(final Context context, final Handler handler) {
		// This thread only builds the URL and starts the downloader, which runs on its own thread.
		// Completion reaches the handler as GET_RADIO_CLASS, and only on success.
		new Thread(new Runnable() {
			public void run() {
				DomainUtils.setServerType(8);
				final String url = DomainUtils.getRequestUrl(context) + YuHeRadioAppContext.getInstance().getRadioClass();
				L.e("get RadioClass.xml url=" + url);

				// The downloader posts this code to the handler when the file has been saved.
				final int DOWN_FILE_FINISH = uiAction.GET_RADIO_CLASS; // 下载广播类型XML完成
				final String radioClassFilePath = YuHeRadioAppContext.getInstance().getRadioClassPath();
				HttpDownloader downloader = new HttpDownloader(handler, url, radioClassFilePath, DOWN_FILE_FINISH, false, context);
				downloader.start();
			}
		}).start();
	}

	/**
	 * 解析
	 */
	public static ArrayList<RadioTypeInfo> getAllTypeList(Context context) {

		// Stays null when the file is missing or cannot be opened, or when the parser's start does
		// not return 1, so callers get null rather than an empty list.
		ArrayList<RadioTypeInfo> allTypeInfo = null;
		try {
			final String radioClassFilePath = YuHeRadioAppContext.getInstance().getRadioClassPath();
			File f = new File(radioClassFilePath);
			if (f.exists()) {
				InputStream isVer = new FileInputStream(f);

				RadioClassHandler classHandler = new RadioClassHandler(context);
				int flag = classHandler.start(isVer);
				if (flag == 1) {
					allTypeInfo = classHandler.getAllTypeInfo();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return allTypeInfo;

	}

}
