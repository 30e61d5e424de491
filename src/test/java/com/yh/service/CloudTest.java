/*
 * Tests cloud recording against the local audio server: uploading a recording packet by packet,
 * then the cloud screen's date query, download, playback and delete, and the texts shown for a
 * missing user or a wrong password. Each cloud recording is made on the normal recording screen
 * with the user signed in, and the upload service is built by hand from the intent the app asked
 * for. The local file is then compared with the packets AudioServer kept. The cloud screen loads
 * in the background, so each action is followed by settle() before the list adapter is read.
 */
package com.yh.service;

import static com.qb.util.AccountTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.logic.CloudeTransfer;
import com.app.logic.RecordListTest;
import com.qb.model.User;
import com.qb.util.MD5Util;
import com.yh.app.CloudeTransferView;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordNormalActivity;
import com.yh.recorder.LocalRecordingTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.AudioServer;
import standin.StandIns;
import standin.Users;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	private Application app;
	private CloudeTransferView screen;

	@Before
	public void setUp() {
		StandIns.start("stubs");
		// Every media source reports 3000 ms and prepares with no delay, so downloaded files can
		// be played without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Closes a cloud screen that a test left open.
		if (screen != null) screen.onBackPressed();
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Registers the user with the server under a hashed password and signs the same user into the
	 * app. AudioServer.records is static and outlives each test, so every test uses its own user
	 * name.
	 */
	private static void signIn(String name, boolean authed) {
		Users.add(name, MD5Util.encryptPwd("secret88"), name + "@mail.example", null);
		User user = new User(name, MD5Util.encryptPwd("secret88"));
		user.setAuth(authed);
		RecordApplication.setUser(user);
	}

	/** Records enough for several packets to the cloud from the normal recording screen; returns the local file. */
	private File cloudRecording(String name) throws Exception {
		signIn(name, true);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Gives 40000 falling sample values, 80000 bytes, in as many reads as the recorder
			// asks for, then returns 0.
			int left = 40000;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				int n = Math.min(size, left);
				for (int i = 0; i < n; i++) buffer[offset + i] = (short) (left - i);
				left -= n;
				return n;
			}
		});
		RecordNormalActivity activity = Robolectric.buildActivity(RecordNormalActivity.class).setup().get();
		activity.findViewById(R.id.layout_2).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CloudTransferService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(CloudTransferService.class, started).create().startCommand(0, 1);
		// Waits up to 2.5 s until the server holds a record for this user, that is, until the
		// upload has begun.
		for (int i = 0; i < 50 && AudioServer.records.get(name) == null; i++) Thread.sleep(50);
		File file = new File(com.yh.config.DirecotoryConfig.NOW_FILE_DIR_ARR[0]).listFiles()[0];
		LocalRecordingTest.waitForFile(file, 44 + 80000);
		// The second click stops the recording; the loop after it allows up to 3 s for the upload
		// to end.
		activity.findViewById(R.id.layout_2).performClick();
		for (int i = 0; i < 60 && CloudTransferService.IS_TRANSFER; i++) Thread.sleep(50);
		return file;
	}

	private static byte[] uploaded(String name) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] packet : AudioServer.packets(name, 0)) all.write(packet);
		return all.toByteArray();
	}

	@Test
	public void cloudRecordingUploadsItsBytes() throws Exception {
		File file = cloudRecording("cloud_a");
		assertFalse(CloudTransferService.IS_TRANSFER);
		// The upload is expected in exactly three packets.
		assertEquals(3, AudioServer.packets("cloud_a", 0).size());
		byte[] local = Files.readAllBytes(file.toPath()), sent = uploaded("cloud_a");
		assertEquals(local.length, sent.length);
		// The WAV size fields (bytes 4-7 and 40-43) are rewritten at stop, after the first packet may have left.
		for (int i = 0; i < 4; i++) local[4 + i] = local[40 + i] = sent[4 + i] = sent[40 + i] = 0;
		assertArrayEquals(local, sent);
	}

	private ListView openScreen() throws InterruptedException {
		screen = Robolectric.buildActivity(CloudeTransferView.class).setup().get();
		settle(10);
		return screen.filelist;
	}

	@Test
	public void cloudScreenListsDownloadsAndDeletes() throws Exception {
		File local = cloudRecording("cloud_b");
		byte[] sound = uploaded("cloud_b");
		local.delete();
		ListView list = openScreen();
		assertEquals(1, list.getAdapter().getCount());
		String today = screen.choose_time.getText().toString();
		// The back arrow moves the query off today, where nothing is stored.
		screen.iv_time_back.performClick();
		settle(10);
		assertEquals(0, list.getAdapter().getCount());
		// Picking today again after the arrow queries today.
		screen.choose_time.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance(Locale.CHINA);
		picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(10);
		assertEquals(today, screen.choose_time.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		// Ticking query_all must still list the single record.
		screen.query_all.setChecked(true);
		settle(10);
		assertEquals(1, list.getAdapter().getCount());

		list.getAdapter().getView(0, null, list).findViewById(R.id.down_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Intent fetch = shadowOf(app).getNextStartedService();
		assertEquals(CloudFetchService.class.getName(), fetch.getComponent().getClassName());
		// Confirming the download asks for CloudFetchService, which is built here from that
		// intent; the file it writes must be the concatenated packets as sent, named with .ogg.
		Robolectric.buildService(CloudFetchService.class, fetch).create().startCommand(0, 1);
		for (int i = 0; i < 60 && CloudFetchService.isFetching; i++) Thread.sleep(50);
		settle(3);
		File[] got = new File(com.yh.config.DirecotoryConfig.NOW_FILE_DIR_ARR[0]).listFiles();
		assertEquals(1, got.length);
		assertTrue(got[0].getName().endsWith(".ogg"));
		assertArrayEquals(sound, Files.readAllBytes(got[0].toPath()));
		assertEquals(Boolean.TRUE, CloudeTransfer.cloudList.get(0).get("isDown"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performClick();
		// The count of timer threads is taken after the first click on the item. A second click
		// and stop must leave it unchanged, so repeated playback leaves no timer thread behind.
		int timers = RecordListTest.timerThreads();
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performClick();
		assertEquals(CloudeTransfer.cloudList.get(0).get("record_name"), screen.play_recordName.getText().toString());
		screen.play_stop.performClick();
		Thread.sleep(100);
		assertEquals(timers, RecordListTest.timerThreads());
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemLayout).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle(10);
		// Deleting after the long press must empty the list, the server's records for this user
		// and the downloaded copy.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AudioServer.records.get("cloud_b").isEmpty());
		assertFalse(got[0].exists());
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	@Test
	public void noUserAndWrongPasswordShowTheirTexts() throws Exception {
		openScreen();
		assertEquals("用户未登录或未通过验证，不能使用云录音", dialogText());
		screen.onBackPressed();
		signIn("cloud_c", true);
		// Changing the server's stored hash after signIn makes the app's password wrong at login.
		Users.get("cloud_c").pwd = MD5Util.encryptPwd("changed1");
		openScreen();
		assertEquals("登录失败：用户名与密码不匹配", dialogText());
	}
}
