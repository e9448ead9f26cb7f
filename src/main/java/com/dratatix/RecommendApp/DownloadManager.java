/*
 * Queues APK downloads on a two-thread pool and reports progress to a caller's Handler.
 * startDownload records a task in the waiting map under the app package, posts a waiting message
 * and submits the task. When a pool thread picks the task up, it moves itself to the downloading
 * map, streams the HTTP GET body into the cache directory and posts progress text, then a success
 * message carrying the file path. Both maps are shared across threads, and each access locks the
 * map itself. Every way a task ends removes its package from the downloading map, so isDownloading
 * turns false again.
 */
package com.dratatix.RecommendApp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.interplug.RecommendAppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;

public class DownloadManager {
	/**
	 * Maps package name to task for downloads a pool thread has begun; entries leave in the
	 * finally block or in downloadFailed.
	 */
	private final Map<String,DownloadAppThread> downloadingAppThreadMap=new HashMap<String,DownloadAppThread>();
	/**
	 * Maps package name to task for downloads submitted but not yet begun; a task removes its own
	 * entry as soon as it starts to run.
	 */
	private final Map<String,DownloadAppThread> waitingDownloadAppThreadMap=new HashMap<String,DownloadAppThread>();
	/**
	 * Pool size: at most two downloads run at once, and later submissions queue inside the
	 * executor while staying in the waiting map.
	 */
	private final int MAX_DOWNLOAD_THREAD=2;
	ExecutorService service;

	private DownloadManager() {
		service = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD);
	}

	/**
	 * The JVM initializes this holder once, on its first use in getInstance, so exactly one
	 * manager and one pool are ever built.
	 */
	static class RecommendAppDownloadManagerHolder {
		final static DownloadManager _RECOMMEND_APP_DOWNLOAD_MANAGER = new DownloadManager();
	}

	public static DownloadManager getInstance() {
		return RecommendAppDownloadManagerHolder._RECOMMEND_APP_DOWNLOAD_MANAGER;
	}
	
	/**
	 * True while the package is submitted but no pool thread has begun it; both the manager lock
	 * and the map lock are taken.
	 */
	public synchronized boolean isWaitingDownload(RecommendAppBean _Bean) {
		boolean result=false;
		synchronized (waitingDownloadAppThreadMap) {
			if(waitingDownloadAppThreadMap.get(_Bean.getAppPkg())!=null){
				result=true;
			}
		}
	    return result;
	}
	
	
	/**
	 * True from the moment a pool thread starts the task until it finishes or fails.
	 */
	public synchronized boolean isDownloading(RecommendAppBean _Bean) {
		boolean result=false;
		synchronized (downloadingAppThreadMap) {
			if(downloadingAppThreadMap.get(_Bean.getAppPkg())!=null){
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Always returns WAITING, since a task reaches the downloading map only once the pool runs it.
	 * The waiting entry goes in before submit so that a thread starting at once finds the entry
	 * and removes it, rather than leaving it behind.
	 */
	public ThreadStatus startDownload(Context _Context,RecommendAppBean _RecommendAppBean,Handler _Handler) {
		DownloadAppThread downloadAppThread = new DownloadAppThread(
				_RecommendAppBean, _Context, _Handler);
		synchronized (waitingDownloadAppThreadMap) {
			waitingDownloadAppThreadMap.put(_RecommendAppBean.getAppPkg(), downloadAppThread);
		}
		updateDownloadProgress(_RecommendAppBean, _Context.getString(R.string.app_wait_download), _Handler);
		service.submit(downloadAppThread);
		return ThreadStatus.WAITING;	
	}
	
	/**
	 * Sends an APP_PROGRESS_TEXT message whose Bundle holds the text under "message" and the bean
	 * under "bean", so the receiver can tell which app the text belongs to.
	 */
	void updateDownloadProgress(RecommendAppBean bean, String msgStr,
			Handler handler) {
		Log.w(Contanst.LIBRARY_TAG, "updateDownloadProgress:" + msgStr);
		Message message = handler
				.obtainMessage(Contanst.APP_PROGRESS_TEXT);
		Bundle bundle = new Bundle();
		bundle.putString("message", msgStr);
		bundle.putSerializable("bean", bean);
		message.setData(bundle);
		handler.sendMessage(message);
	}
	
	enum ThreadStatus{
		DOWNLOADING,
		WAITING;
	}
	
	/**
	 * Runs as a Runnable handed to the pool, not as a thread of its own.
	 */
	private class DownloadAppThread extends Thread{
		
		private  RecommendAppBean downloadAppBean=null;
		private  Context mContext=null;
		private  Handler handler;
		
		public DownloadAppThread(RecommendAppBean bean,Context context,Handler uiHandler){
			downloadAppBean=bean;
			mContext=context;
			handler=uiHandler;
		}
		
		@Override
		public void run() {
			// Adding to downloading before removing from waiting means the two checks are never
			// both false during the handoff.
			synchronized (downloadingAppThreadMap) {
				downloadingAppThreadMap.put(downloadAppBean.getAppPkg(), this);
			}
			synchronized (waitingDownloadAppThreadMap) {
				waitingDownloadAppThreadMap.remove(downloadAppBean.getAppPkg());
				Log.w(Contanst.LIBRARY_TAG, "appThread start DownloadAppThread:"+downloadAppBean.getAppPkg()+",wait:"+waitingDownloadAppThreadMap.size());
			}
			updateDownloadProgress(downloadAppBean,
					mContext.getString(R.string.app_is_downloading), handler);
			// A null or empty URL fails at once, without a request.
			if(downloadAppBean.getAppDownloadUrl()!=null&&!downloadAppBean.getAppDownloadUrl().isEmpty()){
				HttpConnectHelper.HttpResponseResult result;
				// A null result or any thrown exception ends in downloadFailed.
				try {
					result = new HttpConnectHelper(downloadAppBean.getAppDownloadUrl().trim()).executeHttpGet();
					if(result==null) {
						downloadFailed();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					downloadFailed();
					return;
				}

				HttpResponse httpResponse = result.getHttpResponse();
				InputStream in = null;
				FileOutputStream os = null;
				if (httpResponse != null) {
					Log.w(Contanst.LIBRARY_TAG, "====="
							+ httpResponse.getStatusLine()
									.getStatusCode());
					// Only status 200 is written to disk; any other status, or a missing response,
					// goes to downloadFailed.
					if(httpResponse.getStatusLine().getStatusCode()==200){
						try {
							in = httpResponse.getEntity().getContent();
							byte[] buffer = new byte[50 * 1024];
							String downloadAppPath = mContext
									.getCacheDir().getAbsoluteFile()
									+ "/"
									+ downloadAppBean.getAppApkName();
							Log.w(Contanst.LIBRARY_TAG,
									"=====downloadAppPath:"
											+ downloadAppPath);
							String cacheDirPath = mContext.getCacheDir()
									.getCanonicalPath();
							// The APK name is appended to the cache path as given, so its
							// canonical path must lie under the cache directory. For a name such
							// as ../x the check throws, and the catch below posts the exception
							// text without writing a file.
							if (!new File(downloadAppPath).getCanonicalPath()
									.startsWith(cacheDirPath + File.separator)) {
								throw new IOException(
										"apk name outside cache dir: "
												+ downloadAppBean.getAppApkName());
							}
							long total = httpResponse.getEntity()
									.getContentLength();
							long hasDown = 0;
							int char_num;
							os=new FileOutputStream(downloadAppPath);
							while ((char_num = in.read(buffer)) != -1) {
								os.write(buffer, 0, char_num);
								hasDown += char_num;
								// Percent is hasDown*100/total in long arithmetic, multiplied
								// first so integer division keeps precision. For example, 25600 of
								// 102400 bytes gives 2560000/102400 = 25%. One message is posted
								// per chunk read.
								updateDownloadProgress(
										downloadAppBean,
										mContext.getString(R.string.app_downloading_progress)
												+ (hasDown * 100)
												/ total + "%", handler);
							}
							// make the downloaded file readable by other processes (the installer)
							String cmdStr = "chmod 644 "
									+ downloadAppPath;
							doCmd(cmdStr);
							updateDownloadProgress(
									downloadAppBean,
									mContext.getString(R.string.app_download_finish),
									handler);
							// The success message carries the saved path in obj rather than in a
							// Bundle.
							Message message = handler
									.obtainMessage(Contanst.APP_DOWNLOAD_SUCCESS);
							message.obj = downloadAppPath;
							handler.sendMessage(message);
						} catch (Exception _Exception) {
							_Exception.printStackTrace();
							updateDownloadProgress(
									downloadAppBean,
									mContext.getString(R.string.app_download_exception),
									handler);
						}finally{
							if(in!=null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if(os!=null) {
								try {
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Runs on success and failure alike, which lets the package be
							// downloaded again.
							synchronized (downloadingAppThreadMap) {
								downloadingAppThreadMap.remove(downloadAppBean.getAppPkg());
							}
						}
					} else {
						downloadFailed();
					}
				} else {
					downloadFailed();
				}
			}else{
				downloadFailed();
			}
		}

		/** A download that ends without a file: the tile says so, and the app may be tried again. */
		private void downloadFailed() {
			synchronized (downloadingAppThreadMap) {
				downloadingAppThreadMap.remove(downloadAppBean.getAppPkg());
			}
			updateDownloadProgress(
					downloadAppBean,
					mContext.getString(R.string.app_download_exception),
					handler);
		}
	}
	
	
	/**
	 * Runs the command and waits for it to exit; returns true only when the exit code is 0. If
	 * exec throws or the wait is interrupted, waitFor stays -1 and the result is false.
	 */
	public static boolean doCmd(String cmdStr) {
		int waitFor = -1;
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmdStr);
			waitFor = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean result = false;
		if (waitFor == 0) {
			Log.w(Contanst.LIBRARY_TAG, "do cmd success,cmd:" + cmdStr);
			result = true;
		} else {
			Log.e(Contanst.LIBRARY_TAG, "do cmd failed,cmd:" + cmdStr);
			result = false;
		}
		return result;
	}
}
