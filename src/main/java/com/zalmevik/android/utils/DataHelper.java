/*
 * Builds the database in two steps. The SmartOpenHelper is first opened through
 * getWritableDatabase so its create or upgrade step runs, then closed and reopened with
 * openDataBase. That second handle is shared by one SmartTable per table name, and getTableList
 * hands out the map keyed by the SmartOpenHelper table constants.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app database through SmartOpenHelper and offers one SmartTable per table. The
 * helper's database name and its DB_SQL are the same file name, so the file that onCreate fills
 * with the tables is the one openDataBase opens for the SmartTables.
 */
public class DataHelper {

	private static final String DB_NAME = "zalmevik.db";
	private static final int DB_VERSION = 1;

	private final SmartOpenHelper openHelper;
	private final Map<String, SmartTable> tableList = new HashMap<String, SmartTable>();

	/**
	 * Package-private; SmartApplication.getDataHelper builds it once and keeps it.
	 */
	DataHelper(Context context) throws IOException {
		openHelper = new SmartOpenHelper(context, DB_NAME, DB_VERSION, DB_NAME);
		// Opening through the helper runs onCreate (or onUpgrade) on the file; the direct handle
		// that the tables use is opened after the helper's own one is closed.
		openHelper.getWritableDatabase();
		openHelper.close();
		openHelper.openDataBase();
		// Every SmartTable gets this same handle, so they all read and write the one open file.
		SQLiteDatabase db = openHelper.getOpenDatabase();

		String[] tableNames = { SmartOpenHelper.TABLE_ALBUM, SmartOpenHelper.TABLE_MY_ALBUM,
				SmartOpenHelper.TABLE_ALBUM_DETAL, SmartOpenHelper.TABLE_ImageDetailList,
				SmartOpenHelper.TABLE_USERINFO, SmartOpenHelper.TABLE_CART_ITEM,
				SmartOpenHelper.TABLE_FRAME, SmartOpenHelper.TABLE_STICKER,
				SmartOpenHelper.TABLE_STORY_BOOK, SmartOpenHelper.TABLE_STORY_BOOK_IMAGES,
				SmartOpenHelper.TABLE_STORY_BOOK_STOCK_IMAGES, SmartOpenHelper.TABLE_FLIP_BOOK,
				SmartOpenHelper.TABLE_FLIP_BOOK_IMAGES, SmartOpenHelper.TABLE_FLIP_BOOK_STOCK_IMAGES,
				SmartOpenHelper.TABLE_Collage, SmartOpenHelper.TABLE_Notification };
		// A repeated name would overwrite the earlier entry, leaving one table object per name.
		for (String tableName : tableNames) {
			tableList.put(tableName, new SmartTable(db, tableName));
		}
	}

	/**
	 * Returns the map itself, not a copy, so a change made through it is seen by every caller.
	 */
	public Map<String, SmartTable> getTableList() {
		return tableList;
	}
}
