/*
 * Downloads one cloud recording. onStartCommand stores the request and starts the shared
 * SocketManager, and the fetch begins at once or on LOGIN_SUCCESS. Any other registered notice
 * ends the service: it unregisters, calls shutdown and stops itself. isFetching allows only one
 * download at a time.
 */
package com.yh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.logic.CloudeTransfer;
import com.notice.INoticeHandler;
import com.notice.Notice;
import com.notice.NoticeManager;
import com.yh.config.DirecotoryConfig;

import priradex.netrecorder.net.SocketManager;
import priradex.netrecorder.notice.NetRecordNotice;
import priradex.netrecorder.notice.SocketNotice;
import priradex.netrecorder.thread.RecordFetcher;

/**
 * 下载一条云端录音到录音目录, 文件名为 <date><id>.ogg
 */
public class CloudFetchService extends Service implements INoticeHandler {
	public static boolean isFetching = false;

	private static final String[] TYPES = { SocketNotice.LOGIN_SUCCESS, SocketNotice.LOGIN_FAIL,
			SocketNotice.CONNECTION_LOST, SocketNotice.TIMEOUT, SocketNotice.UNKNOW_HOST, SocketNotice.IO_ERROR,
			NetRecordNotice.RECORD_FETCH_SUCCESS };

	private int date;
	private int id;
	private short totalSN;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request that arrives while a fetch is running is dropped, not queued.
		if (isFetching || intent == null) return START_NOT_STICKY;
		isFetching = true;
		date = intent.getIntExtra("date", 0);
		id = intent.getIntExtra("id", 0);
		totalSN = (short) intent.getIntExtra("totalSN", 0);
		for (String type : TYPES) NoticeManager.addNotice(type, this);
		SocketManager sm = SocketManager.getInstance();
		// Read before startup is called. When the socket was already logged in, the fetch starts
		// here; otherwise handlerNotice starts it on LOGIN_SUCCESS.
		boolean loggedIn = sm.isStartup() && sm.state == SocketManager.State.LOGIN;
		sm.startup(this);
		if (loggedIn) fetch();
		return START_NOT_STICKY;
	}

	private void fetch() {
		RecordFetcher fetcher = new RecordFetcher(date, id, totalSN);
		// The file name is the two numbers joined as text, so date 7 and id 12 give "712.ogg".
		fetcher.setRecorderFilePath(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX] + date + id + ".ogg");
		fetcher.startup();
		fetcher.fetch();
	}

	@Override
	public void handlerNotice(Notice notice) {
		String type = notice.getType();
		// Types are compared by reference, so a notice matches only if it carries the same String
		// constant.
		if (type == SocketNotice.LOGIN_SUCCESS) {
			fetch();
			return;
		}
		if (type == NetRecordNotice.RECORD_FETCH_SUCCESS && CloudeTransfer.IS_IN_CLOUD_VIEW) {
			CloudeTransfer.fetchHandler.sendEmptyMessage(10);
		}
		for (String t : TYPES) NoticeManager.removeNotice(t, this);
		SocketManager.getInstance().shutdown(this);
		isFetching = false;
		stopSelf();
	}
}
