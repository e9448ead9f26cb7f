/*
 * Holds the package's shared log tag and page size, plus integer codes of which DownloadManager
 * sends APP_PROGRESS_TEXT and APP_DOWNLOAD_SUCCESS as Handler message types.
 */
package com.dratatix.RecommendApp;

public class Contanst {
	public static final String LIBRARY_TAG = "rapps";
	
	static final int PAGE_ITEM_SIZE = 6;
	
	static final int INIT_VIEW = 1;
	static final int INIT_DATA = 2;
	static final int RELOAD_DATA = 4;
	static final int REFRESH_FOOTER = 5;
	
	static final int APP_DOWNLOAD_SUCCESS =6;
	static final int APP_LIST_DOWNLOAD_FAILED = 7;
	static final int APP_TOAST_MSG  = 8;
	static final int APP_PROGRESS_TEXT  = 9;
	
	enum AppStatus{
		APP_UPDATE,
		APP_INSTALLED,
		APP_NOT_EXISTS,
		APP_APK_EXISTS;
	}
   
}
