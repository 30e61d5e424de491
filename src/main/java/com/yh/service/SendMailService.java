/*
 * Reads the pending files and recipient from ListViewConfig and the sender account from the
 * RecordFileMap, then sends them on a worker thread. On success it saves the recipient back into
 * the map. The result toast and stopSelf are posted to the Handler created with the service, so
 * they run on the main thread.
 */
package com.yh.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.qb.util.PromptUtil;
import com.yh.config.ListViewConfig;
import com.yh.mail.SendMail;
import com.yh.recorder.RecordFileMap;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.util.List;

/**
 * 把 ListViewConfig.mailFileList 中的录音发送到 ListViewConfig.receive_email
 */
public class SendMailService extends Service {
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final List<File> files = ListViewConfig.mailFileList;
		final String receiver = ListViewConfig.receive_email;
		final RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		new Thread() {
			@Override
			public void run() {
				final boolean sent = new SendMail(rfm.getMail_address(), rfm.getMail_pwd(), receiver).sendFiles("录音文件", files);
				if (sent) {
					// The map is loaded again instead of reusing rfm, so changes saved while the
					// mail was being sent are kept.
					RecordFileMap map = RecordFileMapUtil.getRecordFileMap();
					map.setReceive_email(receiver);
					RecordFileMapUtil.saveRecordFileMap(map);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						PromptUtil.showToastPrompt(SendMailService.this, sent ? "邮件发送成功" : "邮件发送失败");
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}
}
