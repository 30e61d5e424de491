/*
 * Drives call recording end to end under Robolectric. Phone-state and outgoing-call broadcasts go
 * to the app, and phone then runs the CallRecorderService the receiver asked to start, keeping one
 * service controller across all the calls of a test. The floating call toolbar is found among the
 * window manager's views, and its buttons are tapped with real touch events. After hang-up, the
 * single entry in RecordFileMapUtil's map is read to check its type, call mode and contact.
 * premium stores an authenticated user and a RecordCallConfig for the automatic and list-mode
 * tests. The settings tests check what RecordCallActivity saves and what a user without premium is
 * refused.
 */
package com.qb.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.qb.model.User;
import com.qb.service.CallRecorderService;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordCallActivity;
import com.yh.app.RecordListView;
import com.yh.recorder.LocalRecordingTest;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;
import com.yh.util.RecordCallConfig;
import com.yh.util.RecordFileMapUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
	private Application app;
	private ServiceController<CallRecorderService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// LocalRecordingTest.feedMicrophone runs before each test, and ShadowAudioRecord's source
		// is cleared after it.
		LocalRecordingTest.feedMicrophone();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** A phone-state broadcast; the host then runs the service that the receiver started. */
	private void phone(Intent intent) {
		// The broadcast reaches the receiver once the main looper is idled.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// When the receiver started no service, there is nothing more to run.
		if (started == null) return;
		assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());
		// The service is created once per test, and later starts go to the same instance, so
		// whatever it keeps between ringing, off-hook and idle carries over.
		if (service == null) service = Robolectric.buildService(CallRecorderService.class, started).create();
		// startCommand with flags 0 and start id 1 runs onStartCommand with the intent that was
		// started.
		service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void state(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		// Only the ringing state carries a number; the later states pass null and add no extra.
		if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		phone(intent);
	}

	/** The call toolbar among the windows that are shown. */
	private List<View> toolbar() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> found = new ArrayList<View>();
		// ShadowWindowManagerImpl lists the views added to the window manager, and a view counts
		// as the toolbar when it contains call_record.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.call_record) != null) found.add(v);
		}
		return found;
	}

	private static void tap(View button) {
		// A down and an up at the same time and point make a click that goes through the view's
		// touch handling.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RecorderInf onlyRecording() {
		Map<?, ?> map = RecordFileMapUtil.getRecordFileMap().getFilemap();
		// Fails unless exactly one recording was saved.
		assertEquals(1, map.size());
		return (RecorderInf) map.values().iterator().next();
	}

	@Test
	public void incomingCallOpensTheToolbarRecordsAndSavesOnHangUp() throws Exception {
		// Ringing with a number, then off-hook, is an incoming call being answered.
		state(TelephonyManager.EXTRA_STATE_RINGING, "13800001111");
		state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertEquals(1, toolbar().size());
		View bar = toolbar().get(0);
		long t = SystemClock.uptimeMillis();
		// The drag from y 100 to y 130 moves the bar, and the saved callview_y of 80 equals the
		// default of 50 plus the 30-pixel drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 130, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 130, 0));
		assertEquals(80, RecordApplication.getUserInfo().getInt("callview_y", 50));
		// The toolbar is looked up again each time, so the check acts on the view that is
		// currently shown.
		tap(toolbar().get(0).findViewById(R.id.call_record));
		assertEquals(View.VISIBLE, toolbar().get(0).findViewById(R.id.free_layout).getVisibility());
		// Gives the recording a little time to run before hang-up.
		Thread.sleep(200);
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		// Going idle hangs up, which removes the toolbar.
		assertEquals(0, toolbar().size());
		// The time view stops with the call, so nothing stays scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// A zero next-task time means nothing is left queued on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		RecorderInf inf = onlyRecording();
		// Call mode is 1 for this incoming call and 0 for the outgoing one below; the contact and
		// clip name come from the ringing number.
		assertEquals(4, inf.getRecorderType());
		assertEquals(1, inf.getCallMode());
		assertEquals("13800001111", inf.getCantactName());
		assertEquals("与13800001111的通话", inf.getRecordFileClipName());
	}

	@Test
	public void freeVersionLimitClosesTheToolbar() throws Exception {
		state(TelephonyManager.EXTRA_STATE_RINGING, "13800002222");
		state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		tap(toolbar().get(0).findViewById(R.id.call_record));
		// After 61 seconds of looper time the toolbar is gone, yet the recording is still saved.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals(0, toolbar().size());
		assertEquals(4, onlyRecording().getRecorderType());
	}

	private static void premium(boolean allNumbers, String listed) {
		// An authenticated user with version type 2 is what these tests treat as premium.
		User user = new User("vip", "x");
		user.setAuth(true);
		user.setVersionType(2);
		RecordApplication.setUser(user);
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		RecordCallConfig config = new RecordCallConfig();
		// Automatic recording is turned on, and allNumbers chooses between recording every number
		// and only the listed ones.
		config.setBool_auto_recordcall(true);
		config.setBool_record_allnumb(allNumbers);
		if (listed != null) {
			// getPointNumInf supplies the entry, which is given the number and added to the
			// config's list.
			RecordCallConfig.PointNumInf inf = config.getPointNumInf();
			inf.numb = listed;
			config.getList().add(inf);
		}
		rfm.setRecordCallConfig(config);
		// The call config is stored inside the record file map and saved with it.
		RecordFileMapUtil.saveRecordFileMap(rfm);
	}

	private void outgoing(String number) {
		// An outgoing call is the new-outgoing-call broadcast with its number, followed by
		// off-hook, with no ringing.
		phone(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	@Test
	public void premiumUserRecordsOutgoingCallsAutomaticallyWithoutTheToolbar() throws Exception {
		premium(true, null);
		outgoing("10086");
		// With automatic recording on, no toolbar is shown.
		assertEquals(0, toolbar().size());
		Thread.sleep(200);
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		RecorderInf inf = onlyRecording();
		assertEquals(0, inf.getCallMode());
		assertEquals("10086", inf.getCantactName());
	}

	@Test
	public void listModeRecordsOnlyTheListedNumbers() throws Exception {
		premium(false, "10010");
		outgoing("10086");
		// 10086 is not on the list, so that call saves nothing.
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertTrue(RecordFileMapUtil.getRecordFileMap().getFilemap().isEmpty());
		outgoing("10010");
		state(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals("10010", onlyRecording().getCantactName());
	}

	@Test
	public void callSettingsAddDeleteAndSaveForPremiumUsers() throws Exception {
		premium(true, null);
		ActivityController<RecordCallActivity> controller = Robolectric.buildActivity(RecordCallActivity.class).setup();
		RecordCallActivity screen = controller.get();
		// Starting from what premium saved, these three clicks leave auto recording off, toolbar
		// display on and all-numbers off, as the saved config below shows.
		screen.findViewById(R.id.auto_recordcall).performClick();
		screen.findViewById(R.id.showview_recordcall).performClick();
		screen.findViewById(R.id.rl_recordpointnum).performClick();
		((EditText) screen.findViewById(R.id.numb)).setText("123,Home");
		// An entry is typed as number, comma, name, so 123,Home becomes number 123 and name Home.
		screen.findViewById(R.id.add).performClick();
		((EditText) screen.findViewById(R.id.numb)).setText("456,Office");
		screen.findViewById(R.id.add).performClick();
		ListView numbers = (ListView) screen.findViewById(R.id.point_numb_list);
		assertEquals(2, numbers.getAdapter().getCount());
		// Deleting row 0 leaves one entry, and since 123 is the one saved, the later entry 456
		// must have been row 0.
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.point_del).performClick();
		// A picked contact with no phone number adds no row.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		screen.findViewById(R.id.contact).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The pick returns contact 7, which Contacts knows but gives no phone row for, so the
		// count stays at 1.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals(1, numbers.getAdapter().getCount());
		// Pausing and stopping the screen is what saves the settings read below.
		controller.pause().stop();

		RecordCallConfig saved = RecordFileMapUtil.getRecordFileMap().getRecordCallConfig();
		assertTrue(!saved.isBool_auto_recordcall());
		assertTrue(saved.isBool_showview_recordcall());
		assertTrue(!saved.isBool_record_allnumb());
		assertEquals(1, saved.getList().size());
		assertEquals("123", saved.getList().get(0).numb);
		assertEquals("Home", saved.getList().get(0).name);
	}

	/** The contacts the picker hands back: one contact, with no phone row. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Phone lookups are paths under /data/phones, and they get an empty cursor with only
			// the number column.
			if (uri.getPath().startsWith("/data/phones")) return new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Every other query returns the single contact with id 7.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contact.addRow(new Object[] { "7", "张三" });
			return contact;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void callListPanelShowsAutoRecordingAndOpensTheSettings() throws Exception {
		// With no premium user set, key 4 opens the call list with auto recording shown as off.
		RecordListView free = Robolectric.buildActivity(RecordListView.class, new Intent().putExtra("start_key", 4)).setup().get();
		assertEquals("已关闭", free.autorecord_state.getText().toString());
		// For a user without premium, the buy icon and the settings toggle both refuse with a
		// premium-only toast.
		free.icon_buy.performClick();
		assertEquals("自动录音仅限高级会员", ShadowToast.getTextOfLatestToast());
		// A user with no auth or version type set is stored before the settings screen is opened.
		RecordApplication.setUser(new User("free", "x"));
		free.icon_setting.performClick();
		RecordCallActivity settings = Robolectric.buildActivity(RecordCallActivity.class, shadowOf(free).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.auto_recordcall).performClick();
		assertEquals("通话录音设置仅限高级会员", ShadowToast.getTextOfLatestToast());
		premium(true, null);
		// After premium, the same panel shows auto recording on, hides the buy icon and opens the
		// settings screen directly.
		RecordListView vip = Robolectric.buildActivity(RecordListView.class, new Intent().putExtra("start_key", 4)).setup().get();
		assertEquals("已开启", vip.autorecord_state.getText().toString());
		assertEquals(View.GONE, vip.icon_buy.getVisibility());
		vip.icon_setting.performClick();
		assertEquals(RecordCallActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
	}
}
