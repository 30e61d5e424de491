/*
 * Stores operation records in one SQLite table, each with an auto-assigned integer id, a function
 * id, a duration, a date-time string and a latitude/longitude pair. Inserts take their values from
 * a FuncInfo, and reads build one FuncInfo from each cursor row.
 */
package com.qb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_recorder";

	private static final String TABLE_NAME = "operation_info";

	public DatabaseHelper(Context context) {
		// Schema version 1; raising it makes onUpgrade drop and recreate the table, which loses
		// every stored row.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An integer primary key makes id an alias of rowid, so SQLite assigns it because insert
		// leaves it out.
		String sql = "CREATE TABLE IF NOT EXISTS operation_info(id integer primary key,fun_id varchar,dur_time varchar,datetime varchar,latitude double,longitude double)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public long insertOperationInfo(FuncInfo funcInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("fun_id", funcInfo.getFuncId());
		cv.put("datetime", funcInfo.getDate());
		cv.put("dur_time", funcInfo.getDuration());
		cv.put("latitude", funcInfo.getLatitude());
		cv.put("longitude", funcInfo.getLongitude());
		// The new row id, or -1 if the insert failed.
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	public ArrayList<FuncInfo> listAllOperationInfo() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		ArrayList<FuncInfo> list = null;
		// Returns null, not an empty list, when the table has no rows, so callers must check for
		// null.
		if (cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<FuncInfo>();
			do {
				list.add(new FuncInfo(cursor));
			} while (cursor.moveToNext());
		}
		// The cursor is closed right after the rows are turned into FuncInfo objects, so each
		// FuncInfo must take its values while it is being built.
		if (cursor != null) cursor.close();
		return list;
	}

	public void removeAllOperationInfo() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

	public void removeOperationInfo(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { String.valueOf(id) };
		db.delete(TABLE_NAME, "id=?", args);
	}

	/**
	 * Deletes one id per statement; a null or empty array does nothing, and ids with no matching
	 * row are skipped without error.
	 */
	public void removeOperationInfo(int[] ids) {
		if (ids != null && ids.length > 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			for (int i = 0; i < ids.length; ++i) {
				String[] args = { String.valueOf(ids[i]) };
				db.delete(TABLE_NAME, "id=?", args);
			}
		}
	}

}
