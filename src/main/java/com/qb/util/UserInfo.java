package com.qb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yh.config.VersionsConfig;

/**
 * 系统及历史相关信息 (SharedPreferences)
 */
public class UserInfo {
	private Context context;
	private SharedPreferences sp;

	public UserInfo(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public boolean putBoolean(String key, boolean value) {
		return sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public boolean putInt(String key, int value) {
		return sp.edit().putInt(key, value).commit();
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public boolean putString(String key, String value) {
		return sp.edit().putString(key, value).commit();
	}

	/**
	 * 上次上传日志时的手机号、设备号与当前的是否不同 (LogService 上传后保存 log_mobile / log_device_id)
	 */
	public boolean isInfoChanged() {
		return !same(getString("log_mobile", null), SystemUtil.getMobileNumber(context))
				|| !same(getString("log_device_id", null), SystemUtil.getDeviceId(context));
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public boolean isVersionNoChanged() {
		return getInt("soft_version", 0) != VersionsConfig.getIntVersionNo();
	}

	/**
	 * 该类型(2 普通, 3 后台, 4 通话)的录音是否自动存入隐私文件夹
	 */
	public boolean autoSaveToPrilist(int recordType) {
		return getBoolean("auto_prilist_" + recordType, false);
	}

	public void autoSaveToPrilist(boolean normal, boolean call, boolean bg) {
		sp.edit().putBoolean("auto_prilist_2", normal).putBoolean("auto_prilist_4", call)
				.putBoolean("auto_prilist_3", bg).commit();
	}
}
