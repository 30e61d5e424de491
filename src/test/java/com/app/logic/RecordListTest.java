/*
 * Checks the recording list screen opened with each start_key: which recordings it shows and in
 * what order, its play bar, its long-press menu for delete, rename and move, and the privacy
 * folder's encryption and five-file limit. The static helpers here are shared with
 * RecordDetailBatchTest. addRecord writes a file and its map entry, open builds and sets up the
 * list, row and menu click into it, and confirm accepts the latest dialog and drains the main
 * looper. Results are read back from disk, from RecordFileMapUtil's map and from RecordList.data.
 */
package com.app.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordListView;
import com.yh.config.DirecotoryConfig;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

	@Before
	public void setUp() {
		// Every data source the shadow media player sees reports a duration of 3000 ms and no
		// preparation delay, so playback can start in these tests.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** A recording as AppRecorder leaves it: the file and its entry in the map. */
	@SuppressWarnings("unchecked")
	public static File addRecord(int type, String clip, String stamp) throws Exception {
		// The name is the type, the clip length as two digits, the clip, the stamp and .wav; type
		// 2, clip 录音 and stamp 1 give 202录音1.wav.
		String name = type + String.format("%02d", clip.length()) + clip + stamp + ".wav";
		// Types above 4 go in the privacy folder and the rest in the normal one. The folder string
		// is joined directly to the name, so this rests on it ending in a separator.
		int dir = type > 4 ? DirecotoryConfig.NOW_FILES_PRIVACY_INDEX : DirecotoryConfig.NOW_FILES_NORMAL_INDEX;
		File file = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[dir] + name);
		// The body differs for each file, and the move test compares it before and after the
		// privacy folder.
		Files.write(file.toPath(), ("sound of " + name).getBytes("UTF-8"));
		// The stamp times a million becomes the modification time, so a larger stamp is newer:
		// stamp 3 gives 3,000,000 ms.
		file.setLastModified(1000000L * Integer.parseInt(stamp));
		RecorderInf inf = new RecorderInf();
		inf.setRecorderType(type);
		inf.setRecordFileClipName(clip);
		inf.setRecordFileName(name);
		inf.setRecordFileAbsolute(file.getAbsolutePath());
		inf.setRecorderStartTime("2026-12-15 10:00:00");
		inf.setRecorderTime(61000);
		// The map is read, extended and saved back, so entries added by earlier calls in the same
		// test remain.
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.getFilemap().put(name, inf);
		RecordFileMapUtil.saveRecordFileMap(rfm);
		return file;
	}

	public static RecordListView open(int key, String pwd) {
		return Robolectric.buildActivity(RecordListView.class, new Intent().putExtra("start_key", key).putExtra("pwd", pwd)).setup().get();
	}

	static List<String> clips(RecordListView list) {
		List<String> names = new ArrayList<String>();
		// The count comes from the adapter but the names from RecordList.data, which assumes both
		// hold the same rows in the same order.
		for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
			names.add((String) RecordList.data.get(i).get("recordFileClipName"));
		}
		return names;
	}

	static View row(RecordListView list, int i) {
		// Builds a fresh view for position i on every call, so clicks reach the listeners that
		// getView sets rather than a view shown on screen.
		return list.listView.getAdapter().getView(i, null, list.listView).findViewById(R.id.itemLayout);
	}

	/** Selects a row and opens its long-press menu. */
	public static Dialog menu(RecordListView list, int i) {
		// The plain click selects the row before the long press opens its menu dialog.
		row(list, i).performClick();
		row(list, i).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	public static void idle() {
		// Runs everything queued on the main looper; dialogs and list updates that were posted
		// there appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle();
	}

	@Test
	public void eachListShowsItsTypesNewestFirstAndPlays() throws Exception {
		addRecord(2, "录音", "1");
		addRecord(3, "黑屏录音", "2");
		addRecord(4, "与张三的通话", "3");
		// A file with no map entry, named as type 3, stays out of the key-3 list, so the lists
		// come from the map entries and not from the folder.
		new File(DirecotoryConfig.NOW_FILE_DIR_ARR[0], "3" + "02" + "旧的" + "4.wav").createNewFile();
		addRecord(5, "私密", "5");
		assertEquals("[录音]", clips(open(2, null)).toString());
		assertEquals("[黑屏录音]", clips(open(3, null)).toString());
		assertEquals("[与张三的通话]", clips(open(4, null)).toString());
		// Key 8 lists types 2, 3 and 4 together, newest first by stamps 3, 2 and 1; type 5 stays
		// out.
		assertEquals("[与张三的通话, 黑屏录音, 录音]", clips(open(8, null)).toString());
		RecordApplication.savePrivacyPwd("123456");
		assertEquals("[私密]", clips(open(9, "123456")).toString());
		// A wrong password gives an empty privacy list rather than an error.
		assertEquals("[]", clips(open(9, "654321")).toString());

		RecordListView list = open(2, null);
		row(list, 0).performClick();
		// The first click only selects, so the play bar stays hidden.
		assertEquals(View.INVISIBLE, list.play_view.getVisibility());
		// java.util.Timer names its threads Timer-n, so comparing this count with the one after
		// stopping shows that no extra timer thread is left running.
		int timers = timerThreads();
		// A second click on the selected row starts playback and shows the bar with its clip name.
		row(list, 0).performClick();
		assertEquals(View.VISIBLE, list.play_view.getVisibility());
		assertEquals("录音", list.play_recordName.getText().toString());
		// play_model switches the audio manager between in-call and normal mode on each click.
		list.play_model.performClick();
		assertEquals(android.media.AudioManager.MODE_IN_CALL, list.audioManager.getMode());
		list.play_model.performClick();
		assertEquals(android.media.AudioManager.MODE_NORMAL, list.audioManager.getMode());
		list.play_stop.performClick();
		assertEquals(View.INVISIBLE, list.play_view.getVisibility());
		// The short sleep gives a cancelled timer thread time to exit before the recount.
		Thread.sleep(100);
		assertEquals(timers, timerThreads());
	}

	public static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) n++;
		return n;
	}

	@Test
	public void menuDeletesAndRenames() throws Exception {
		File gone = addRecord(2, "录音", "1");
		File kept = addRecord(2, "会议", "2");
		RecordListView list = open(2, null);
		// 录音 has the older stamp, so under newest-first order it is row 1.
		menu(list, 1).findViewById(R.id.delFile).performClick();
		// Idling lets the menu item's confirm dialog appear before confirm presses its OK.
		idle();
		confirm();
		assertFalse(gone.exists());
		assertNull(RecordFileMapUtil.getRecordFileMap().getFilemap().get(gone.getName()));
		// The open list reflects the deletion without being reopened.
		assertEquals("[会议]", clips(list).toString());

		menu(list, 0).findViewById(R.id.renameFile).performClick();
		idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_file_name)).setText("周会纪要");
		confirm();
		// Renaming keeps the type and stamp and rebuilds the rest: 2, then 04 for four characters,
		// then 周会纪要, then stamp 2.
		File renamed = new File(kept.getParent(), "204周会纪要2.wav");
		assertFalse(kept.exists());
		assertTrue(renamed.exists());
		RecorderInf inf = (RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(renamed.getName());
		assertEquals("周会纪要", inf.getRecordFileClipName());
		// The entry's absolute path follows the rename along with its key and clip name.
		assertEquals(renamed.getAbsolutePath(), inf.getRecordFileAbsolute());
		assertEquals("[周会纪要]", clips(list).toString());
	}

	static void waitForMove() throws InterruptedException {
		// The fixed 2.5 s sleep gives a move time to complete, and idle then runs anything it
		// posted to the main looper.
		Thread.sleep(2500);
		idle();
	}

	@Test
	public void movingIntoThePrivacyFolderEncryptsAndMovingBackRestores() throws Exception {
		File file = addRecord(2, "录音", "1");
		// The plain bytes are kept to show that the privacy copy differs from them and that the
		// returned file matches them exactly.
		byte[] plain = Files.readAllBytes(file.toPath());
		RecordApplication.savePrivacyPwd("123456");
		RecordListView list = open(2, null);
		menu(list, 0).findViewById(R.id.moveFile).performClick();
		idle();
		confirm();
		waitForMove();
		File secret = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX], file.getName());
		assertFalse(file.exists());
		// The privacy copy keeps the file name but not the bytes.
		assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(secret.toPath())));
		// Moving in changes the entry's type from 2 to 5.
		assertEquals(5, ((RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(file.getName())).getRecorderType());

		RecordListView privacy = open(9, "123456");
		assertEquals("[录音]", clips(privacy).toString());
		menu(privacy, 0).findViewById(R.id.moveFile).performClick();
		idle();
		confirm();
		waitForMove();
		// Moving back restores the original bytes at the original path, and the type returns to 2.
		assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
		assertEquals(2, ((RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(file.getName())).getRecorderType());
	}

	@Test
	public void freeVersionRefusesASixthPrivacyFile() throws Exception {
		// Five type-5 recordings fill the privacy folder to the free version's limit.
		for (int i = 1; i <= 5; i++) addRecord(5, "私密" + i, String.valueOf(i));
		addRecord(2, "录音", "6");
		RecordListView list = open(2, null);
		menu(list, 0).findViewById(R.id.moveFile).performClick();
		idle();
		// The refusal comes as a toast with no dialog to confirm, and the folder still holds five
		// files.
		assertEquals("免费版隐私文件夹最多保存5个文件", ShadowToast.getTextOfLatestToast());
		assertEquals(5, new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX]).list().length);
	}
}
