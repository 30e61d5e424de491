package com.qb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.util.FuncInfo;
import com.qb.util.FuncInfoUtil;
import com.qb.util.SystemUtil;
import com.qb.util.UserInfo;
import com.yh.app.RecordApplication;
import com.yh.config.VersionsConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传设备信息 (手机号, 设备号, 版本) 和操作记录; 成功后记下已上传的设备信息并删除已上传的记录
 */
public class LogService extends Service {
	private static final String LOG_URL = "http://mobile.vendor.example/apps/justrecord/log";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				upload();
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void upload() {
		String mobile = SystemUtil.getMobileNumber(this);
		String deviceId = SystemUtil.getDeviceId(this);
		ArrayList<FuncInfo> infos = FuncInfoUtil.listAllOperationInfo();
		try {
			JSONObject json = new JSONObject();
			json.put("mobile_no", mobile == null ? "" : mobile);
			json.put("device_id", deviceId == null ? "" : deviceId);
			json.put("version", VersionsConfig.getStringVersionNo());
			JSONArray operations = new JSONArray();
			if (infos != null) {
				for (FuncInfo info : infos) {
					JSONObject op = new JSONObject();
					op.put("fun_id", info.getFuncId());
					op.put("dur_time", info.getDuration());
					op.put("datetime", info.getDate());
					op.put("latitude", info.getLatitude());
					op.put("longitude", info.getLongitude());
					operations.put(op);
				}
			}
			json.put("operations", operations);
			Callback.Result result = Connectivity.connectServerByPost(LOG_URL, null, json.toString());
			if (result.resultCode != 9999 || new JSONObject((String) result.data).getInt("success") != 0) return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		UserInfo userInfo = RecordApplication.getUserInfo();
		userInfo.putBoolean("app_enabled", true);
		userInfo.putString("log_mobile", mobile);
		userInfo.putString("log_device_id", deviceId);
		if (infos != null) FuncInfoUtil.removeOperationInfo(infos);
	}
}
