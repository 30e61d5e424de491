package com.qb.util;

import android.database.Cursor;

/**
 * operation_info 表中的一行
 */
public class FuncInfo {
	private int id;
	private String funcId;
	private String duration;
	private String date;
	private double latitude;
	private double longitude;

	public FuncInfo(String funcId, String duration, String date, double latitude, double longitude) {
		this.funcId = funcId;
		this.duration = duration;
		this.date = date;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public FuncInfo(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
		funcId = cursor.getString(cursor.getColumnIndexOrThrow("fun_id"));
		duration = cursor.getString(cursor.getColumnIndexOrThrow("dur_time"));
		date = cursor.getString(cursor.getColumnIndexOrThrow("datetime"));
		latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
		longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
	}

	public int getId() {
		return id;
	}

	public String getFuncId() {
		return funcId;
	}

	public String getDuration() {
		return duration;
	}

	public String getDate() {
		return date;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
