/*
 * Reads and writes one SQLite table with string values only: inserts and updates turn parallel
 * column and value arrays into ContentValues, and reads copy each cursor row into lists or
 * PhotoSelection objects before the cursor is closed, so no Cursor leaves a method. Every database
 * step runs while holding the lock of the shared db object, which orders it against any other
 * SmartTable call on the same database.
 */
package com.zalmevik.android.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Row access to one table of the app database. All tables share one SQLiteDatabase, and every
 * call locks on it, so the tables can be used from the UI thread and from background tasks.
 * Values given as arrays are bound as parameters; where clauses given as text are used as they
 * are.
 */
public class SmartTable {

	private final SQLiteDatabase db;
	private final String tableName;

	/**
	 * Package-private, so tables are made within this package; db serves both as the connection
	 * and as the lock.
	 */
	SmartTable(SQLiteDatabase db, String tableName) {
		this.db = db;
		this.tableName = tableName;
	}

	/**
	 * Throws SQLException when the row breaks a key (an existing row is kept as it is).
	 */
	public long insertRow(String[] columns, String[] values) {
		ContentValues contentValues = toContentValues(columns, values);
		synchronized (db) {
			return db.insertOrThrow(tableName, null, contentValues);
		}
	}

	/**
	 * One list per row, holding the values in the order of columns. Empty when nothing matches.
	 */
	public List<List<String>> readSpecificRows(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		List<List<String>> rows = new ArrayList<List<String>>();
		synchronized (db) {
			// A null columns array selects every column and a null selection every row; other null
			// arguments drop their clause.
			Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having,
					orderBy);
			try {
				while (cursor.moveToNext()) {
					List<String> row = new ArrayList<String>();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// SQL NULL comes back as null and numeric values come back as their text.
						row.add(cursor.getString(i));
					}
					rows.add(row);
				}
			} finally {
				cursor.close();
			}
		}
		return rows;
	}

	/**
	 * Image rows as PhotoSelection, each field taken from the column of its name (null when that
	 * column is not among columns).
	 */
	public ArrayList<PhotoSelection> readMyImageRows(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		ArrayList<PhotoSelection> rows = new ArrayList<PhotoSelection>();
		synchronized (db) {
			Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having,
					orderBy);
			try {
				while (cursor.moveToNext()) {
					// Fields are looked up by column name, so the order of columns does not
					// matter; Logitude is looked up exactly as spelled.
					rows.add(new PhotoSelection(
							getValue(cursor, "ImageUrl"),
							getValue(cursor, "ImageThumbUrl"),
							getValue(cursor, "ImageName"),
							getValue(cursor, "ImageId"),
							getValue(cursor, "IsStockShot"),
							getValue(cursor, "CaptureDate"),
							getValue(cursor, "LocalPath"),
							getValue(cursor, "SubStoreName"),
							getValue(cursor, "Latitude"),
							getValue(cursor, "Logitude"),
							getValue(cursor, "ISMYALBUM"),
							getValue(cursor, "SubStoreId"),
							getValue(cursor, "MediaType"),
							getValue(cursor, "ImageLocationID"),
							getValue(cursor, "StockShotLevel")));
				}
			} finally {
				cursor.close();
			}
		}
		return rows;
	}

	public void deleteRow(String whereClause) {
		synchronized (db) {
			// A null whereClause deletes every row, as truncateTable does.
			db.delete(tableName, whereClause, null);
		}
	}

	public void updateRow(String[] columns, String[] values, String whereClause) {
		ContentValues contentValues = toContentValues(columns, values);
		synchronized (db) {
			db.update(tableName, contentValues, whereClause, null);
		}
	}

	public void truncateTable() {
		synchronized (db) {
			db.delete(tableName, null, null);
		}
	}

	/**
	 * values needs at least columns.length entries or the loop throws
	 * ArrayIndexOutOfBoundsException; extra values are ignored, and a repeated column keeps its
	 * last value, so columns {a, a} with values {1, 2} store a = 2.
	 */
	private static ContentValues toContentValues(String[] columns, String[] values) {
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		return contentValues;
	}

	private static String getValue(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}
}
