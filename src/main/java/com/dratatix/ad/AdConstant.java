/*
 * Holds shared constants for the ad code: a storage name and key, a manager message code, and
 * integer ids for ad placements.
 */
package com.dratatix.ad;

public class AdConstant {
	public static final String ADINFO_FILE = "adinfo";
	//记录广告版本号
	public static final String VERSION_KEY = "version";
	
	//广告管理器通知广告管理初始化
	public static final int AD_INIT = 100;
	
	
	//开机广告页ad
	public static final int BOOT_AD = 1;
	//菜单页ad
	public static final int MENU_AD = 2;
	//斑点窗口ad
	public static final int SPOTS_AD = 3;
	//直播音量卡ad
	public static final int LIVE_VOLUME_AD = 4;
	//直播切换ad
	public static final int LIVE_SWITCH_AD = 5;
	//直播列表ad
	public static final int LIVE_LIST_AD = 6;
	//直播角标
	public static final int LIVE_CORNER_AD = 7;
	//直播epgad
	public static final int LIVE_EPG_AD = 8;
	//点播音量
	public static final int DIBBLING_VOLUME_AD = 9;
	//点播首页
	public static final int DIBBLING_HOMEPAGE_AD = 10;
	//点播同步拼板
	public static final int DIBBLING_CORNER_AD = 11;
	//点播暂停界面
	public static final int DIBBLING_PAUSE_AD = 12;
	//点播缓冲界面
	public static final int DIBBLING_BUFFER_AD = 13;
	/**
	 * Placement ids run 1 to 16 without gaps, with 98 and 99 apart; AD_INIT's 100 differs from all
	 * of them.
	 */
	public static final int LIVE_BOOT_AD = 14;
	public static final int DIBBLING_BOOT_AD = 15;
	public static final int LIVE_INFO_AD = 16; //直播本地广告
	
	//分享初始化提示
	public static final int TIPS_AD = 98;
	
	//弹窗界面
	public static final int DIALOG_AD = 99;
	
	

}
