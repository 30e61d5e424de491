/*
 * Tests the background recording service started from the list opened with start_key 3: starting
 * and stopping it from the list, the automatic end of a free-version recording, and pausing while
 * the phone lies face down. Each test clicks the list's record button and takes the service intent
 * the app asked for. It then runs BackgroundRecordService through a ServiceController and waits
 * for the first recorded bytes to reach disk. After that, the main looper's clock is moved on
 * while the service's own thread is given real time to act.
 */
package com.yh.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.qb.service.BackgroundRecordService;
import com.yh.app.R;
import com.yh.app.RecordListView;
import com.yh.config.DirecotoryConfig;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRecordingTest {
	private Application app;
	/**
	 * Kept so tearDown can destroy a service a test left running; isRuning() is static on the
	 * service.
	 */
	private ServiceController<BackgroundRecordService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocalRecordingTest.feedMicrophone();
	}

	@After
	public void tearDown() {
		if (BackgroundRecordService.isRuning()) service.destroy();
		ShadowAudioRecord.clearSource();
	}

	/** Lets the clock run: the main looper, then the service's timer thread. */
	private static void advance(int seconds) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		Thread.sleep(300);
	}

	private RecordListView openList() {
		RecordListView list = Robolectric.buildActivity(RecordListView.class, new Intent().putExtra("start_key", 3)).setup().get();
		return list;
	}

	/** Starts recording from the background list and lets the host start the service it asked for. */
	private ServiceController<BackgroundRecordService> startFromList() throws Exception {
		openList().findViewById(R.id.bg_record).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundRecordService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test creates and starts the service
		// itself from the captured intent.
		service = Robolectric.buildService(BackgroundRecordService.class, started).create().startCommand(0, 1);
		assertTrue(BackgroundRecordService.isRuning());
		File dir = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX]);
		// The background recording lands in the normal directory. The wait is for the 44-byte WAV
		// header plus 7 samples of 2 bytes, 58 bytes in all, and it gives up silently after about
		// 2 s.
		LocalRecordingTest.waitForFile(dir.listFiles()[0], 44 + LocalRecordingTest.SAMPLES.length * 2);
		return service;
	}

	@Test
	public void backgroundRecordingStartedAndStoppedFromTheList() throws Exception {
		startFromList();
		advance(2);

		RecordListView list = openList();
		assertEquals(View.VISIBLE, list.stop_layout.getVisibility());
		list.findViewById(R.id.stop_bg_record).performClick();
		// Stopping from the list is only recorded as a stop request. Destroying the controller is
		// what ends the service before the saved record is checked.
		assertEquals(BackgroundRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		assertFalse(BackgroundRecordService.isRuning());
		Map<?, ?> map = RecordFileMapUtil.getRecordFileMap().getFilemap();
		assertEquals(1, map.size());
		RecorderInf inf = (RecorderInf) map.values().iterator().next();
		assertEquals(3, inf.getRecorderType());
		assertEquals("黑屏录音", inf.getRecordFileClipName());
		assertTrue(inf.getRecorderTime() >= 2000);
	}

	@Test
	public void freeVersionEndsTheBackgroundRecordingAtItsLimit() throws Exception {
		startFromList();
		// Moves the clock 61 s at once without idling the main looper, so the end must come from
		// the service's own thread; each poll below allows up to 2 s of real time.
		ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS);
		for (int i = 0; i < 100 && BackgroundRecordService.isRuning(); i++) Thread.sleep(20);
		assertFalse(BackgroundRecordService.isRuning());
		for (int i = 0; i < 100 && RecordFileMapUtil.getRecordFileMap().getFilemap().isEmpty(); i++) Thread.sleep(20);
		assertEquals(1, RecordFileMapUtil.getRecordFileMap().getFilemap().size());
	}

	@Test
	public void faceDownPausesAndFaceUpContinues() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		startFromList();
		advance(1);
		turn(sm, -9.8f);
		// On the looper clock: 1 s recorded, 10 s face down, 1 s face up, so the counted time must
		// land between 2000 and 2999 ms with the 10 s left out.
		advance(10);
		turn(sm, 9.8f);
		advance(1);
		long recorded = BackgroundRecordService.getRecordTime();
		assertTrue("paused span counted: " + recorded, recorded >= 2000 && recorded < 3000);
		assertTrue(BackgroundRecordService.isRuning());
	}

	private static void turn(SensorManager sm, float z) {
		SensorEvent event = SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, z }).build();
		shadowOf(sm).sendSensorEventToListeners(event);
	}
}
