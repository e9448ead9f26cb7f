/*
 * Owns the ad SQLite database ad.db through one helper and one shared writable connection, both
 * created lazily and reopened when the connection is found closed. Three tables are created:
 * ad_constants holds the ad version, ad_classification has one row per type id, and ad_item holds
 * each ad's size, title, file path, link, duration, refid, play count and download flag. An
 * upgrade drops all three tables and recreates them empty.
 */
package com.dratatix.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratatix.utils.L;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ad.db";
	private static DatabaseHelper instance = null;
	private static SQLiteDatabase sqLiteDatabase = null;

	// 定义表名
	public static final String AD_CONSTANTS_TABLE = "ad_constants";
	public static final String AD_CLASSIFICATION_TABLE = "ad_classification";
	public static final String AD_ITEM_TABLE = "ad_item";
	// 定义建表语句
	public static final String CREATE_AD_CONSTANTS_TABLE_SQL = "create table if not exists "
			+ AD_CONSTANTS_TABLE + "(ad_version varchar(20) primary key " + ")";

	public static final String CREATE_AD_CLASSIFICATION_TABLE_SQL = "create table if not exists "
			+ AD_CLASSIFICATION_TABLE
			+ "(typeid integer primary key,typename varchar(60),ver integer "
			+ ")";

	public static final String CREATE_AD_ITEM_TABLE_SQL = "create table if not exists "
			+ AD_ITEM_TABLE
			+ "(id integer primary key,typename varchar(60), "
			+ "width integer,height integer,size integer,title varchar(200),"
			+ "file_path varchar(200),link varchar(200),duration integer,"
			+ "refid integer,played_times integer,download_finish integer"
			+ ")";

	/**
	 * Raising this makes onUpgrade run on existing installs, which discards all stored ad data.
	 */
	public static final int DB_VERSION = 2;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		L.i("DatabaseHelper constructor");
	}

	/**
	 * Private, so callers go through getDatabase; the helper lives for the whole process unless
	 * getDatabase resets it.
	 */
	private static synchronized DatabaseHelper getInstance(Context mContext) {
		if (instance == null) {
			L.i("create ad databaseHelper instance");
			instance = new DatabaseHelper(mContext);
		}
		return instance;
	}
	
	/**
	 * Synchronized on the class together with getInstance, so concurrent callers share one
	 * connection. If the connection was closed, as getAnalysisData does, the helper is dropped and
	 * a new helper and connection are created.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context){
		if(sqLiteDatabase == null){
			sqLiteDatabase = getInstance(context).getWritableDatabase();
		}
		if(!sqLiteDatabase.isOpen()){
			L.i("sqLiteDatabase is closed ,new instance");
			instance = null;
			sqLiteDatabase = getInstance(context).getWritableDatabase();
		}
		return sqLiteDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		L.i("create table begin================");
		db.execSQL(CREATE_AD_CONSTANTS_TABLE_SQL);
		db.execSQL(CREATE_AD_CLASSIFICATION_TABLE_SQL);
		db.execSQL(CREATE_AD_ITEM_TABLE_SQL);
		L.i("create table finish================");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables before recreating them, because onCreate uses "if not exists" and on
		// its own would leave the old tables in place.
		db.execSQL("DROP table if exists " + AD_CONSTANTS_TABLE);
		db.execSQL("DROP table if exists " + AD_CLASSIFICATION_TABLE);
		db.execSQL("DROP table if exists " + AD_ITEM_TABLE);
		onCreate(db);
	}
}
