/*
 * Defines int codes for UI actions, such as first play, channel switch, error displays, media
 * player events and menu updates, so one agreed number stands for each action. The codes run from
 * 0 to 38, leaving 10 and 16 through 19 unassigned, and no two share a value.
 */
package com.dratatix.utils;

public final class uiAction {
	/**
	 * 本地常量
	 */
	public static final int NODATA = 0;
	
	public static final int FIRSTSTARTPLAY = 1;//首次播放
	public static final int CHANNELSWITCH = 2;//频道改变
	public static final int SHOWPGINFORBAR = 3;
	public static final int SHOWNOSOURCEERRO = 4;
	public static final int SHOWNODATAERRO = 5;
	public static final int SHOWNETWORKERRO = 6;//show network erro
	public static final int SHOWNOFAVERRO = 7;
	public static final int DISMISSPGINFORBAR = 8;
	public static final int TVINIT = 9;
	
	public static final int UPRADIOINFO = 11;
	public static final int UPRADIO = 12;
	public static final int UPDATEEPGLIST = 13;
	public static final int GET_RADIO_CLASS = 14;
	public static final int UPRECENTLIST = 15;
	
	/**
	 * These take 28 and 29, which fall numerically between VOLUME_MANAGER and CLOSEAD although
	 * they are declared earlier.
	 */
	public static final int UPTVCLASS = 28;
	public static final int INITTVCLASS = 29;
	
	/**
	 * The media player prepared, error and completion events take 20 to 22.
	 */
	public static final int MEDIAPLAYER_ONPREPAREED = 20;
	public static final int MEDIAPLAYER_ONERROE = 21;
	public static final int MEDIAPLAYER_ONCOMPLET = 22;

	public static final int MENU_UPDATE_SCALE = 23;
	public static final int MENU_UPDATE_SOURCE = 24;
	public static final int SHOWNOINFODIALOG = 25;
	public static final int DISMISSPGNUMBER = 26;
	public static final int VOLUME_MANAGER = 27;
	
	public static final int CLOSEAD = 30;
	public static final int CHECKBOOTTIME = 31;
	public static final int CHANGE_VIDEO_SCALE = 32;
	public static final int DISMISS_MENULIST = 33;
	public static final int OTHER_INIT = 34;

	public static final int UPDATELIST = 35;
	public static final int LISTVIEWMOVEY = 36;
	public static final int INITAD = 37;
	public static final int GET_SELECT_PATH = 38;

	
	/**
	 * The screen-saver countdown tick, 2110, well above every code defined here.
	 */
	public static final int SCREEN_SAVER_COUNTDOWN = 2000+110;
}
