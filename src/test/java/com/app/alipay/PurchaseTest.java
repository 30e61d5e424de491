/*
 * Robolectric tests of the purchase flow, started from the main screen or the cloud screen. Each
 * test answers the payment as paid or unpaid through AliPayer. The tests then check the prompt
 * dialog text, the level kept by Users, the signed-in user's version type and the call-recording
 * setting. When the package is absent, they check the install intent instead.
 */
package com.app.alipay;

import static com.qb.util.AccountTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qb.model.User;
import com.qb.util.MD5Util;
import com.yh.app.BoxActivity;
import com.yh.app.CloudeTransferView;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.config.VersionsConfig;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import standin.Users;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private Application app;

	@Before
	public void setUp() {
		StandIns.start("stubs");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Resets the payment answer after each test, so a paid answer set by one test does not
		// carry into the next.
		AliPayer.answerPaid(false);
	}

	private void installPlugin() {
		// Registers the package with the shadow package manager; the test that skips this call
		// expects an install intent instead.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static void signIn(String name) {
		// The stored password is the MD5Util hash of "secret88", the same hash the signed-in User
		// carries, and the mail address is built from the name.
		Users.add(name, MD5Util.encryptPwd("secret88"), name + "@mail.example", null);
		User user = new User(name, MD5Util.encryptPwd("secret88"));
		user.setAuth(true);
		RecordApplication.setUser(user);
	}

	/** Taps a box of the main screen, as a finger would. */
	public static void tapBox(BoxActivity box, int id) {
		View view = box.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap; idling the main looper then runs
		// whatever the tap posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BoxActivity buyFromTheMainScreen() throws InterruptedException {
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		settle(15);
		tapBox(box, 107);
		// Confirms the dialog that the tap opened, then settles again before the result is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		settle(15);
		return box;
	}

	private static String prompt() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void unpaidPurchaseEndsInTheFailurePromptWithTheCode() throws Exception {
		signIn("buyer_a");
		installPlugin();
		buyFromTheMainScreen();
		assertEquals("支付失败，错误码：9998", prompt());
		// An unpaid answer leaves the stored level at 0.
		assertEquals(0, Users.get("buyer_a").level);
	}

	@Test
	public void withoutNetworkOrUserThePurchaseStops() throws Exception {
		installPlugin();
		buyFromTheMainScreen();
		// With no signed-in user, the flow ends in a dialog that holds an et_username field; with
		// no active network, it ends in the network prompt.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_username));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		buyFromTheMainScreen();
		assertEquals("网络不可用，请检查网络连接", prompt());
	}

	@Test
	public void paidPurchaseUpgradesTheUserAndTurnsOnAutoCallRecording() throws Exception {
		signIn("buyer_b");
		installPlugin();
		AliPayer.answerPaid(true);
		// The stored level is set to 2 before buying, and the test expects the app user,
		// VERSION_TYPE and the auto call-recording switch to follow it.
		Users.setLevel("buyer_b", 2);
		BoxActivity box = buyFromTheMainScreen();
		assertEquals(2, RecordApplication.getUser_2().getVersionType());
		assertEquals(2, VersionsConfig.VERSION_TYPE);
		assertTrue(RecordFileMapUtil.getRecordFileMap().getRecordCallConfig().isBool_auto_recordcall());
		assertEquals("账户已升级", prompt());
		// After the upgrade, the view with id 107 is no longer on the main screen.
		assertNull(box.findViewById(107));
	}

	@Test
	public void missingPluginIsInstalledFromTheApp() throws Exception {
		signIn("buyer_c");
		BoxActivity box = buyFromTheMainScreen();
		Intent install = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at a copied file that can be read, and its bytes are checked
		// by their opening text.
		byte[] copied = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertTrue(new String(copied, "UTF-8").startsWith("Stand-in for the payment service's plug-in"));
	}

	@Test
	public void flowIsBoughtFromTheCloudScreen() throws Exception {
		signIn("buyer_d");
		installPlugin();
		CloudeTransferView cloud = Robolectric.buildActivity(CloudeTransferView.class).setup().get();
		settle(15);
		cloud.buy_flow.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.buy_flow_num)).setText("12345678901");
		dialog.findViewById(R.id.buy_flow_ok).performClick();
		assertEquals("单次购买不能超过1000M", ((TextView) dialog.findViewById(R.id.buy_flow_explain)).getText().toString());
		((EditText) dialog.findViewById(R.id.buy_flow_num)).setText("200");
		// Settling after the new text lets the price line update, so an amount of 200 shows 18.0.
		settle(15);
		assertEquals("价格：18.0元", ((TextView) dialog.findViewById(R.id.buy_flow_explain)).getText().toString());
		dialog.findViewById(R.id.buy_flow_ok).performClick();
		settle(15);
		assertEquals("支付失败，错误码：9998", prompt());
		cloud.onBackPressed();
	}
}
