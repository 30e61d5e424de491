/*
 * Drives the record details, batch and privacy-password screens under Robolectric. Each test
 * checks their effect on the recording files on disk and on the entries in RecordFileMapUtil's
 * map. Recordings are planted with RecordListTest.addRecord. Screens are reached by clicking
 * through the list and then building the activity whose start the click recorded. Dialogs are
 * accepted with confirm, which also drains the main looper, and every move is followed by
 * RecordListTest.waitForMove before files are counted. The tests share the normal and privacy
 * folders named in DirecotoryConfig and the saved privacy password.
 */
package com.app.logic;

import static com.app.logic.RecordListTest.addRecord;
import static com.app.logic.RecordListTest.clips;
import static com.app.logic.RecordListTest.confirm;
import static com.app.logic.RecordListTest.idle;
import static com.app.logic.RecordListTest.open;
import static com.app.logic.RecordListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.yh.app.MoreInfActivity;
import com.yh.app.PrivacyListSettingActivity;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordBatchView;
import com.yh.app.RecordListView;
import com.yh.config.DirecotoryConfig;
import com.yh.recorder.RecorderInf;
import com.yh.util.RecordFileMapUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailBatchTest {

	@Test
	public void detailsSaveANewNameAndNote() throws Exception {
		// addRecord builds the name from type, clip length as two digits, clip and stamp, so this
		// file is 202录音1.wav in the normal folder.
		File file = addRecord(2, "录音", "1");
		RecordListView list = open(2, null);
		// The first click selects the row; the more button is then clicked on a freshly built view
		// for position 0, whose listeners the adapter's getView sets.
		row(list, 0).performClick();
		list.listView.getAdapter().getView(0, null, list.listView).findViewById(R.id.more).performClick();
		// Robolectric only records the start, so the details activity is built here from the
		// intent the list asked to start.
		Intent intent = shadowOf(list).getNextStartedActivity();
		MoreInfActivity details = Robolectric.buildActivity(MoreInfActivity.class, intent).setup().get();
		details.findViewById(R.id.moreinf_content_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A name that the folder cannot hold keeps the file and its entry as they were.
		((EditText) details.findViewById(R.id.file_name)).setText("访/谈");
		// Leaving by the back button raises a dialog, and confirm presses its OK and runs what
		// that posts before the checks.
		details.findViewById(R.id.moreinf_back).performClick();
		confirm();
		assertTrue(file.exists());
		// The map is keyed by file name, so the unchanged key still finds the entry with its old
		// clip name.
		assertEquals("录音", ((RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(file.getName())).getRecordFileClipName());
		// RecordList.data holds the rows the list shows, and row 0 still names the original file.
		assertEquals(file.getName(), RecordList.data.get(0).get("recordFileName"));

		// A second details screen is built from the same intent, so it opens the same, still
		// unrenamed recording.
		details = Robolectric.buildActivity(MoreInfActivity.class, intent).setup().get();
		((EditText) details.findViewById(R.id.file_name)).setText("访谈");
		((EditText) details.findViewById(R.id.record_note)).setText("第一次");
		details.findViewById(R.id.moreinf_back).performClick();
		confirm();

		// The new name keeps the type and stamp and rebuilds the rest: 2, then 02 for two
		// characters, then 访谈, then stamp 1, gives 202访谈1.wav.
		File renamed = new File(file.getParent(), "202访谈1.wav");
		assertTrue(renamed.exists());
		// The entry is now found under the new file name and carries both the clip name and the
		// note typed on the screen.
		RecorderInf inf = (RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(renamed.getName());
		assertEquals("访谈", inf.getRecordFileClipName());
		assertEquals("第一次", inf.getNote());
		// After a successful save the details activity finishes itself.
		assertTrue(details.isFinishing());
	}

	/** The batch screen, laid out, over two checked rows. */
	private RecordBatchView batchOfTwo(int key, String pwd) {
		// The list is only created, not resumed or laid out, and the batch button is clicked on it
		// directly; key and pwd travel as the start_key and pwd extras.
		RecordListView list = Robolectric.buildActivity(RecordListView.class, new Intent().putExtra("start_key", key).putExtra("pwd", pwd)).create().get();
		list.findViewById(R.id.batch).performClick();
		// The batch activity comes from the intent the list recorded and is set up, so its file
		// list has an adapter to build rows from.
		RecordBatchView batch = Robolectric.buildActivity(RecordBatchView.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) batch.findViewById(R.id.filelist);
		// Ticks the check box on fresh views for positions 0 and 1, which under newest-first order
		// are the two recordings with the highest stamps.
		for (int i = 0; i < 2; i++) rows.getAdapter().getView(i, null, rows).findViewById(R.id.check).performClick();
		return batch;
	}

	@Test
	public void batchDeletesTheCheckedRows() throws Exception {
		File a = addRecord(2, "甲", "1");
		File b = addRecord(2, "乙", "2");
		File c = addRecord(2, "丙", "3");
		// Stamps 1, 2 and 3 give modification times of 1, 2 and 3 million ms, so c and b fill rows
		// 0 and 1 and a is the one left unchecked.
		RecordBatchView batch = batchOfTwo(2, null);
		batch.findViewById(R.id.del_file).performClick();
		confirm();
		// The pause gives the deletion time to proceed before the layout below, and idle then runs
		// whatever it posted to the main looper.
		Thread.sleep(1000);
		// A layout while the rows are being deleted finds the list as its adapter last told it.
		ListView rows = (ListView) batch.findViewById(R.id.filelist);
		// Growing the bottom edge by one pixel forces a new layout pass over the list while its
		// adapter may be changing.
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
		idle();
		assertTrue(a.exists());
		assertFalse(b.exists());
		assertFalse(c.exists());
		// Only a's entry remains, so deleting removes map entries as well as files.
		assertEquals(1, RecordFileMapUtil.getRecordFileMap().getFilemap().size());
	}

	@Test
	public void batchMovesTheCheckedRowsIntoAndOutOfThePrivacyFolder() throws Exception {
		addRecord(2, "甲", "1");
		File b = addRecord(2, "乙", "2");
		File c = addRecord(2, "丙", "3");
		// A privacy password is saved first, so both the move into the privacy folder and the
		// key-9 list opened with it have a password to check against.
		RecordApplication.savePrivacyPwd("123456");
		// b and c, the two newest, are checked and moved into the privacy folder.
		batchOfTwo(2, null).findViewById(R.id.move_file).performClick();
		confirm();
		RecordListTest.waitForMove();
		// The privacy folder comes from the same array that addRecord writes into, at
		// NOW_FILES_PRIVACY_INDEX.
		String privacy = DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX];
		assertTrue(new File(privacy, b.getName()).exists() && new File(privacy, c.getName()).exists());
		assertFalse(b.exists() || c.exists());
		// Key 9 with the matching password lists the privacy folder; the clips are sorted so the
		// check does not rest on the list's order.
		java.util.List<String> shown = clips(open(9, "123456"));
		java.util.Collections.sort(shown);
		assertEquals("[丙, 乙]", shown.toString());

		// From the privacy list the same two rows are checked and moved back to the normal folder.
		batchOfTwo(9, "123456").findViewById(R.id.move_file).performClick();
		confirm();
		RecordListTest.waitForMove();
		assertTrue(b.exists() && c.exists());
		assertEquals(0, new File(privacy).list().length);
		// Moving out restores the entry's type from 5 to 2, the type it had before it went in.
		assertEquals(2, ((RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(b.getName())).getRecorderType());

		// A row ticked before select-all is moved once.
		RecordBatchView all = batchOfTwo(2, null);
		ListView rows = (ListView) all.findViewById(R.id.filelist);
		// The sequence select-all on, select-all off, tick row 0, select-all on leaves row 0
		// checked both by itself and by select-all; the count of 3 below shows it still moved
		// once.
		all.findViewById(R.id.checkedall).performClick();
		all.findViewById(R.id.checkedall).performClick();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.check).performClick();
		all.findViewById(R.id.checkedall).performClick();
		all.findViewById(R.id.move_file).performClick();
		confirm();
		RecordListTest.waitForMove();
		// All three normal recordings now sit in the privacy folder, and b's type is 5.
		assertEquals(3, new File(privacy).list().length);
		assertEquals(5, ((RecorderInf) RecordFileMapUtil.getRecordFileMap().getFilemap().get(b.getName())).getRecorderType());
		// Everything is moved back out, which leaves the privacy folder empty for the limit check.
		all = batchOfTwo(9, "123456");
		all.findViewById(R.id.checkedall).performClick();
		all.findViewById(R.id.move_file).performClick();
		confirm();
		RecordListTest.waitForMove();
		assertEquals(0, new File(privacy).list().length);

		// The free version's limit of 5 takes a batch that fills the folder to 5.
		for (int i = 0; i < 3; i++) addRecord(6, "密" + i, "" + (4 + i));
		// Type 6 is above 4, so addRecord writes the three straight into the privacy folder; with
		// those 3 there, a batch of 2 brings it to exactly 5.
		batchOfTwo(2, null).findViewById(R.id.move_file).performClick();
		confirm();
		RecordListTest.waitForMove();
		assertEquals(5, new File(privacy).list().length);
	}

	/**
	 * Fills the new and repeated password fields, fills the former one only when it is given, and
	 * presses confirm; the outcome is read from the latest toast.
	 */
	private static void typePassword(PrivacyListSettingActivity screen, String former, String first, String again) {
		if (former != null) ((EditText) screen.findViewById(R.id.pwd_former_edit)).setText(former);
		((EditText) screen.findViewById(R.id.pwd_new_edit)).setText(first);
		((EditText) screen.findViewById(R.id.pwd_again_edit)).setText(again);
		screen.findViewById(R.id.confirm_layout).performClick();
	}

	@Test
	public void privacyPasswordRules() {
		PrivacyListSettingActivity screen = Robolectric.buildActivity(PrivacyListSettingActivity.class).setup().get();
		// With no password saved yet, the record_normal checkbox starts disabled.
		assertFalse(screen.findViewById(R.id.record_normal_checkbox).isEnabled());
		// Five characters break the six-to-eight length rule that the toast states.
		typePassword(screen, null, "12345", "12345");
		assertEquals("新密码须为6到8位，且两次输入一致", ShadowToast.getTextOfLatestToast());
		// Six characters that differ between the two fields break the matching rule and get the
		// same toast.
		typePassword(screen, null, "123456", "123457");
		assertEquals("新密码须为6到8位，且两次输入一致", ShadowToast.getTextOfLatestToast());
		typePassword(screen, null, "123456", "123456");
		assertEquals("密码保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", RecordApplication.getPrivacyPwd());
		// Saving a password enables the checkbox on the same screen.
		assertTrue(screen.findViewById(R.id.record_normal_checkbox).isEnabled());

		screen = Robolectric.buildActivity(PrivacyListSettingActivity.class).setup().get();
		// A new screen now takes the former password too, and a wrong one leaves the saved
		// password unchanged.
		typePassword(screen, "654321", "abcdef", "abcdef");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", RecordApplication.getPrivacyPwd());
		typePassword(screen, "123456", "abcdef", "abcdef");
		// With the right former password the new one is stored, and letters are accepted as well
		// as digits.
		assertEquals("abcdef", RecordApplication.getPrivacyPwd());
	}
}
