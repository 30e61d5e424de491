/*
 * Version-dependent limits and app version details. The current version type is loaded from the
 * persisted record file map when this class first loads, and the three version numbers come from
 * the running RecordApplication instance. That instance must therefore exist before the class is
 * touched. Each getMax* method maps type 0 to the free limit, types 1 and 2 to the paid limit and
 * any other type to -1. setVersionType changes the type and writes it back to the map.
 */
package com.yh.config;

import android.content.Context;

import com.qb.util.SystemUtil;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.recorder.RecordFileMap;
import com.yh.util.RecordFileMapUtil;

public class VersionsConfig {
	// 版本控制区
	public final static int MAX_NUM_OF_PRIVACY_FILE_FREE = 5;
	private final static int MAX_NUM_OF_PRIVACY_FILE_PAID = Integer.MAX_VALUE;
	/**
	 * 60 * 1000 = 60000 ms, one minute.
	 */
	public final static long MAX_TIME_OF_CALL_RECORD_FREE = 60 * 1000;//毫秒
	private final static long MAX_TIME_OF_CALL_RECORD_PAID = Long.MAX_VALUE;
	public final static long MAX_TIME_OF_BG_RECORD_FREE = 60 * 1000;
	private final static long MAX_TIME_OF_BG_RECORD_PAID = Long.MAX_VALUE;
	/**
	 * Normal recordings have no time cap even in the free version.
	 */
	public final static long MAX_TIME_OF_NORMAL_RECORD_FREE = Long.MAX_VALUE ;
	private final static long MAX_TIME_OF_NORMAL_RECORD_PAID = Long.MAX_VALUE;

	/**
	 * Static fields initialise in textual order, so this reads the record file map before the
	 * three version numbers below are fetched.
	 */
	public static int VERSION_TYPE = getVersionType();
	private final static int VERSION_HIGH = RecordApplication.getInstance().vers[0];
	private final static int VERSION_MIDDLE = RecordApplication.getInstance().vers[1];
	private final static int VERSION_LOW = RecordApplication.getInstance().vers[2];
	
	
	/**
	 * Maps the "record_quality" user setting, which defaults to 1, to a ratio. A setting of 0
	 * gives -0.1, 1 gives 0.4 and 2 gives 1.0; any other value falls through and keeps the default
	 * of 0.4.
	 */
	public static float getCompressionRatio(){
		int quality = RecordApplication.getUserInfo().getInt("record_quality", 1);
		float ratio  = 0.4f;
		switch (quality) {
		case 0:
			ratio = -0.1f;//普通质量
			break;
		case 1:
			ratio = 0.4f;
			break;
		case 2:
			ratio = 1.0f;
			break;
		default:
			break;
		}
		return ratio;
	}
	/**
	 * 获取版本名称字符串。形式为“1.3.9”
	 */
	public static String getStringVersionNo(){
		// For version numbers 1, 3 and 9 this builds "1.3.9".
		StringBuilder sb = new StringBuilder();
		sb.append(VERSION_HIGH);
		sb.append(".");
		sb.append(VERSION_MIDDLE);
		sb.append(".");
		sb.append(VERSION_LOW);
		return sb.toString();
	}
	/**
	 * 获取整数形式版本号
	 */
	public static int getIntVersionNo(){
		return SystemUtil.getIntVersionNo(VERSION_HIGH, VERSION_MIDDLE, VERSION_LOW);
	}
	
	/**
	 * The type is written only when it differs from the current one. When it does, it is also
	 * stored in the record file map and saved, so the next cold start reads the new type. The
	 * method returns true only when a change was made.
	 */
	public static boolean setVersionType(int versionType) {
		boolean isChanged = false;
		if (VERSION_TYPE != versionType) {
			VERSION_TYPE = versionType;
			RecordFileMap  map = RecordFileMapUtil.getRecordFileMap();
			map.setNowVersion(versionType);
			RecordFileMapUtil.saveRecordFileMap(map);
			isChanged = true;
		}
		return isChanged;
	}
	
	public static String getVersionTypeName(Context context) {
		String typeName = "";
		// Only types 0 and 1 have names; type 2 and any other type give an empty string.
		switch (VERSION_TYPE) {
		case 0:
			typeName = context.getString(R.string.version_free);
			break;
		case 1:
			typeName = context.getString(R.string.version_paid);
			break;
		}
		return typeName;
	}
	
	/**
	 * Returns -1 when VERSION_TYPE is not 0, 1 or 2, so callers must treat a negative result as
	 * "no known limit".
	 */
	public static long getMaxTimeOfNormalRecord() {
		long value = -1;
		switch (VERSION_TYPE) {
		case 0:
			value = MAX_TIME_OF_NORMAL_RECORD_FREE;
			break;
		case 1:
			value = MAX_TIME_OF_NORMAL_RECORD_PAID;
			break;
		case 2:
			value = MAX_TIME_OF_NORMAL_RECORD_PAID;
			break;
		}
		return value;
	}
	
	public static long getMaxTimeOfCallRecord() {
		long value = -1;
		switch (VERSION_TYPE) {
		case 0:
			value = MAX_TIME_OF_CALL_RECORD_FREE;
			break;
		case 1:
			value = MAX_TIME_OF_CALL_RECORD_PAID;
			break;
		case 2:
			value = MAX_TIME_OF_CALL_RECORD_PAID;
			break;
		}
		return value;
	}
	
	public static long getMaxTimeOfBgRecord() {
		long value = -1;
		switch (VERSION_TYPE) {
		case 0:
			value = MAX_TIME_OF_BG_RECORD_FREE;
			break;
		case 1:
			value = MAX_TIME_OF_BG_RECORD_PAID;
			break;
		case 2:
			value = MAX_TIME_OF_BG_RECORD_PAID;
			break;
		}
		return value;
	}
	
	
	/**
	 * For type 0 this returns 5; for types 1 and 2 it returns Integer.MAX_VALUE, which in practice
	 * means no limit.
	 */
	public static int getMaxNumOfPrivacyFile() {
		int value = -1;
		switch (VERSION_TYPE) {
		case 0:
			value = MAX_NUM_OF_PRIVACY_FILE_FREE;
			break;
		case 1:
			value = MAX_NUM_OF_PRIVACY_FILE_PAID;
			break;
		case 2:
			value = MAX_NUM_OF_PRIVACY_FILE_PAID;
			break;
		}
		return value;
	}
	
	/**
	 * Called during static initialisation, so it depends on RecordFileMapUtil being usable at that
	 * point.
	 */
	private static int getVersionType() {
		RecordFileMap  map = RecordFileMapUtil.getRecordFileMap();
		int type = map.getNowVersion();
		return type;
	}
}
