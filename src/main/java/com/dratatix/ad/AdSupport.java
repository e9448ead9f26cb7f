/*
 * Serves advertisement records from the local SQLite ad_item table to the UI and loads their
 * images. The items for each ad position are read lazily by refid into static lists and cached.
 * They are handed out round-robin, using one static counter per position. A message posted to
 * adUpdateHandler, with the position code as its what, reloads that position's list after new data
 * arrives. The list loaders read the Context stored by getInstance, so getInstance must be called
 * before any list is loaded.
 */
package com.dratatix.ad;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratatix.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AdSupport {

	public static final int DIALOG_AD = 99;
	public static final int TIPS_AD = 98;

	/**
	 * Position codes. The codes handled below serve both as the refid queried in ad_item and as
	 * the what of update messages.
	 */
	public static final int BOOT_AD = 1;
	public static final int MENU_AD = 2;
	public static final int SPOTS_AD = 3;
	public static final int LIVE_VOLUME_AD = 4;
	public static final int LIVE_SWITCH_AD = 5;
	public static final int LIVE_LIST_AD = 6;
	public static final int LIVE_CORNER_AD = 7;
	public static final int LIVE_EPG_AD = 8;
	public static final int DIBBLING_VOLUME_AD = 9;
	public static final int DIBBLING_HOMEPAGE_AD = 10;
	public static final int DIBBLING_CORNER_AD = 11;
	public static final int DIBBLING_PAUSE_AD = 12;
	public static final int DIBBLING_BUFFER_AD = 13;
	//点播开机广告......
	public static final int DIBBLING_BOOT_AD = 15;
	//直播开机广告
	public static final int LIVE_BOOT_AD = 14;
	//直播频道信息广告
	public static final int LIVE_INFO_AD = 16;
	//数字广播动画广告
	public static final int YUHE_RADIO_MAIN_AD = 12;
	
	/**
	 * Selects every item of one position; the position code is bound to the refid parameter as a
	 * string.
	 */
	public static final String QUERY_AD_SQL = "select * from "
			+ DatabaseHelper.AD_ITEM_TABLE + " where refid=?";
	/**
	 * getAnalysisData binds 1 here, so only rows whose download_finish equals 1 are returned.
	 */
	public static final String QUERY_All = "select * from "
			+ DatabaseHelper.AD_ITEM_TABLE + " where download_finish=?";

	private  static AdSupport adSupport;
	private static Context mContext;
	/**
	 * Next index to hand out for each rotating position. These are static, so all callers share
	 * one rotation, and it carries on across list reloads.
	 */
	public static int programSwitchAdCount = 0;
	public static int programInfoAdCount = 0;
	public static int epgAdCount = 0;
	//数字广播广告
	public static int radioAdCount = 0;
	/**
	 * Keeps the bitmap that readAdBitmap last returned, so that the next call can recycle it.
	 */
	private static List<Bitmap> tmpBitmaps = new ArrayList<Bitmap>();

	private static List<AdItemUiInterface> programSwitchAd;
	private static List<AdItemUiInterface> epgAd;
	private static List<AdItemUiInterface> programInfoAd;
	private static List<AdItemUiInterface> appStartAd;
	//数字广播广告
	private static List<AdItemUiInterface> radioAd;
	
	/**
	 * Creates the single instance on the first call, but replaces the stored Context on every
	 * call. getAdItemsById and updatePlayedTimes read that Context.
	 */
	public static AdSupport getInstance(Context context){
		if(adSupport == null){
			adSupport = new AdSupport();
		} 
		mContext = context;
		return adSupport;
	}

	/**
	 * 获取广告信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<Intent> getAnalysisData(Context context) {
		SQLiteDatabase sqLiteDatabase= DatabaseHelper.getDatabase(context);
		List<Intent> intents = new ArrayList<Intent>();
		if (sqLiteDatabase != null) {
			L.i("getAnalysisData:execute sql:" + QUERY_All);
			Cursor cursor = sqLiteDatabase.rawQuery(QUERY_All,
					new String[] { Integer.toString(1) });
			if (cursor != null) {
				L.i("cursor is not null:count=" + cursor.getCount());

				while (cursor.moveToNext()) {
					L.e("backHandler 4:record ad user action");
					L.e("id="
							+ cursor.getInt(cursor.getColumnIndex("id")));
					L.e("title="
							+ cursor.getString(cursor.getColumnIndex("title")));
					L.e("played_times="
							+ cursor.getInt(cursor
									.getColumnIndex("played_times")));

					// Builds one user_action Intent per finished row, tagged with position
					// LIVE_INFO_AD (16). Extras 1, 2 and 3 carry id, title and played_times as
					// strings; for example, id 7 becomes "7".
					Intent intent = new Intent();
					intent.setAction("user_action");
					intent.putExtra("position", LIVE_INFO_AD);
					intent.putExtra("1",
							"" + cursor.getInt(cursor.getColumnIndex("id")));
					intent.putExtra("2", ""
							+ cursor.getString(cursor.getColumnIndex("title")));
					intent.putExtra(
							"3",
							""
									+ cursor.getInt(cursor
											.getColumnIndex("played_times")));
					intents.add(intent);
				}
				cursor.close();
			} else {
				L.e("广告用户行为失败,没有取到广告信息");
			}
			// This closes the shared connection from DatabaseHelper. The next getDatabase call
			// finds it closed and opens a new one.
			sqLiteDatabase.close();
		}
		return intents;
	}

	/**
	 * 从文件中读取广告图片
	 * 
	 * @param src
	 * @return
	 */
	public static Bitmap readAdBitmap(String src, Context context) {

		Bitmap bitmap = null;
		if (src != null && !src.isEmpty()) {

			// Earlier bitmaps are recycled before decoding, so a Bitmap returned by a previous
			// call becomes unusable once this method is called again with a non-empty path.
			if (tmpBitmaps.size() > 0) {
				for (Bitmap tmpBitmap : tmpBitmaps) {
					L.w("recycle bitmap:" + tmpBitmap.getHeight());
					tmpBitmap.recycle();
				}
				tmpBitmaps.clear();
			}

			try {
				// decodeFile returns null for a missing or undecodable file. In that case null is
				// returned and nothing is cached, as also happens for a null or empty path.
				bitmap = BitmapFactory.decodeFile(src);
				if (bitmap != null) {
					L.i("success read the bitmap=" + src);
					tmpBitmaps.add(bitmap);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 获取不同类别的广告
	 * 
	 * @param adType
	 * @return
	 */
	public AdItemUiInterface getAdItemUiInterface(int adType) {

		List<AdItemUiInterface> adItems = null;
		AdItemUiInterface ai = null;
		// Each rotating case loads its list once, then returns items in order and wraps around.
		// With three items and the counter at 3, the counter resets to 0, item 0 is returned and
		// the counter ends at 1. Unknown types return null.
		switch (adType) {
		case LIVE_SWITCH_AD:
			if (programSwitchAd == null) {
				programSwitchAd = getAdItemsById(LIVE_SWITCH_AD);
			}

			adItems = programSwitchAd;
			if (adItems != null && !adItems.isEmpty()) {
				// The wrap happens before indexing, so a counter at or past the size (a reload
				// can shorten the list) becomes 0 instead of reading past the end.
				if (programSwitchAdCount >= adItems.size()) {
					programSwitchAdCount = 0;
				}
				ai = adItems.get(programSwitchAdCount++);
			}
			break;
		case LIVE_INFO_AD:
			if (programInfoAd == null) {
				programInfoAd = getAdItemsById(LIVE_INFO_AD);
			}

			adItems = programInfoAd;
			if (adItems != null && !adItems.isEmpty()) {
				if (programInfoAdCount >= adItems.size()) {
					programInfoAdCount = 0;
				}
				ai = adItems.get(programInfoAdCount++);
			}
			break;
		case LIVE_EPG_AD:
			if (epgAd == null) {
				epgAd = getAdItemsById(LIVE_EPG_AD);
			}

			adItems = epgAd;
			if (adItems != null && !adItems.isEmpty()) {
				if (epgAdCount >= adItems.size()) {
					epgAdCount = 0;
				}
				ai = adItems.get(epgAdCount++);
			}
			break;
		case LIVE_BOOT_AD:
			if (appStartAd == null) {
				appStartAd = getAdItemsById(LIVE_BOOT_AD);
			}

			adItems = appStartAd;
			if (adItems != null && !adItems.isEmpty()) {
				// The boot ad does not rotate: the first item is returned on every call.
				ai = adItems.get(0);
			}
			break;
		case YUHE_RADIO_MAIN_AD:
			if (radioAd == null) {
				radioAd = getAdItemsById(YUHE_RADIO_MAIN_AD);
			}
			adItems = radioAd;
			if (adItems != null && !adItems.isEmpty()) {
				if (radioAdCount >= adItems.size()) {
					radioAdCount = 0;
				}
				ai = adItems.get(radioAdCount++);
			}
			break;
		default:
			break;
		}

		return ai;
	}
	
	/**
	 * Runs on the main thread. A message whose what is a handled position code replaces that
	 * cached list with a fresh query, and leaves the rotation counter unchanged.
	 */
	static Handler adUpdateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case AdSupport.LIVE_SWITCH_AD:
				L.w("=====update ad:programSwitchAd");
				programSwitchAd = getAdItemsById(AdSupport.LIVE_SWITCH_AD);
				break;
			case AdSupport.LIVE_INFO_AD:
				L.w("=====update ad:programInfoAd");
				programInfoAd = getAdItemsById(AdSupport.LIVE_INFO_AD);
				break;
			case AdSupport.LIVE_EPG_AD:
				L.w("=====update ad:epgAd");
				epgAd = getAdItemsById(AdSupport.LIVE_EPG_AD);
				break;
			case AdSupport.LIVE_BOOT_AD:
				L.w("=====update ad:appStartAd");
				appStartAd = getAdItemsById(AdSupport.LIVE_BOOT_AD);
				break;
			case AdSupport.YUHE_RADIO_MAIN_AD:
				radioAd = getAdItemsById(AdSupport.YUHE_RADIO_MAIN_AD);
				break;
			default:
				break;
			}
		}
	};		
	
	public static Handler getAdUpdateHandler(){
		return adUpdateHandler;
	}

	/**
	 * 更新播放次数
	 * 
	 * @param id
	 */
	private void updatePlayedTimes(int id) {
		SQLiteDatabase sqLiteDatabase = DatabaseHelper
				.getDatabase(mContext);
		String sql_update = "update " + DatabaseHelper.AD_ITEM_TABLE
				+ " set played_times=0 where refid=" + id;
		if (sqLiteDatabase != null) {
			L.i("updatePlayedTimes:execute sql:" + sql_update);
			sqLiteDatabase.execSQL(sql_update);
		}
	}

	/**
	 * 根据id获取广告
	 * 
	 * @param adType
	 * @return
	 */
	private static List<AdItemUiInterface> getAdItemsById(int adType) {
		// Returns null only when the cursor is null; otherwise it returns a list that may be
		// empty. It relies on the Context stored by getInstance.
		List<AdItemUiInterface> list = null;
		SQLiteDatabase sqLiteDatabase= DatabaseHelper
				.getDatabase(mContext);
		L.i("getAdItemsById:execute sql:" + QUERY_AD_SQL);
		Cursor cursor = sqLiteDatabase.rawQuery(QUERY_AD_SQL,
				new String[] { Integer.toString(adType) });
		if (cursor != null) {
			L.i("cursor is not null:count=" + cursor.getCount());
			list = new ArrayList<AdItemUiInterface>();

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String typeName = cursor.getString(cursor
						.getColumnIndex("typename"));
				int width = cursor.getInt(cursor.getColumnIndex("width"));
				int height = cursor.getInt(cursor.getColumnIndex("height"));
				int size = cursor.getInt(cursor.getColumnIndex("size"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String imgPath = cursor.getString(cursor
						.getColumnIndex("file_path"));
				String link = cursor.getString(cursor.getColumnIndex("link"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				int refId = cursor.getInt(cursor.getColumnIndex("refid"));
				long playtimes = cursor.getInt(cursor
						.getColumnIndex("played_times"));

				AdItemUiInterface ai = new AdItemUiInterface(id, typeName,
						width, height, size, title, duration, refId, playtimes);

				// Rows with a null or empty link are dropped. Kept rows take their image path from
				// file_path.
				if (link != null && !"".equals(link)) {
					ai.setAdImagePath(imgPath);
					list.add(ai);
				}
			}
			cursor.close();
		} else {
			L.i("cursor is null");
		}

		return list;
	}
}
