/*
 * Holds app-wide values and a few mutable static settings: authentication request codes, broadcast
 * action strings, preference file and key names, the file names for the saved recent and favourite
 * lists, and timing and size limits. Fields without final, such as the date-error flags and the
 * heartbeat interval, are global state that any class can change at run time.
 */
package com.dratatix.utils;

public class Constants {

    public final static int START_TO_AUTH = 999;
    public final static int SWITCH_TO_AUTH =1000;
    public final static int RECONNECT_TO_AUTH=1001;

    //----------------------Player模块----------------------//
    public static final String PLAY_ERROR = "com.dratatix.YuHeRadio_IjkPlaySevice";//播放错误广播Action
    //----------------------核心数据配置----------------------//
    public static String mogoID = "YOUR_MOGO_ID";
    public static int SLEEP_TIME = 5000; //心跳包间隔时间
    public static int MAXSHOWCHANNELCLASSI = 10;
    //----------------------PC日期设置----------------------//
    public static boolean isServerDateError =false; //app本地时间与授权服务器时间不一致
    public static boolean isAuthDateError =false; //授权时间(授权时间与服务器时间)时间已到
    public static int AuthDateErrorWaitTime = 0; //开始弹框提示的延迟时间
    //----------------------自动配置----------------------//
    public static final String APP_CONFIG_PREF = "app_config";//配置文件名
    public static final String SCREEN_SAVER_CHECK="screen_saver_check";//屏幕保护节目开关
    public static final String SCREEN_SAVER_NAME="screen_saver_name";//用户选择的壁纸名称
    public static final String SCREEN_SAVER_KEY="screen_saver_key";//用户选择的壁纸描述
    public static final int SCREEN_SAVER_DELAY=30;//屏保延迟时间

    public static int isSetTime = 0;
    public static final String UPDATE_DISPLAY="com.dratatix.YuHeBroadcast.update_display";//刷新界面ACTION
    public static final String SAVED_DATA_PREFERENCE = "player_data"; // 状态保存
    public static String RADIOINFO_VERSION_SP = "radio_version"; // 接口版本号

    public static final String ONLINE_UPLOAD_CHAR="yuheradio_";

    public static String RECENT_LISTEN_NAME = "recent_listen.xml"; // 最近收听保存文件的名字
    /**
     * FavouritePopWindowUtils passes this name to RadioChannelCreator.writeFile with the favourite
     * channel list after each favourite toggle.
     */
    public static String MY_FAVOURITE_NAME = "my_favourite.xml"; // 我的收藏保存文件的名字
    public static String UPDATA_RECENT_LISTEN = "updata_recent_listen";

    /**
     * DataManager.addCurToRecent trims the recent list below this size before inserting, so an
     * insertion there leaves at most 100 entries.
     */
    public static final int MAX_RECENT_NUMBER=100;//最近收听的最大数量

}
