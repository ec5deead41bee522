/*
 * Creates and versions the SQLite database that holds two tables, a name-mapping table and a
 * picture-path table. getHelper hands out one shared, lazily built instance. onCreate builds both
 * tables on a fresh install, and onUpgrade adds the picture-path table to a version 1 database.
 * Downgrades are routed through the same upgrade switch.
 */
package com.obrevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database
	// version.

	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "TinyScan.db";

	/**
	 * Shared instance, built on the first getHelper call and kept for every later call.
	 */
	public static MyDbHelper helper;

	public MyDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 获取数据库帮助类实例
	 */
	public static synchronized MyDbHelper getHelper(Context context) {
		// The method is synchronized, so concurrent first callers still build only one helper; the
		// Context of the first call is the one kept.
		if (helper == null) {
			helper = new MyDbHelper(context);
		}
		return helper;
	}

	/**
	 * Column constants for both tables: TABLE_NAME1 with startpath, endpath, processtype and flag
	 * describe PicturePath, and id is the key column of each table.
	 */
	public static abstract class NameMaps implements BaseColumns {
		public static final String TABLE_NAME = "NameMaps";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_REALNAME = "realname";
		public static final String COLUMN_SHOWNAME = "showname";
		public static final String TABLE_NAME1 = "PicturePath";
		public static final String COLUMN_STARTPATH = "startpath";
		public static final String COLUMN_ENDPATH = "endpath";
		public static final String COLUMN_TYPE = "processtype";
		public static final String COLUMN_FLAG = "flag";
	}

	private static final String TEXT_TYPE = " String";
	private static final String COMMA_SEP = ",";
	/**
	 * Expands to "CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT,realname
	 * String,showname String);".
	 */
	private static final String SQL_CREATE_NAMEMAPS = "CREATE TABLE "
			+ NameMaps.TABLE_NAME + "(" + NameMaps.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + NameMaps.COLUMN_REALNAME
			+ TEXT_TYPE + COMMA_SEP + NameMaps.COLUMN_SHOWNAME + TEXT_TYPE
			+ ");";
	private static final String SQL_CREATE_PICTUREPATH = "CREATE TABLE "
			+ NameMaps.TABLE_NAME1 + " (" + NameMaps.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + NameMaps.COLUMN_TYPE
			+ " INTEGER" + COMMA_SEP + NameMaps.COLUMN_STARTPATH + TEXT_TYPE
			+ COMMA_SEP + NameMaps.COLUMN_FLAG + " BOOLEAN" + COMMA_SEP
			+ NameMaps.COLUMN_ENDPATH + TEXT_TYPE + " );";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_NAMEMAPS);
		db.execSQL(SQL_CREATE_PICTUREPATH);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version 1 database needs work: it lacks PicturePath, which onCreate builds for
		// new installs at version 2.
		switch (oldVersion) {

		case 1:
			db.execSQL(SQL_CREATE_PICTUREPATH);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding stops the framework's default downgrade, which throws. oldVersion is then
		// above 2, so the switch reaches default and the schema is left unchanged.
		onUpgrade(db, oldVersion, newVersion);
	}
}
