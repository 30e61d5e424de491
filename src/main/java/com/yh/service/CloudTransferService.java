/*
 * Uploads a recording while it is being made. After login it sends RECORD_START, and on
 * RECORD_START_SUCCESS it starts a RecordTransfer on the file path AppRecorder passed in. Every
 * other registered notice, including RECORD_STOP and all socket errors, unregisters the service,
 * shuts the socket down and stops it. IS_TRANSFER allows only one transfer at a time.
 */
package com.yh.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.notice.INoticeHandler;
import com.notice.Notice;
import com.notice.NoticeManager;

import priradex.netrecorder.net.NetProtocol;
import priradex.netrecorder.net.SocketManager;
import priradex.netrecorder.notice.NetRecordNotice;
import priradex.netrecorder.notice.SocketNotice;
import priradex.netrecorder.thread.RecordTransfer;

/**
 * 云录音: 登录音频服务器, 开始录音记录, 边录边用 RecordTransfer 上传录音文件
 */
public class CloudTransferService extends Service implements INoticeHandler {
	public static boolean IS_TRANSFER = false;
	/** 录音状态, 由 AppRecorder 设置; 0 为已停止 */
	public static int recordState = 0;

	private static final String[] TYPES = { SocketNotice.LOGIN_SUCCESS, SocketNotice.LOGIN_FAIL,
			SocketNotice.CONNECTION_LOST, SocketNotice.TIMEOUT, SocketNotice.UNKNOW_HOST, SocketNotice.IO_ERROR,
			NetRecordNotice.RECORD_START_SUCCESS, NetRecordNotice.RECORD_START_FAIL, NetRecordNotice.RECORD_STOP };

	private String filePath;

	public static int getRecordState() {
		return recordState;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Further starts during a transfer are ignored, so a second recording started meanwhile is
		// not uploaded.
		if (IS_TRANSFER || intent == null) return START_NOT_STICKY;
		IS_TRANSFER = true;
		filePath = intent.getStringExtra("file_path");
		for (String type : TYPES) NoticeManager.addNotice(type, this);
		SocketManager sm = SocketManager.getInstance();
		boolean loggedIn = sm.isStartup() && sm.state == SocketManager.State.LOGIN;
		sm.startup(this);
		// If the socket is already logged in, RECORD_START is sent at once; otherwise it is sent
		// on LOGIN_SUCCESS.
		if (loggedIn) sm.connection.send(NetProtocol.RECORD_START, null);
		return START_NOT_STICKY;
	}

	@Override
	public void handlerNotice(Notice notice) {
		String type = notice.getType();
		if (type == SocketNotice.LOGIN_SUCCESS) {
			SocketManager.getInstance().connection.send(NetProtocol.RECORD_START, null);
		} else if (type == NetRecordNotice.RECORD_START_SUCCESS) {
			RecordTransfer transfer = new RecordTransfer();
			transfer.setRecorderFilePath(filePath);
			transfer.startup();
		} else {
			finish();
		}
	}

	private void finish() {
		for (String type : TYPES) NoticeManager.removeNotice(type, this);
		SocketManager.getInstance().shutdown(this);
		IS_TRANSFER = false;
		stopSelf();
	}
}
