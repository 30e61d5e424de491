package com.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 从麦克风采集 16 位单声道 PCM, 并保存当前振幅 (0..32767)
 */
public class MicGatherer {

	/** 采集到的 PCM 数据 */
	public interface PcmListener {
		void onPcm(short[] data, int length);
	}

	private static MicGatherer instance;

	private volatile int amplitude = 0;
	private volatile boolean running = false;
	private AudioRecord audioRecord;
	private Thread thread;

	public static synchronized MicGatherer getIntance() {
		if (instance == null) instance = new MicGatherer();
		return instance;
	}

	public int getCurrentAmplitude() {
		return amplitude;
	}

	public synchronized void start(int sampleRate, final PcmListener listener) {
		if (running) return;
		int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2048);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		audioRecord = record;
		record.startRecording();
		running = true;
		final short[] buffer = new short[size / 2];
		thread = new Thread("MicGatherer") {
			public void run() {
				while (running) {
					int n = record.read(buffer, 0, buffer.length);
					if (n > 0) {
						int max = 0;
						for (int i = 0; i < n; i++) {
							max = Math.max(max, Math.abs((int) buffer[i]));
						}
						amplitude = Math.min(max, 32767);
						listener.onPcm(buffer, n);
					} else {
						try {
							sleep(20);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		thread.start();
	}

	public synchronized void stop() {
		if (!running) return;
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		amplitude = 0;
	}
}
