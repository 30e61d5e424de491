package com.qb.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.qb.util.SystemUtil;
import com.yh.app.RecordApplication;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.recorder.AppRecorder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background recorder started by intent. The static instance lets other code query its state, and
 * turning the device face down or face up pauses or resumes recording.
 */
public class BackgroundRecordService extends Service {

	private static final String TAG = "BackgroundRecordService";
	private static final int RECORDING = 0;
	private static final int PAUSED = 1;
	private static final int STOPED = 2;

	public static BackgroundRecordService instance;
	public static String recordFileName = "";

	private Timer recordingTimer;

	private long recordTime;
	private long lastTime;

	private AppRecorder recorder;

	private Vibrator vibrator;

	private PowerManager.WakeLock wakeLock;

	private SensorEventListener gravityListener;

	/**
	 * Goes from STOPED to RECORDING, toggles between RECORDING and PAUSED, and returns to STOPED
	 * from any state. Only STOPED lets a new recording start.
	 */
	private int recordState = STOPED;
	private Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();

		startForeground(0, new Notification());

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean cloud_record = false;
		if (intent != null) {
			cloud_record = intent.getBooleanExtra("cloud_record", false);
		}
		// Runs on every start command but is ignored unless stopped, so repeated starts while
		// recording do nothing.
		startRecord(cloud_record);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		endService();

		stopForeground(false);
		super.onDestroy();
	}

	public static boolean isRuning() {
		return !(instance == null || instance.recordState == BackgroundRecordService.STOPED);
	}

	public static long getRecordTime() {
		return instance == null ? 0 : instance.recordTime;
	}

	public static boolean isSupportPause(Context context) {
		return SystemUtil.isSupportSensor(context, Sensor.TYPE_ACCELEROMETER);
	}

	private void endService() {
		stopService();
		instance = null;
	}

	private void stopService() {
		stopRecord();

		vibrator.cancel();

		stopSelf();
	}

	private void startRecord(boolean cloud_record) {
		try {
			if (recordState == STOPED) {
				recordState = RECORDING;

				acquireWakeLock();
				registerSensor();

				recorder = new AppRecorder(RecordConfig.BACKGROUND_RECORD_TYPE,
						cloud_record);
				recorder.startRecordReuslt();
				recordFileName = recorder.newFileName;
				lastTime = SystemClock.elapsedRealtime();
				startTimer();

				recorder.recorderInf.setLocalMessage(RecordApplication
						.getInstance().getAddress());
			}
		} catch (Exception e) {
			endService();
		}
	}

	private void continueRecord() {
		try {
			if (recordState == PAUSED) {
				vibrator.vibrate(50);

				// The state becomes RECORDING at once, while the recorder resumes 200 ms later,
				// after the 50 ms vibration.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recorder.continueRecord();
					}
				}, 200);

				// Reset so the timer does not count the paused span as recording time.
				lastTime = SystemClock.elapsedRealtime();
				recordState = RECORDING;
			}
		} catch (Exception e) {
			endService();
		}
	}

	private void pauseRecord() {
		try {
			if (recordState == RECORDING) {
				Log.d(TAG, "----pauseRecord----");
				recorder.pauseRecord();
				vibrator.vibrate(50);
				recordState = PAUSED;
			}
		} catch (Exception e) {
			endService();
		}
	}

	private void stopRecord() {
		if (recordState != STOPED) {
			unRegisterSensor();
			releaseWakeLock();

			Log.d(TAG, "----stopRecord----");
			// Must be set before endService below, which calls back into this method; the guard
			// then ends the recursion.
			recordState = STOPED;
			// recorder is null when creating it failed in startRecord.
			if (recorder != null) recorder.stopRecord();
			stopTimer();
			endService();
		}
	}

	private void startTimer() {
		if (recordingTimer == null) {
			recordingTimer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread every 100 ms and adds elapsed time only while
					// recording. For example, lastTime 1000 and now 1100 add 100. Passing the
					// background limit ends the service.
					if (recordState == RECORDING) {
						long current = SystemClock.elapsedRealtime();
						recordTime += current - lastTime;
						lastTime = current;
						if (recordTime > VersionsConfig.getMaxTimeOfBgRecord()) {
							endService();
						}
					}
				}

			};
			recordingTimer.schedule(task, 0, 100);
		}
	}

	private void stopTimer() {
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
			// Makes getRecordTime read 0 after a stop.
			recordTime = 0;
		}
	}

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"WhatEver");
		}

		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	private void registerSensor() {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor gravitySensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Without an accelerometer no listener is registered, so turning the device cannot pause
		// or resume.
		if (gravitySensor != null) {
			sm.registerListener(getGravityListener(), gravitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void unRegisterSensor() {
		if (gravityListener != null) {
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(gravityListener);
		}
	}

	private SensorEventListener getGravityListener() {
		if (gravityListener == null) {
			gravityListener = new SensorEventListener() {

				int lastFlag = 0;
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					double z = event.values[2];

					// z is near +9.8 face up and near -9.8 face down. lastFlag makes each side act
					// once until the other side is seen, and readings between -8 and 8 change
					// nothing.
					if (z >= 8 && lastFlag <= 0) {
						lastFlag = 1;
						continueRecord();
					} else if (z <= -8 && lastFlag >= 0) {
						lastFlag = -1;
						pauseRecord();
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {

				}
			};
		}
		return gravityListener;
	}

}
