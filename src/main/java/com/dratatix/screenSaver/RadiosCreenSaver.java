/*
 * Maintains the screen-saver image list. The last known list is loaded from a JSON file in the
 * external storage ad/ folder. A fresh XML list is fetched in a background task and merged with
 * it, images not yet on disk are downloaded, and the showable list is refreshed. xmlList holds the
 * latest feed, jsonList mirrors the persisted list, and showList holds downloaded visible items.
 * The constructor fills the lists from the file. downloadXml starts LoadTask, which runs readXml,
 * compareUpdate and loadFile off the main thread. onPostExecute then notifies the screen saver or
 * the main activity.
 */
package com.dratatix.screenSaver;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.ad.CommonUtils;
import com.dratatix.ad.DatabaseHelper;
import com.dratatix.dispatch_url.DataInfo;
import com.dratatix.dispatch_url.pub.HandlerCallback;
import com.dratatix.utils.HttpConnectHelper;
import com.dratatix.utils.L;
import com.dratatix.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class RadiosCreenSaver implements Serializable {
	
	private static final long serialVersionUID = 3773047291916039119L;
	
	/**
	 * When this is null at the end of a load, the main activity is notified instead.
	 */
	private ScreenSaver screenSaver;
	/**
	 * Null before the first fetch and whenever readXml fails; compareUpdate then skips merging.
	 */
	private List<ScreenSaverItem>xmlList;
	/**
	 * Every known item, written back to the JSON file after each change.
	 */
	private List<ScreenSaverItem>jsonList=new ArrayList<ScreenSaverItem>();
	/**
	 * Items that are downloaded, have a path and are flagged to show. getShowList hands out this
	 * same list object, which the background task changes.
	 */
	private List<ScreenSaverItem>showList=new ArrayList<ScreenSaverItem>();
	/**
	 * At most one running at a time; see downloadXml.
	 */
	LoadTask loadTask;
	private String xmlPath="http://service.example/radioscreensaver/";
	private String jsonBasePath;
	private String jsonName="ScreenSaver.json";
	private YuHeRadioMain mainActivty;
	
	public RadiosCreenSaver(YuHeRadioMain mainActivity){
		this.mainActivty=mainActivity;
		// Directory of the cached JSON list. It ends with a separator, so file names are appended
		// directly.
		this.jsonBasePath=Environment.getExternalStorageDirectory().getPath()+"/ad/";
		// A missing file gives an empty string from readfile and null from getlistByJson, which
		// updateList treats as an empty list.
		ScreenSaverItem[]items=getlistByJson(readfile(jsonBasePath+jsonName),ScreenSaverItem[].class);
		this.updateList(items);

	}
	
	public void setScreenSaver(ScreenSaver screenSave){
		this.screenSaver=screenSave;
	}
	
	public void downloadXml(){
		// A new task starts only when none exists or the last one finished or was cancelled, so
		// repeated calls during a load do nothing; the string argument is ignored by
		// doInBackground.
		if(loadTask==null||loadTask.getStatus()==AsyncTask.Status.FINISHED||loadTask.isCancelled()){
			loadTask=new LoadTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		}
	}
	
	/**
	 * Merges the fetched list into the cached one, matched by screensid. Example: cached id 5 with
	 * ver 1 is downloaded. A feed entry id 5 ver 2 gets isDownLoad false, so loadFile fetches it
	 * again. A feed entry id 5 ver 1 with the same link inherits the cached flag and path. Feed
	 * items unknown to the cache keep their parsed state, and cached ids missing from the feed are
	 * dropped.
	 */
	public void compareUpdate(){
		List<ScreenSaverItem> newlist=new ArrayList<ScreenSaverItem>();
		if(xmlList!=null&&xmlList.size()>0){
			for (int i = 0; i < xmlList.size(); i++) {
				boolean isAdd=false;
				for (int j = 0; j < jsonList.size(); j++) {
					if(!xmlList.get(i).getScreensid().equals(jsonList.get(j).getScreensid())){
						continue;
					}else {
						// Keep the download state only if version and link are unchanged
						if(xmlList.get(i).getVar().equals(jsonList.get(j).getVar())
								&&xmlList.get(i).getLink().equals(jsonList.get(j).getLink())){
							xmlList.get(i).setIsDownLoad(jsonList.get(j).getIsDownLoad());
							xmlList.get(i).setPath(jsonList.get(j).getPath());
							
						}else{
							xmlList.get(i).setIsDownLoad(false);
						}
						newlist.add(xmlList.get(i));
						isAdd=true;
						break;
					}
				}
				if(!isAdd){
					newlist.add(xmlList.get(i));
				}
			}
			ScreenSaverItem[]items=new ScreenSaverItem[newlist.size()];
			newlist.toArray(items);
			// Rebuilds jsonList and showList from the merged items and persists them before
			// downloading, so the file follows the feed even if every download fails.
			this.updateList(items);
			saveListTOJson(jsonList);
			loadFile(jsonList);
		}else {
			L.i("---hhh---:xmlList == null");
		}
	}
	
	/**
	 * Replaces both lists; a null or empty argument leaves them empty. Each item is offered to
	 * jsonList through Tools.addToList. Only items that are downloaded, have a path and have an
	 * isshow value that Tools.toBoolean accepts go to showList.
	 */
	public void updateList(ScreenSaverItem... items){
		showList.clear();
		jsonList.clear();
		if(items==null||items.length<=0){
		}else {
			for (ScreenSaverItem item : items) {
				if(item.getIsDownLoad()&&Tools.toBoolean(item.getIsshow())&&item.getPath()!=null){
					Tools.addToList(showList, item);
				}
				Tools.addToList(jsonList, item);
			}
		}
	}
	
	/**
	 * Adds to showList without clearing it; used after a single download finishes.
	 */
	public void updateShowList(ScreenSaverItem... items){
		if(items!=null&&items.length>0)
		for (ScreenSaverItem item : items) {
			if(item.getIsDownLoad()&&Tools.toBoolean(item.getIsshow())&&item.getPath()!=null){
				Tools.addToList(showList, item);
			}
		}
	}
	
	public List<ScreenSaverItem> getShowList(){
		return showList;
	}
	
	/**
	 * Downloads, in list order, every item not yet marked downloaded, with one HTTP GET each. A
	 * failed item keeps isDownLoad false and is tried again on a later call. The whole list is
	 * saved after each successful file, so progress survives an interruption.
	 */
	public void loadFile(List<ScreenSaverItem> list){
		if(list!=null&&list.size()>0){
			for (ScreenSaverItem item : list) {
				if(item.getIsDownLoad())
				continue;
				else {
					long sdcardSize=CommonUtils.getSdcardPartitionSize();
					long dataParSize=CommonUtils.getDataPartitionSize();
					L.w("=====sdcardSize:"+sdcardSize+"=====dataParSize:"+dataParSize);
					// Stops all downloads when no SD card partition is reported (size 0) and the
					// data partition has at most 3145728 bytes, that is 3 MiB.
					if(sdcardSize==0&&dataParSize<=3145728L){
						L.w("=====data partition is too small ,stop download");
						break;
					}else{
						L.i("image file name :"+item.getLink()+",start download file");
						String imagePath=item.getLink();
						HttpConnectHelper.HttpResponseResult responseResult=null;
						try {
							responseResult=new HttpConnectHelper(imagePath).executeHttpGet();
							// A null result ends the loop for all remaining items; a result
							// without a response only skips this one.
							if(responseResult==null){
								break;
							}else if(responseResult.getHttpResponse()==null){
								continue;
							}else {
								HttpResponse result = responseResult.getHttpResponse();
								StatusLine status = result.getStatusLine();
								int code = status.getStatusCode();
								// Any other status leaves the item undownloaded and logs nothing.
								if (code == 200) {
									InputStream is = result.getEntity().getContent();
									// getContentLength is -1 when the server sends no length. The
									// value is passed to CommonUtils to choose a location and is
									// otherwise only logged.
									int serverFileLength = (int) result.getEntity().getContentLength();
									Log.e("", "--------serverFileLength----------"+serverFileLength);
									String basePath=CommonUtils.getDownloadFilePath(mainActivty, serverFileLength);
									if(basePath!=null){
										// The name comes from the feed, so the joined path must
										// stay inside basePath. For example, a name of ../x.jpg
										// resolves outside it, and the item is skipped.
										String savePath=basePath+item.getName();
										if(!isInsideFolder(basePath, savePath)){
											L.w("=====invalid file name:"+item.getName()+", skip download");
											continue;
										}
										item.setPath(savePath);
										// The flag is set only after the whole stream is written,
										// so a partial file is overwritten on the next attempt.
										boolean saveResult=saveFile(is, serverFileLength,item.getPath());
										if(saveResult){
											item.setIsDownLoad(true);
											saveListTOJson(list);
											updateShowList(item);
										}
									}else {
										// No download location available: stop downloading
										return;
									}		
								}
							}
						}catch (MalformedURLException e) {
							e.printStackTrace();
							Log.e("", "MalformedURLException");
						}catch (IOException e) {
							Log.e("", "IOException");
							e.printStackTrace();
						}catch (ClassCastException e) {
							Log.e("", "file url error,convert ftp to http,see the image file path");
						}catch (NullPointerException e) {
							Log.e("", "NullPointerException");
							e.printStackTrace();
						}finally{
							if(responseResult!=null){
								responseResult.getHttpClient().getConnectionManager().shutdown();
							}
						}
					}
				}
			}
		}else {
			L.i("---hhh---:loadFile  List == null");
		}
	}
	
	/**
	 * Uses basePath itself as the directory when it ends in a separator, otherwise its parent. The
	 * separator appended to the canonical base keeps a sibling such as /sdcard/ad2 from passing
	 * for /sdcard/ad. getCanonicalPath resolves .. and symbolic links and may throw IOException,
	 * which loadFile catches.
	 */
	private static boolean isInsideFolder(String basePath, String filePath) throws IOException {
		File baseDir = basePath.endsWith("/") || basePath.endsWith(File.separator)
				? new File(basePath) : new File(basePath).getAbsoluteFile().getParentFile();
		if (baseDir == null) {
			return false;
		}
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

	/**
	 * Copies the stream to the file in 2048-byte chunks, replacing any existing file. Returns true
	 * only when the copy and close complete; serverFileLength is only logged next to the bytes
	 * written.
	 */
	public boolean saveFile(InputStream is,int serverFileLength,String saveFilePath ){
		boolean result=false;
		BufferedInputStream bis = new BufferedInputStream(is);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(saveFilePath);
			int len = 0;
			byte[] buf = new byte[2048];
			int hasWriteSize = 0;
			 while ((len = bis.read(buf)) != -1) {
	                fos.write(buf, 0, len); 
	                hasWriteSize += len; 
			}	 
			fos.flush();
			fos.close();
			L.i("============hasWriteSize=" + hasWriteSize + " --------------serverFileLength=" + serverFileLength);
			is.close();
			result=true;
		} catch (FileNotFoundException e) {
			L.e("FileNotFoundException*****" + e.getMessage()+"  result=");
		} catch (IOException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes the list as JSON to the cache file through saveFile; returns false for a null list.
	 */
	public boolean saveListTOJson(List<ScreenSaverItem> list){
		boolean result=true;
		ByteArrayInputStream bos=null;
		if(list==null){
			L.i("---hhh---:saveListTOJson  List == null");
			result=false;
		}else {
			String json=getJsonByList(list);
			try {
				bos=new ByteArrayInputStream(json.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			result=saveFile(bos, json.length(),jsonBasePath+jsonName);
		}
		return result;
	}
	
	
	
	/**
	 * Joins each element's Gson output with commas inside brackets, so two items give
	 * [{...},{...}]. Returns null for a null or empty list.
	 */
	public <E> String getJsonByList(List<E> list){
		String result;
		if(list!=null&&list.size()>0){
			StringBuilder strJson=new StringBuilder("[");
			Gson gson=new Gson();
			for (int i = 0; i < list.size(); i++) {
				if(i!=list.size()-1){
					strJson.append(gson.toJson(list.get(i))+",");
				}else {
					strJson.append(gson.toJson(list.get(i)));
				}	
			}
			strJson.append("]");
			result=strJson.toString();
		}else {
			result=null;
			L.i("---hhh---:getJsonByList-  List == null");
		}
		return result;
	}
	/**
	 * Returns null for a null or empty string, and for malformed JSON, whose exception is
	 * swallowed.
	 */
	public <T>T getlistByJson(String json,Class<T>classOfT){
		Gson gson=new Gson();
		T result=null;
		if(!TextUtils.isEmpty(json)){
			try {
				result=gson.fromJson(json, classOfT);
			} catch (JsonSyntaxException e) {
		
			}
		}
		return result;
	}
	
	/**
	 * Joins the lines without their line breaks, which JSON tolerates. Returns an empty string
	 * when the file is absent, and whatever was read before an I/O error.
	 */
	public String readfile(String filePath){
		String res="";
		File file=new File(filePath);
		if(file.exists()){
			try {  
				InputStream in = new BufferedInputStream(new FileInputStream(file));  
				BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));    
				String tmp=null;
				while((tmp=br.readLine())!=null){  
					res+=tmp;  
				}  
				in.close();
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Synchronized, so concurrent callers on this instance run their updates one after another.
	 * The item's path and getVar value fill the two placeholders of the ad_item update.
	 */
	public synchronized void updateFileStatus(ScreenSaverItem item) {
		SQLiteDatabase db = DatabaseHelper.getDatabase(mainActivty );
		if (db != null) {
			String updateSql = "update ad_item set download_finish=1,file_path=? where id=?";
			L.i("updateSql=" + updateSql);
			db.execSQL(updateSql, new Object[]{item.getPath(), item.getVar()});
		}
	}

	public void main(String[] args) {
		HandlerCallback callback=new HandlerCallback(){
			@Override
			public boolean handleMessage(Message msg) {
				return super.handleMessage(msg);
			}

			@Override
			public void onGetDataFailed(String message) {
				super.onGetDataFailed(message);
			}

			@Override
			public void onGetDataSuccess(Map<Integer, DataInfo> messageMap) {
				super.onGetDataSuccess(messageMap);
				if(messageMap!=null&&messageMap.size()>0){
					DataInfo d=messageMap.get(9);
					String domin=d.getDataUrl();
					String s=domin+"radioscreensaver/";
				}
			}
			
		};
		
	  
	}
	
	/**
	 * Uses a fresh client per call and shuts it down afterwards. BasicResponseHandler throws for
	 * status 300 and above, and any failure leaves the empty result. When the body was decoded as
	 * ISO-8859-1, re-encoding with that charset restores the original bytes, which are then read
	 * as UTF-8.
	 */
	public String getStringByUrl(String url){
		String outputString ="";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			outputString = httpclient.execute(httpget,responseHandler);
			outputString = new String(outputString.getBytes("ISO-8859-1"),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		return outputString;
	}
	
	/**
	 * Returns the body stream only for status 200, otherwise null. The connection is not shut down
	 * here, so the caller reads and closes the stream.
	 */
	public static InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		InputStream is = null;
		HttpConnectHelper connectHelper = new HttpConnectHelper(urlStr);
		HttpConnectHelper.HttpResponseResult responseResult = connectHelper.executeHttpGet();
		if (responseResult == null) {
			L.e("getServerVer HttpResponseResult is null");
		} else {
			HttpResponse result = responseResult.getHttpResponse();
			StatusLine status = result.getStatusLine();
			int code = status.getStatusCode();
			if (code == 200) {
				InputStream stream = result.getEntity().getContent();
				is = stream;
			}
		}
		return is;
	}


	/**
	 * Pull-parses a feed of item elements, taking the attributes screensid, ver, isshow and
	 * duration and the child title and link text. For example, <item screensid="3"
	 * ver="2"><title>A</title><link>u</link></item> becomes one item with those four values. A
	 * title or link outside an item is ignored because song is null there. Any exception, such as
	 * malformed XML, makes the whole result null rather than a partial list.
	 */
	public List<ScreenSaverItem> readXml(InputStream inputstream){
		List<ScreenSaverItem> songs = new ArrayList<ScreenSaverItem>();
		ScreenSaverItem song = null;
		org.xmlpull.v1.XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(inputstream, "utf-8");
			int eventcode = pullParser.getEventType();
			while (eventcode != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
				switch (eventcode) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tagName = pullParser.getName();
					if (tagName.equalsIgnoreCase("rss")) {

					} else if (tagName.equalsIgnoreCase("channel")) {
					} else if (tagName.equalsIgnoreCase("titel")) {
					} else if (tagName.equalsIgnoreCase("item")) {
						song = new ScreenSaverItem();
						int attrCount = pullParser.getAttributeCount();
						for (int i = 0; i < attrCount; i++) {

							String attrName = pullParser.getAttributeName(i);
							if (attrName.equalsIgnoreCase("screensid")) {
								String attrValue = pullParser.getAttributeValue(i);
								song.setScreensid(attrValue);
							}else if(attrName.equalsIgnoreCase("ver")){
								String attrValue = pullParser.getAttributeValue(i);
								song.setVar(attrValue);
							}else if(attrName.equalsIgnoreCase("isshow")){
								String attrValue = pullParser.getAttributeValue(i);
								song.setIsshow(attrValue);
							}else if(attrName.equalsIgnoreCase("duration")){
								String attrValue = pullParser.getAttributeValue(i);
								song.setDuration(attrValue);
							}
							
						}

					} else if (tagName.equalsIgnoreCase("title")) {
						if (song != null) {
							song.setTitle(pullParser.nextText());
						}
					} else if (tagName.equalsIgnoreCase("link")) {
						if (song != null)
							song.setLink(pullParser.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					if (pullParser.getName().equalsIgnoreCase("item")) {
						if (song != null) {
							songs.add(song);
						}
						// Only the item's own end tag closes it; other children leave it open.
						song = null;
					}
					break;
				}
				eventcode = pullParser.next();
			}
		} catch (Exception e) {
			songs = null;
			e.printStackTrace();
		}
		return songs;

	}
	
	/**
	 * Runs the fetch, merge and downloads on the thread pool; nothing touches the UI until
	 * onPostExecute.
	 */
	private class LoadTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			InputStream is=null;
			// An IOException here leaves is null and is only logged; parsing and merging still
			// run.
			try {
				is = getInputStreamFromUrl(xmlPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			xmlList=readXml(is);
			// The merge and every download happen inside this call, so the task finishes only
			// after each pending image was attempted.
			compareUpdate();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the downloads. With no screen saver attached, the main
			// activity's startTime is called; otherwise the screen saver's adapter is refreshed.
			if(screenSaver==null){
				mainActivty.startTime();
			}else {
				screenSaver.notifyAdapter();
			}
		}
		
		@Override
		protected void onCancelled() {
			
		}
	}

}
