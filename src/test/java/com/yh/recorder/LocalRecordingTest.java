/*
 * Tests recording from the normal recording screen with a scripted microphone. It covers start,
 * pause, continue and stop, checking both the saved record and the WAV on disk, and it covers
 * pausing when the screen is left and the moving of a finished recording into the encrypted
 * privacy folder. feedMicrophone, pcmBytes, SAMPLES and waitForFile are also used by the
 * background recording test. Each expected file is the 44-byte header plus the 14 bytes of
 * SAMPLES.
 */
package com.yh.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import com.qb.util.FuncInfo;
import com.qb.util.FuncInfoUtil;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordNormalActivity;
import com.yh.config.DirecotoryConfig;
import com.yh.util.DESLocker;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalRecordingTest {
	/**
	 * Includes the 16-bit extremes -32768 and 32767, so comparing bytes also checks the sign and
	 * the high byte.
	 */
	static final short[] SAMPLES = { 100, -200, 300, -32768, 32767, 0, 7 };

	/** The microphone: gives the samples once, then nothing. */
	public static void feedMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			boolean given;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				if (given) return 0;
				given = true;
				// Copies all seven samples whatever size is asked for, so the buffer must hold
				// seven from offset; every later read returns 0.
				System.arraycopy(SAMPLES, 0, buffer, offset, SAMPLES.length);
				return SAMPLES.length;
			}
		});
	}

	/**
	 * Builds the expected little-endian PCM, low byte first; for example -200 is 0xFF38 and
	 * becomes 0x38 then 0xFF.
	 */
	static byte[] pcmBytes() {
		byte[] b = new byte[SAMPLES.length * 2];
		for (int i = 0; i < SAMPLES.length; i++) {
			b[2 * i] = (byte) SAMPLES[i];
			b[2 * i + 1] = (byte) (SAMPLES[i] >> 8);
		}
		return b;
	}

	public static void waitForFile(File file, long length) throws InterruptedException {
		// Polls every 10 ms for up to 2 s and returns without failing; a file that is still short
		// then fails the caller's own assertions.
		for (int i = 0; i < 200 && file.length() < length; i++) Thread.sleep(10);
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void normalRecordingStartPauseContinueStop() throws Exception {
		feedMicrophone();
		RecordNormalActivity activity = Robolectric.buildActivity(RecordNormalActivity.class).setup().get();
		activity.findViewById(R.id.layout_2).performClick();
		// Without a signed-in user the cloud button only shows a toast, and no second recording is
		// saved.
		assertEquals("请先登录后再使用云录音", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.layout_1).performClick();
		RecorderInf inf = null;
		Map<?, ?> map;
		File dir = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[0]);
		File file = dir.listFiles()[0];
		waitForFile(file, 44 + SAMPLES.length * 2);
		// On the looper clock: 2 s recorded, pause, 5 s paused, continue, 1 s recorded. Clicking
		// layout_2 while recording then ends it, and the saved time of 3000 ms shows the pause is
		// left out.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		activity.findViewById(R.id.layout_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		activity.findViewById(R.id.layout_1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		activity.findViewById(R.id.layout_2).performClick();
		assertEquals("云录音", ((TextView) activity.findViewById(R.id.state_2)).getText().toString());

		map = RecordFileMapUtil.getRecordFileMap().getFilemap();
		assertEquals(1, map.size());
		inf = (RecorderInf) map.get(file.getName());
		assertEquals(2, inf.getRecorderType());
		assertEquals(3000, inf.getRecorderTime());
		assertEquals("录音", inf.getRecordFileClipName());
		assertEquals(file.getAbsolutePath(), inf.getRecordFileAbsolute());
		FuncInfo logged = FuncInfoUtil.listAllOperationInfo().get(FuncInfoUtil.listAllOperationInfo().size() - 1);
		assertEquals("2", logged.getFuncId());
		assertEquals("3000", logged.getDuration());
		byte[] wav = Files.readAllBytes(file.toPath());
		assertEquals("RIFF", new String(wav, 0, 4));
		// Byte 40 is the low byte of the WAV data size, 14 for seven samples; the samples follow
		// the 44-byte header.
		assertEquals(SAMPLES.length * 2, wav[40] & 0xff);
		assertArrayEquals(pcmBytes(), Arrays.copyOfRange(wav, 44, wav.length));
	}

	@Test
	public void leavingTheScreenPausesAndTheListButtonOpensNormalRecordings() throws Exception {
		feedMicrophone();
		ActivityController<RecordNormalActivity> controller = Robolectric.buildActivity(RecordNormalActivity.class).setup();
		RecordNormalActivity activity = controller.get();
		assertTrue(((TextView) activity.findViewById(R.id.avl_time_inter)).getText().toString().contains("小时"));
		assertEquals("录音质量：中", ((TextView) activity.findViewById(R.id.record_quality)).getText().toString());
		activity.findViewById(R.id.layout_1).performClick();
		// Pausing and stopping the activity stands for leaving the screen, which must pause the
		// recording and turn its button into continue.
		controller.pause().stop();
		assertEquals("已离开录音界面，录音已暂停", ShadowToast.getTextOfLatestToast());
		assertEquals("继续", ((TextView) activity.findViewById(R.id.state_1)).getText().toString());
		activity.findViewById(R.id.layout_list).performClick();
		// The list button opens the list with start_key 2, the value used for normal recordings.
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("start_key", 0));
	}

	@Test
	public void autoSavedTypeGoesEncryptedIntoThePrivacyFolder() throws Exception {
		feedMicrophone();
		RecordApplication.savePrivacyPwd("123456");
		// With a privacy password saved and this auto-save setting on, stopping must move the
		// recording out of the normal folder, encrypted, as type 5.
		RecordApplication.getUserInfo().autoSaveToPrilist(true, false, false);
		RecordNormalActivity activity = Robolectric.buildActivity(RecordNormalActivity.class).setup().get();
		activity.findViewById(R.id.layout_1).performClick();
		File file = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[0]).listFiles()[0];
		waitForFile(file, 44 + SAMPLES.length * 2);
		activity.findViewById(R.id.layout_2).performClick();

		assertFalse(file.exists());
		File[] privacy = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX]).listFiles();
		assertEquals(1, privacy.length);
		RecorderInf inf = (RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(file.getName());
		assertEquals(5, inf.getRecorderType());
		assertEquals(privacy[0].getAbsolutePath(), inf.getRecordFileAbsolute());
		File plain = new File(privacy[0].getParent(), "plain");
		// Decrypting with the key string also used in StorageTest must give back the same samples
		// after the header.
		DESLocker.decryptFile("KpfpNA4ftro=", privacy[0].getPath(), plain.getPath());
		byte[] wav = Files.readAllBytes(plain.toPath());
		assertArrayEquals(pcmBytes(), Arrays.copyOfRange(wav, 44, wav.length));
	}
}
