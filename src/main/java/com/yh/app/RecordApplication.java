/*
 * Holds process-wide state behind a static instance that onCreate assigns, so the static accessors
 * work only after onCreate has run. At startup it creates the app directory, builds UserInfo,
 * parses the version name into vers, loads the saved user from the record file map and starts a
 * location request whose callback fills address. Password and user changes all follow the same
 * pattern through RecordFileMapUtil: read the map, change a field, save it back.
 */
package com.yh.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.model.User;
import com.qb.util.LocationUtil;
import com.qb.util.SystemUtil;
import com.qb.util.UserInfo;
import com.yh.recorder.RecordFileMap;
import com.yh.util.DirectoryUtil;
import com.yh.util.RecordFileMapUtil;

import java.util.ArrayList;

public class RecordApplication extends Application {

	/**
	 * 保存历史所有activity
	 */
	private ArrayList<Activity> activity_list = new ArrayList<Activity>();
	/**
	 * Filled asynchronously by the location callback, so getAddress returns null until a matching
	 * result arrives.
	 */
	private String address;
	/**
	 * 保存当前用户信息
	 */
	private User user;
	/**
	 * 保存系统及历史相关信息
	 */
	private UserInfo userInfo;
	/**
	 * 版本信息
	 */
	public int[] vers;

	private static RecordApplication instance;

	public static RecordApplication getInstance() {
		return instance;
	}

	public static UserInfo getUserInfo() {
		return instance.userInfo;
	}

	public static User getUser_2() {
		return instance.user;
	}

	/**
	 * Updates the in-memory user, then persists its name, password and version type to the record
	 * file map.
	 */
	public static void setUser(User user) {
		instance.user = user;
		instance.saveUser(user);
	}

	/**
	 * Always returns true as written; the result does not reflect whether saveRecordFileMap
	 * succeeded.
	 */
	public static boolean savePrivacyPwd(String password) {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.setPrivacyFilePassword(password);
		RecordFileMapUtil.saveRecordFileMap(rfm);
		return true;
	}

	public static String getPrivacyPwd() {
		return RecordFileMapUtil.getRecordFileMap().getPrivacyFilePassword();
	}

	public static boolean isUploadEnableLog() {
		// True when the app_enabled flag is false or absent, or when the user info reports a
		// change.
		return !getUserInfo().getBoolean("app_enabled", false) || getUserInfo().isInfoChanged();
	}

	public static boolean isFirstOpen() {

		boolean first = getUserInfo().getBoolean("first_open", true);
		return first || getUserInfo().isVersionNoChanged();
	}

	public static String getTransferStateText(int transfer_code) {

		int resId = 0;
		switch (transfer_code) {
		case 1:
			resId = R.string.prompt_nonetwork;
			break;
		case 2:
			resId = R.string.prompt_nouser;
			break;
		case 0:
			resId = R.string.prompt_transfer_ava;
			break;
		case 3:
			resId = R.string.prompt_transfer_running;
			break;
		}

		return instance.getString(resId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because initUserInfo and loadUser below read instance.
		instance = this;
		DirectoryUtil.createAppDirectory();

		initUserInfo();

		loadUser();

		locate(this);
	}

	public String getAddress() {
		return address;
	}

	public void addActivity(Activity activity) {
		activity_list.add(activity);
	}

	/**
	 * Finishes every activity registered through addActivity; the list itself is not emptied.
	 */
	public void exit() {
		for (Activity at : activity_list) {
			at.finish();
		}
	}

	private void initUserInfo() {
		userInfo = new UserInfo(instance);
		BridgeData.setStoreMode();
		// The version name is split on dots, so "2.1.5" gives vers {2, 1, 5}. Any non-numeric part
		// makes Integer.parseInt throw.
		String[] names = SystemUtil.getVerName(instance).split("\\.");
		vers = new int[names.length];

		for (int i = 0; i < names.length; i++) {
			vers[i] = Integer.parseInt(names[i]);
		}
	}

	private void loadUser() {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		instance.user = rfm.getUser();
	}

	private void saveUser(User user) {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.setUserName(user.getName());
		rfm.setUserPassWord(user.getPwd());
		rfm.setNowVersion(user.getVersionType());
		RecordFileMapUtil.saveRecordFileMap(rfm);
	}

	private void locate(Context context) {

		final Callback callback = new Callback() {

			@Override
			public void onResult(Result result) {

				// Only results carrying code 9999 set address; all other results are ignored.
				if (result.resultCode == 9999)
					address = (String) result.data;
			}
		};

		// Network and GPS may both be requested with the same callback, so whichever matching
		// result arrives last sets address.
		if (LocationUtil.isNetworkPositionAvailable(context) && Connectivity.isNetworkAvailable(context))
			LocationUtil.getLocationByNetwork(context, callback);
		if (LocationUtil.isGPSAvailable(context))
			LocationUtil.getLocationByGPS(context, callback);

	}

}
