/*
 * Helpers for ad downloading. They start the database-driven ad initialization on a background
 * thread, choose a storage directory for an ad file based on free space, and measure free space on
 * the data and external partitions. They also index ad beans by refid and open the ad info HTTP
 * stream. getDownloadFilePath uses the two free-space readers: it prefers external storage and
 * falls back to the app files directory only when the data partition has more free space than
 * MAX_DATA_PARTITION_SIZE.
 */
package com.dratatix.ad;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.SparseArray;

import com.dratatix.dispatch_url.DomainUtils;
import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;

public class CommonUtils {

    public static void setAuthority(String path){

        // Runtime.exec only starts the chmod process and does not wait for it. The success log
        // therefore means the command was launched, not that the permissions changed.
        String command="chmod 777 "+path;

        Runtime runtime=Runtime.getRuntime();
        try {
            runtime.exec(command);
            L.i("set authority success");
        }catch(IOException e){
            L.i("set authority failed");
            e.printStackTrace();
        }

    }

	/**
	 * 数据空间的最小大小
	 */
	public static final int MIN_DATA_PARTITION_SIZE = 1024 * 1024 * 3;

	/**
	 * ROM数据空间的最大值
	 */
	public static final int MAX_DATA_PARTITION_SIZE = 1024 * 1024 * 10 + MIN_DATA_PARTITION_SIZE;
	
	/**
	 * 点播,收音机开关机广告更新语句
	 */
	public static final String UPDATE_BOOT_AD_SQL = "update "+DatabaseHelper.AD_ITEM_TABLE +" set played_times=played_times+1 where refid=? and download_finish=1";
	
	/**
	 * Returns at once. Each call starts its own thread, which runs DatabaseUtils.adDataInit with
	 * the given types.
	 */
	public static void startDownloadAd(Context context,final int[] initType){
		final Context mContext = context;
		new Thread(){
			@Override
			public void run() {
				DatabaseUtils utils = new DatabaseUtils(mContext);
				L.w("=====adDataInit!!!!!!!!");
				utils.adDataInit(initType);
			}
		}.start();
	}	
	
	/**
	 * 
	 * 根据广告资源大小选择资源目录
	 * @param mContext
	 * @param adFileSize
	 * @return
	 */
	public static String getDownloadFilePath(Context mContext,int adFileSize) {
		
        long sdcardAvailableSize = getSdcardPartitionSize();//SDCARD可用空间
        long dataAvailableSize = getDataPartitionSize();
                
        // The comparison below is strict. With the card unmounted the SD free size is 0, so any
        // non-negative size falls through to internal storage. Internal storage is used only when
        // more than 13 MiB (3 MiB + 10 MiB = 13,631,488 bytes) is free; otherwise the result is
        // null.
        String directoryPath =  null;
        //优先使用sd卡
        if (adFileSize<sdcardAvailableSize) {
        	directoryPath = Environment.getExternalStorageDirectory().getPath()+"/ad/";
		}else if(dataAvailableSize>MAX_DATA_PARTITION_SIZE){
			
			directoryPath = mContext.getFilesDir().getAbsolutePath() +"/ad/";
		}
		
		if(directoryPath!=null){
			File directory = new File(directoryPath);
			// mkdir creates only the final ad folder, so null is returned if that fails, for
			// example when the parent is missing. A folder that already exists is returned as it
			// is.
			if(!directory.exists()){
				boolean flag = directory.mkdir();
				if(flag){
					return directoryPath;
				}else{
					return null;
				}
			}					
		}
		
		L.i("sdcardAvailableSize:" + sdcardAvailableSize + "======dataAvailableSize:" + dataAvailableSize);
		return directoryPath;
	}
	
	/**
	 * 获取data分区可用大小
	 * @return
	 */
    public static long getDataPartitionSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        int blockSize = stat.getBlockSize();
        int availableBlocks = stat.getAvailableBlocks();
        return blockSize * (long) availableBlocks;// 注意类型转换，否则可能会造成溢出
    }	
    
    /**
	 * 获取sdcard区可用大小
	 * @return
	 */
    public static long getSdcardPartitionSize(){
    	long size = 0;
    	String status = Environment.getExternalStorageState();
    	// Reports 0 when external storage is not mounted.
    	if(Environment.MEDIA_MOUNTED.equals(status)){
	    	File path = Environment.getExternalStorageDirectory();  
	        StatFs sf = new StatFs(path.getPath());  
	        long blockSize = sf.getBlockSize();
	        long availCount = sf.getAvailableBlocks();  
	        size = blockSize * availCount; 
    	}
        return size;
    }
    
    /**
     * 广告信息和typeid映射
     * @param srcAdItemBeans
     * @return
     */
    public static SparseArray<AdItemBean> getAdItemByTypeId(List<AdItemBean> srcAdItemBeans) {
		
		// Keyed by refid, so a later bean with the same refid replaces an earlier one. Null or
		// empty input gives an empty array.
		SparseArray<AdItemBean> resultBeanSparseArray = new SparseArray<AdItemBean>();
		if (srcAdItemBeans != null && srcAdItemBeans.size() > 0) {
			for (AdItemBean adItemBean : srcAdItemBeans) {
				resultBeanSparseArray.put(adItemBean.getRefId(), adItemBean);
			}
		}
		return resultBeanSparseArray;
	}
	
	/**
	 * Returns the response body stream only for HTTP 200, and the caller must close it. Any other
	 * status, a null result, a missing server URL or an IOException gives null.
	 */
	public InputStream getAdInfoStream(Context context){
		DomainUtils.setServerType(8);		
		String serverPath = DomainUtils.getRequestUrl(context);
		
		if(serverPath != null){
			L.i("************************************serverPath="+serverPath);
			try {
				// The base path is joined to adinfo directly, with no separator inserted.
				String adinfoPath =  serverPath+ "adinfo";
				L.i("------------------------adinfoPath="+adinfoPath);
				HttpConnectHelper adConnectHelper = new HttpConnectHelper(adinfoPath);
				HttpConnectHelper.HttpResponseResult httpResponseResult = adConnectHelper.executeHttpGet();
				
				if (httpResponseResult != null) {
					HttpResponse httpResponse = httpResponseResult.getHttpResponse();
					if(httpResponse.getStatusLine().getStatusCode()==200){
						InputStream is = httpResponse.getEntity().getContent();
						return is;
					}
				}	
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
