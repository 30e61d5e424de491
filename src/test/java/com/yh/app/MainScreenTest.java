/*
 * Covers the launch path and the main screen. The splash opens the guide on first start and
 * BoxActivity after, and the guide has pages and a register option. Each box opens its target
 * screen or dialog, and the tests also cover page swiping and layout, the privacy password dialog,
 * paid-version skin picking, settings, help, about and the agreement page. Boxes are tapped
 * through PurchaseTest.tapBox. The next started activity is read only after the main looper has
 * advanced one second, so delayed starts are caught. Flags written to RecordApplication's user
 * info carry over between steps of one test.
 */
package com.yh.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.alipay.PurchaseTest;
import com.qb.view.BoxContainer;
import com.yh.config.VersionsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String next(Activity from) {
		// Advances the main looper by one second of scheduled time so delayed starts fire. It then
		// returns the class name of the next started activity, or null when none was started.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void firstStartOpensTheGuideAndTheNextOneTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1.4.0", ((TextView) splash.findViewById(R.id.soft_ver)).getText().toString());
		assertEquals(GuideActivity.class.getName(), next(splash));
		// The first splash leaves the first-start state behind it, which is why a second splash in
		// the same test goes to BoxActivity.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(BoxActivity.class.getName(), next(splash));
	}

	@Test
	public void guideStepsOnAndStartsTheMainScreenOrTheRegistration() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) guide.findViewById(R.id.viewFlipper);
		// Two clicks move the flipper from page 0 to page 2, and the third indicator is enabled to
		// match.
		flipper.performClick();
		flipper.performClick();
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(((android.widget.LinearLayout) guide.findViewById(R.id.page_ind)).getChildAt(2).isEnabled());
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(BoxActivity.class.getName(), next(guide));

		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((CheckBox) guide.findViewById(R.id.register_checkbox)).setChecked(true);
		guide.findViewById(R.id.guide_start).performClick();
		Intent register = shadowOf(guide).getNextStartedActivity();
		assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
		UserRegisterActivity screen = Robolectric.buildActivity(UserRegisterActivity.class, register).setup().get();
		screen.onBackPressed();
		assertEquals(BoxActivity.class.getName(), next(screen));
	}

	private static BoxActivity main() {
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		// Idling once runs the work the activity posted during setup before any box is read.
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	private static String open(BoxActivity box, int id) {
		PurchaseTest.tapBox(box, id);
		return next(box);
	}

	@Test
	public void eachBoxOpensItsScreenAndTheFreeSetShowsItsLimits() {
		BoxActivity box = main();
		// Boxes are found by the ids 100 to 108. In this setup, box 100 shows a seconds limit and
		// box 106 a count limit.
		assertEquals("60秒", ((TextView) box.findViewById(100).findViewById(R.id.box_msg)).getText().toString());
		assertEquals("5个", ((TextView) box.findViewById(106).findViewById(R.id.box_msg)).getText().toString());
		assertNotNull(box.findViewById(107));
		assertEquals(RecordNormalActivity.class.getName(), open(box, 101));
		assertEquals(RecordListView.class.getName(), open(box, 105));
		PurchaseTest.tapBox(box, 103);
		assertEquals("更多新功能敬请期待", ShadowToast.getTextOfLatestToast());

		// The first tap on box 100 shows an intro dialog. Checking its box and closing it opens
		// the list, and afterwards the same tap opens the list directly with no dialog.
		PurchaseTest.tapBox(box, 100);
		Dialog intro = ShadowDialog.getLatestDialog();
		assertEquals("通话接通后，屏幕上会出现录音工具条。", ((TextView) intro.findViewById(R.id.text_1)).getText().toString());
		((CheckBox) intro.findViewById(R.id.checkbox)).setChecked(true);
		intro.findViewById(R.id.intro_close).performClick();
		assertEquals(RecordListView.class.getName(), next(box));
		assertEquals(RecordListView.class.getName(), open(box, 100));
		// Boxes 102 and 108 also show an intro first, closed here without checking its box.
		PurchaseTest.tapBox(box, 102);
		ShadowDialog.getLatestDialog().findViewById(R.id.intro_close).performClick();
		assertEquals(RecordListView.class.getName(), next(box));
		PurchaseTest.tapBox(box, 108);
		ShadowDialog.getLatestDialog().findViewById(R.id.intro_close).performClick();
		assertEquals(CloudeTransferView.class.getName(), next(box));
		PurchaseTest.tapBox(box, 107);
		// Box 107 offers the purchase dialog in this version.
		assertEquals("购买付费版", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.buy_titile)).getText().toString());

		box.findViewById(R.id.operation_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(box));
		box.findViewById(R.id.operation_help).performClick();
		assertEquals(HelpActivity.class.getName(), next(box));
		box.findViewById(R.id.operation_about).performClick();
		assertEquals(AboutActivity.class.getName(), next(box));
		box.findViewById(R.id.operation_skin).performClick();
		// The skin button only toasts here; paidUserSeesNoLimitsAndKeepsThePickedSkin covers the
		// version where it opens a picker.
		assertEquals("免费版不能更换皮肤", ShadowToast.getTextOfLatestToast());
	}

	private static void swipe(BoxContainer pages, int dx) {
		// Feeds a down, a move and an up at y 100, moving left by dx pixels from x 300.
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - dx, 100, 0));
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 - dx, 100, 0));
	}

	@Test
	public void boxPagesSnapBackAndKeepTheirPadding() throws Exception {
		BoxActivity box = main();
		BoxContainer pages = (BoxContainer) ((ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
		View first = ((ViewGroup) box.findViewById(R.id.page_fliper)).getChildAt(0);
		// A second short swipe before the first one's snap-back has run ends where both started.
		swipe(pages, 40);
		swipe(pages, 40);
		// The real sleep lets the snap-back timing pass before the looper runs what is left. A
		// scroll of 0 means the page ended where both swipes started.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, first.getScrollX());

		View operation = box.findViewById(R.id.operation_layout);
		int padding = operation.getPaddingBottom();
		// Growing and then shrinking the container by 50 pixels must leave the operation bar's
		// bottom padding where it was, so repeated layouts do not add padding.
		pages.layout(0, 0, pages.getWidth(), pages.getHeight() + 50);
		pages.layout(0, 0, pages.getWidth(), pages.getHeight() - 50);
		assertEquals(padding, operation.getPaddingBottom());

		// A container built with the arguments 3 and 2 must take a 100-pixel swipe without
		// throwing; nothing is asserted.
		swipe(new BoxContainer(box, 3, 2), 100);
	}

	@Test
	public void privacyBoxAsksForThePasswordOrOffersTheSettings() {
		BoxActivity box = main();
		// With no privacy password saved, the box's dialog leads to the settings list. After
		// savePrivacyPwd, the same tap asks for the password instead.
		PurchaseTest.tapBox(box, 106);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(PrivacyListSettingActivity.class.getName(), next(box));

		RecordApplication.savePrivacyPwd("123456");
		PurchaseTest.tapBox(box, 106);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwd_edit)).setText("12345");
		dialog.findViewById(R.id.confirm_layout).performClick();
		// Five characters are rejected by length. The saved six-digit password then starts the
		// list with start_key 9 and the password passed along.
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.pwd_edit)).setText("123456");
		dialog.findViewById(R.id.confirm_layout).performClick();
		Intent list = shadowOf(box).getNextStartedActivity();
		assertEquals(9, list.getIntExtra("start_key", 0));
		assertEquals("123456", list.getStringExtra("pwd"));
	}

	@Test
	public void paidUserSeesNoLimitsAndKeepsThePickedSkin() throws Exception {
		// The version type is set before the activity is built, so the boxes are laid out for type
		// 1 and box 100 shows no limit text.
		VersionsConfig.setVersionType(1);
		BoxActivity box = main();
		assertNotNull(box.findViewById(107));
		assertEquals("", ((TextView) box.findViewById(100).findViewById(R.id.box_msg)).getText().toString());
		box.findViewById(R.id.operation_skin).performClick();
		Intent pick = shadowOf(box).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
		FileOutputStream out = new FileOutputStream(image);
		// The picked image is 4000 by 4000 pixels; the result handler must still store its uri
		// under skin_uri.
		Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivering RESULT_OK with the file's uri as the picker's answer is what makes the
		// activity save the skin.
		shadowOf(box).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Uri.fromFile(image).toString(), RecordApplication.getUserInfo().getString("skin_uri", null));
	}

	@Test
	public void settingsStoreTheQuality() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.quality_high_layout).performClick();
		// High quality is stored as 2 and low as 0; the default of 1 passed to getInt would show
		// if nothing had been written.
		assertEquals(2, RecordApplication.getUserInfo().getInt("record_quality", 1));
		assertEquals("高质量", ((TextView) settings.findViewById(R.id.record_quality)).getText().toString());
		settings.findViewById(R.id.quality_low_layout).performClick();
		assertEquals(0, RecordApplication.getUserInfo().getInt("record_quality", 1));
		// Only the label's prefix is checked, not the duration that follows it.
		assertTrue(((TextView) settings.findViewById(R.id.quality_low_time)).getText().toString().startsWith("可录时长："));
	}

	@Test
	public void helpListsItsItemsAndAboutShowsTheVersion() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(8, ((ListView) help.findViewById(R.id.list)).getAdapter().getCount());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.4.0", ((TextView) about.findViewById(R.id.soft_ver)).getText().toString());
	}

	@Test
	public void agreementScreenLoadsItsPage() {
		// Type 103 selects the user agreement, which sets the title and the page loaded into the
		// WebView.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("type", 103)).setup().get();
		assertEquals("用户协议", ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals("http://www.appvendor.example/protocol_justrecord.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
