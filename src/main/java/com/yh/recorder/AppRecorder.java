/*
 * Records microphone PCM into a WAV file in the normal record directory. On stop it rewrites the
 * header, may move the file encrypted into the privacy directory, stores its RecorderInf in the
 * RecordFileMap and logs the operation. Calls go startRecordReuslt, then any number of
 * pauseRecord/continueRecord pairs, then one stopRecord. When cloud is set,
 * CloudTransferService.recordState follows each step.
 */
package com.yh.recorder;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.media.audio.MicGatherer;
import com.qb.util.FuncInfo;
import com.qb.util.FuncInfoUtil;
import com.yh.app.RecordApplication;
import com.yh.config.DirecotoryConfig;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.file.AppFile;
import com.yh.service.CloudTransferService;
import com.yh.util.CommonUtil;
import com.yh.util.DESLocker;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音: 把麦克风的 PCM 写成 WAV 文件, 停止时把录音信息存入 RecordFileMap.
 * 文件名: 录音类型(1位) + 名称长度(2位) + 名称 + 开始时间 + 后缀
 */
public class AppRecorder implements MicGatherer.PcmListener {
	public RecorderInf recorderInf = new RecorderInf();
	public String newFileName;

	private final int recordType;
	private final boolean cloud;
	private String contactName;
	private int sampleRate;
	private File file;
	private FileOutputStream out;
	private long dataLength = 0;
	/**
	 * Milliseconds actually recorded, with pauses excluded; resumedAt is -1 while paused or
	 * stopped.
	 */
	private long duration = 0;
	private long resumedAt = -1;

	public AppRecorder(int recordType, boolean cloud) {
		this.recordType = recordType;
		this.cloud = cloud;
		recorderInf.setRecorderType(recordType);
	}

	public void setRecorderFileName(String name) {
		contactName = name;
		recorderInf.setCantactName(name);
	}

	private String getClipName() {
		switch (recordType) {
		case RecordConfig.CALL_RECORD_TYPE:
			return RecordConfig.CALL_RECORD_PREFIX.replaceFirst("x", contactName == null ? "" : contactName);
		case RecordConfig.BACKGROUND_RECORD_TYPE:
			return RecordConfig.BACKGROUND_RECORD_PREFIX;
		default:
			return RecordConfig.NORMAL_RECORD_PREFIX;
		}
	}

	public int startRecordReuslt() {
		try {
			Date now = new Date();
			String clipName = getClipName();
			// The name is the type digit, a two-digit clip length, the clip name, a 17-digit
			// timestamp and the suffix. Type 1 with a 5-character clip gives "1" + "05" + clip +
			// timestamp + WAV_SUFFIX.
			newFileName = recordType + String.format(Locale.US, "%02d", clipName.length()) + clipName
					+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now) + RecordConfig.WAV_SUFFIX;
			file = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX] + newFileName);
			recorderInf.setRecordFileClipName(clipName);
			recorderInf.setRecordFileName(newFileName);
			recorderInf.setRecordFileAbsolute(file.getAbsolutePath());
			recorderInf.setRecorderStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			// Quality 1 is used when the user never chose one.
			sampleRate = CommonUtil.getRecordRate(RecordApplication.getUserInfo().getInt("record_quality", 1));
			out = new FileOutputStream(file);
			// The final length is not known yet, so the header carries a data size of 0x7fffffff -
			// 36, which makes the RIFF size 0x7fffffff. stopRecord rewrites these 44 bytes with
			// the real size.
			out.write(wavHeader(0x7fffffff - 36));
			resume();
			if (cloud) {
				CloudTransferService.recordState = RecordConfig.IS_RECORDING;
				Context context = RecordApplication.getInstance();
				context.startService(new Intent(context, CloudTransferService.class).putExtra("file_path", file.getAbsolutePath()));
			}
			return RecordConfig.START_RECORD_RESULT_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return RecordConfig.START_RECORD_RESULT_SYSTEM_ERRO;
		}
	}

	private void resume() {
		resumedAt = SystemClock.elapsedRealtime();
		MicGatherer.getIntance().start(sampleRate, this);
	}

	private void hold() {
		MicGatherer.getIntance().stop();
		// This guard keeps a stop after a pause from counting time twice. Resume at 1000 ms and
		// pause at 4000 ms adds 3000 and clears resumedAt, so the later stop adds nothing.
		if (resumedAt >= 0) duration += SystemClock.elapsedRealtime() - resumedAt;
		resumedAt = -1;
	}

	@Override
	public void onPcm(short[] data, int length) {
		byte[] bytes = new byte[length * 2];
		for (int i = 0; i < length; i++) {
			// Samples are written as 16-bit little-endian, so 0x1234 becomes the bytes 0x34 then
			// 0x12.
			bytes[i * 2] = (byte) data[i];
			bytes[i * 2 + 1] = (byte) (data[i] >> 8);
		}
		try {
			out.write(bytes);
			out.flush();
			dataLength += bytes.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pauseRecord() {
		hold();
		if (cloud) CloudTransferService.recordState = RecordConfig.PAUSE_RECORD;
	}

	public void continueRecord() {
		resume();
		if (cloud) CloudTransferService.recordState = RecordConfig.IS_RECORDING;
	}

	public void stopRecord() {
		hold();
		try {
			out.close();
			// RandomAccessFile starts at offset 0, so the new header overwrites the first 44 bytes
			// and leaves the samples untouched.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(wavHeader(dataLength));
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cloud) CloudTransferService.recordState = RecordConfig.STOP_RECORD;
		recorderInf.setRecorderTime(duration);
		// Runs before the map entry is stored, so a moved recording is saved with its privacy type
		// and path.
		saveToPrivacyIfWanted();
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.getFilemap().put(newFileName, recorderInf);
		RecordFileMapUtil.saveRecordFileMap(rfm);
		logOperation();
	}

	/** 按隐私设置自动加密存入隐私文件夹, 类型加 3 */
	private void saveToPrivacyIfWanted() {
		// Returns early when auto-save is off for this type, when no privacy password is set, or
		// when the privacy folder already holds the maximum number of files.
		if (!RecordApplication.getUserInfo().autoSaveToPrilist(recordType) || RecordApplication.getPrivacyPwd() == null
				|| AppFile.getPrivacyfileNum() >= VersionsConfig.getMaxNumOfPrivacyFile()) {
			return;
		}
		String target = DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX] + newFileName;
		try {
			DESLocker.encryptFile("KpfpNA4ftro=", file.getAbsolutePath(), target);
			file.delete();
			// Type and path change only after encryption succeeds; if it fails, the entry keeps
			// the original file.
			recorderInf.setRecorderType(recordType + 3);
			recorderInf.setRecordFileAbsolute(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 操作记录: 功能(录音类型), 时长, 时间, 经纬度 */
	private void logOperation() {
		double latitude = 0, longitude = 0;
		try {
			LocationManager lm = (LocationManager) RecordApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Network location is tried first and GPS second; if neither gives a location, 0,0 is
			// logged.
			if (location == null) location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		FuncInfoUtil.addOperationInfo(new FuncInfo(String.valueOf(recordType), String.valueOf(duration),
				recorderInf.getRecorderStartTime(), latitude, longitude));
	}

	private byte[] wavHeader(long dataSize) {
		long byteRate = sampleRate * 2L;
		byte[] h = new byte[44];
		System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
		putInt(h, 4, dataSize + 36);
		System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
		putInt(h, 16, 16);
		// The array starts zeroed, so writing only the low byte sets each little-endian field:
		// format 1 (PCM), 1 channel, block align 2 and 16 bits per sample.
		h[20] = 1;
		h[22] = 1;
		putInt(h, 24, sampleRate);
		putInt(h, 28, byteRate);
		h[32] = 2;
		h[34] = 16;
		System.arraycopy("data".getBytes(), 0, h, 36, 4);
		putInt(h, 40, dataSize);
		return h;
	}

	private static void putInt(byte[] b, int off, long v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}
}
