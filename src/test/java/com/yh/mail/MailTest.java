/*
 * Drives the mail features through their screens against a local GreenMail SMTP server: checking
 * and saving an account, sending a recording from the list menu, and sending two recordings in one
 * go. Robolectric only records the services the app asks to start, so runSendService resolves that
 * intent and runs SendMailService by hand. It then waits for the message to reach GreenMail before
 * the test reads the received messages and the saved record map.
 */
package com.yh.mail;

import static com.app.logic.RecordListTest.addRecord;
import static com.app.logic.RecordListTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.logic.RecordListTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.yh.app.MailSettingActivity;
import com.yh.app.R;
import com.yh.app.RecordListView;
import com.yh.config.ListViewConfig;
import com.yh.recorder.RecordFileMap;
import com.yh.service.SendMailService;
import com.yh.util.RecordFileMapUtil;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * Static, so one server on port 25 serves every test in the class; it is created and started
	 * only on the first setUp.
	 */
	private static GreenMail smtp;

	@Before
	public void setUp() {
		if (smtp == null) {
			smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
			smtp.start();
			smtp.setUser("me@mail.example", "me@mail.example", "mailpass");
		}
		// reset clears what earlier tests sent; the account is set again afterwards so every test
		// can log in with the password mailpass.
		smtp.reset();
		smtp.setUser("me@mail.example", "me@mail.example", "mailpass");
	}

	private static void testAccount(MailSettingActivity screen, String pwd) throws InterruptedException {
		((EditText) screen.findViewById(R.id.mail_address)).setText("me@mail.example");
		((EditText) screen.findViewById(R.id.et_mailpwd)).setText(pwd);
		screen.findViewById(R.id.setting).performClick();
		// The account check does not finish on the main thread, so the test waits 1.5 s of real
		// time and then calls idle() before the caller reads the toast.
		Thread.sleep(1500);
		idle();
	}

	@Test
	public void onlyATestedAccountIsSaved() throws Exception {
		MailSettingActivity screen = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
		testAccount(screen, "wrongpass");
		assertEquals("邮箱验证失败", ShadowToast.getTextOfLatestToast());
		assertNull(RecordFileMapUtil.getRecordFileMap().getMail_address());
		testAccount(screen, "mailpass");
		assertEquals("邮箱验证成功，已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("me@mail.example", RecordFileMapUtil.getRecordFileMap().getMail_address());
		assertEquals("me@mail.example", ((TextView) screen.findViewById(R.id.mail_tested)).getText().toString());
	}

	/** Runs the service that the implicit intent names, as the system would. */
	private static void runSendService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		// Checks that the package manager resolves the intent to SendMailService, then builds the
		// service with that intent and starts it with start id 1.
		assertEquals(SendMailService.class.getName(), info.serviceInfo.name);
		Robolectric.buildService(SendMailService.class, intent).create().startCommand(0, 1);
		// Waits up to 5 s for one message, then 300 ms more and idle(), before the caller reads
		// the service's toast.
		smtp.waitForIncomingEmail(5000, 1);
		Thread.sleep(300);
		idle();
	}

	@Test
	public void sendingFromTheListMenuMailsTheRecordingAndRemembersTheAddress() throws Exception {
		addRecord(2, "旧", "0");
		RecordListView noAccount = RecordListTest.open(2, null);
		RecordListTest.menu(noAccount, 0).findViewById(R.id.sendFile).performClick();
		idle();
		// With no account saved, the send item first asks whether to set one up; confirming must
		// open MailSettingActivity.
		assertEquals("尚未设置邮箱，是否现在设置？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
		RecordListTest.confirm();
		assertEquals(MailSettingActivity.class.getName(), shadowOf(noAccount).getNextStartedActivity().getComponent().getClassName());

		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.setMail_address("me@mail.example");
		rfm.setMail_pwd("mailpass");
		// The account is written straight into the record map, skipping the settings screen and
		// its check.
		RecordFileMapUtil.saveRecordFileMap(rfm);
		File file = addRecord(2, "录音", "1");
		RecordListView list = RecordListTest.open(2, null);
		RecordListTest.menu(list, 0).findViewById(R.id.sendFile).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.receive_email)).setText("friend@mail.example");
		dialog.findViewById(R.id.dialog_ok).performClick();
		runSendService();

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("friend@mail.example", got[0].getAllRecipients()[0].toString());
		// The attachment is the second body part; its file name is decoded because it may arrive
		// MIME-encoded.
		assertEquals(file.getName(), jakarta.mail.internet.MimeUtility.decodeText(((Multipart) got[0].getContent()).getBodyPart(1).getFileName()));
		// The receiver typed into the dialog is kept in the record map.
		assertEquals("friend@mail.example", RecordFileMapUtil.getRecordFileMap().getReceive_email());
		assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoRecordingsGoInOneMessage() throws Exception {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.setMail_address("me@mail.example");
		rfm.setMail_pwd("mailpass");
		RecordFileMapUtil.saveRecordFileMap(rfm);
		// Skips the list and the dialog: the files and the receiver are put on ListViewConfig's
		// statics before the service is started by its action name.
		ListViewConfig.mailFileList = Arrays.asList(addRecord(2, "甲", "1"), addRecord(3, "乙", "2"));
		ListViewConfig.receive_email = "friend@mail.example";
		RuntimeEnvironment.getApplication().startService(new Intent("com.yh.service.SendMailService"));
		runSendService();
		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals(1, got.length);
		// Three body parts are expected for the two recordings sent in one message.
		assertEquals(3, ((Multipart) got[0].getContent()).getCount());
	}
}
