/*
 * Drives UpdateService and LogService under Robolectric, with the tests steering what the app's
 * requests get back through WebStandIn's static fields. It checks that a newer served version
 * posts a notification whose intent opens an update window with a download button, and that an
 * equal version posts nothing. It also checks that a log upload keeps the operation record on
 * failure, and on success sends it, empties it and marks the app. checkForUpdate and upload start
 * a service and then wait on real time, because the services answer from another thread.
 */
package com.qb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qb.util.FuncInfo;
import com.qb.util.FuncInfoUtil;
import com.yh.app.R;
import com.yh.app.RecordApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandIns;
import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateLogTest {
	private Application app;

	@Before
	public void setUp() {
		StandIns.start("stubs");
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the update check, then polls the notification manager every 50 ms, up to 50 times
	 * (about 2.5 s). It returns the first notification, or null if none arrived in that time;
	 * sameVersionPostsNothing relies on the null case.
	 */
	private Notification checkForUpdate() throws InterruptedException {
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 50 && shadowOf(nm).getAllNotifications().isEmpty(); i++) Thread.sleep(50);
		return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void newerVersionPostsANotificationThatShowsTheUpdateWindow() throws Exception {
		Notification notification = checkForUpdate();
		// The notification's content intent is replayed into a fresh UpdateService instance, and
		// that second start is what shows the update window.
		Intent show = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildService(UpdateService.class, show).create().startCommand(0, 2);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The update window is added straight to the WindowManager rather than through an
		// activity, so it is read from the shadow's list of added views.
		View window = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().get(0);
		assertEquals("新版本 1.5.0", ((TextView) window.findViewById(R.id.update_title)).getText().toString());
		window.findViewById(R.id.update).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://mobile.vendor.example/justrecord/recorder.apk", open.getDataString());
	}

	@Test
	public void sameVersionPostsNothing() throws Exception {
		String served = WebStandIn.updateXml;
		// Lowering the served mid from 5 to 4 is what makes the check find no newer version. The
		// finally restores the shared static field so later tests see the original XML.
		WebStandIn.updateXml = served.replace("mid=\"5\"", "mid=\"4\"");
		try {
			assertNull(checkForUpdate());
		} finally {
			WebStandIn.updateXml = served;
		}
	}

	/**
	 * The upload gives no completion signal, so a fixed one-second sleep is the only wait before
	 * the results are read.
	 */
	private void upload() throws InterruptedException {
		Robolectric.buildService(LogService.class).create().startCommand(0, 1);
		Thread.sleep(1000);
	}

	@Test
	public void logUploadMarksTheAppAndEmptiesTheLogButKeepsItOnFailure() throws Exception {
		FuncInfoUtil.removeAllOperationInfo();
		FuncInfoUtil.addOperationInfo(new FuncInfo("3", "1500", "2026-12-15 10:00:00", 0, 0));
		// With failLog set, the upload fails: the single record must survive and the upload-enable
		// flag must stay set.
		WebStandIn.failLog = true;
		try {
			upload();
		} finally {
			WebStandIn.failLog = false;
		}
		assertEquals(1, FuncInfoUtil.listAllOperationInfo().size());
		assertTrue(RecordApplication.isUploadEnableLog());

		// Counting from the current size keeps the check valid whatever earlier uploads left in
		// the shared logs list.
		int before = WebStandIn.logs.size();
		upload();
		assertEquals(before + 1, WebStandIn.logs.size());
		assertTrue(WebStandIn.logs.get(before).contains("\"dur_time\":\"1500\""));
		// After a successful upload, listAllOperationInfo returns null rather than an empty list.
		assertNull(FuncInfoUtil.listAllOperationInfo());
		assertTrue(RecordApplication.getUserInfo().getBoolean("app_enabled", false));
		assertFalse(RecordApplication.getUserInfo().isInfoChanged());
		assertFalse(RecordApplication.isUploadEnableLog());
	}
}
