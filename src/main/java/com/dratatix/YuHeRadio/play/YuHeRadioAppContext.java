/*
 * Application subclass that, on start, records itself in a static field, builds file paths under
 * the app's files directory and sets up the global ImageLoader. Other code reaches these paths,
 * the relative radio request strings, the net id and a version string through getInstance, which
 * rebuilds the paths when they are not yet set. setDirFilePermission changes permissions on a file
 * or directory by running chmod.
 */
package com.dratatix.YuHeRadio.play;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dratatix.utils.L;

import java.io.File;

public class YuHeRadioAppContext extends Application {
	/**
	 * Set in onCreate; initVar dereferences it, so both initVar and getInstance need onCreate to
	 * have run first.
	 */
	private static YuHeRadioAppContext appContext;
	
	//地址
	private static String radioInfo = "radioinfo/?netid=";
	private static String radioClass = "radioclass";
	//工作目录
	private static String filesPath = null;
	//节目单地址
	private static String radioPath = filesPath + "radio.xml";
	//同步数据地址
	private static String radioInfoPath = filesPath + "radioinfo.xml";
	//分类地址
	private static String radioClassPath = filesPath + "radioclass.xml";
	//最近收听地址
	private static String recentListenPath = filesPath + "recent_listen.xml";
	//我的收藏地址
	private static String myFavouritePath = filesPath + "my_favourite.xml";

	/**
	 * Public and static, so a write anywhere changes what getRadioInfo returns; with 201 it gives
	 * radioinfo/?netid=201.
	 */
	public static String netId = "201";
	public static String yuheradioVer = "-1";

	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// Must come after the assignment above, because initVar reads appContext to find the files
		// directory.
		initVar();
		// Loader threads run two steps below normal priority, the newest request is served first,
		// each image is kept in memory at one size only, and disk cache files are named by an MD5
		// hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		//Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public static YuHeRadioAppContext getInstance() {
		if(filesPath == null){
			initVar();
		}
		return appContext;
	}



	static void initVar()
	{
		// The files directory plus a trailing slash, so each path below is that directory joined
		// directly with a file name.
		filesPath = appContext.getFilesDir()+"/";
		L.w("=====filesPath:"+filesPath);
		radioPath = filesPath + "radio.xml";
		radioInfoPath = filesPath + "radioinfo.xml";
		radioClassPath = filesPath + "radioclass.xml";
		recentListenPath = filesPath + "recent_listen.xml";
		myFavouritePath = filesPath + "my_favourite.xml";
	}

	
	public String getRadioInfo() {
		return radioInfo+netId;
	}
	
	public String getRadioClass() {
		return radioClass;
	}
	
	public String getFilesPath() {
		return filesPath;
	}
	
	public String getRadioPath()
	{
		return radioPath;
	}
	
	public String getRadioInfoPath()
	{
		return radioInfoPath;
	}
	
	public String getRadioClassPath()
	{
		return radioClassPath;
	}
	
	public String getRecentListenPath()
	{
		return recentListenPath;
	}
	
	public String getMyFavouritePath()
	{
		return myFavouritePath;
	}
	
	public String getNetId()
	{
		return netId;
	}
	
	public String getRadioVer() {
		return yuheradioVer;
	}
	
	/**
	 * Writes the static field, so the new value is seen by every reader in the process.
	 */
	public void setRadioVer(String radioVer) {
		yuheradioVer = radioVer;
	}
	
	/***
	 * 设置文件or目录权限
	 */
	public void setDirFilePermission(File dir){
		// Runs "chmod 755" on the path in a separate process and waits for it; a file is tried
		// once more when that fails. Exceptions are printed, not thrown.
		String cmd;
		Runtime runtime;
		Process process;
		int result = -1;
		
		try {
			if (dir.isDirectory()){
				cmd = "chmod 755 "+dir;
				runtime = Runtime.getRuntime();
				process = runtime.exec(cmd);
				result = process.waitFor();
			}
			if (dir.isFile()){
				cmd = "chmod 755 "+dir;
				runtime = Runtime.getRuntime();
				process = runtime.exec(cmd);
				result = process.waitFor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Retries only when the first run did not exit with 0 and the path is a file; the retry
		// starts chmod again without waiting for it. A missing path leaves result at -1, but it is
		// neither file nor directory, so nothing runs.
		if(result != 0){
			if (dir.isFile()){
				try {
					if (dir.isDirectory()){
						cmd = "chmod 755 "+dir;
						runtime = Runtime.getRuntime();
						process = runtime.exec(cmd);
					}
					if (dir.isFile()){
						cmd = "chmod 755 "+dir;
						runtime = Runtime.getRuntime();
						process = runtime.exec(cmd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
