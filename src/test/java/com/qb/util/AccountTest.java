/*
 * Exercises the account flows through their real screens: login from BoxActivity's dialog,
 * registration with name and mail checks, password recovery, password change, authentication of a
 * stored user at start, and the price lookup. Users.add seeds the accounts that the app's requests
 * are checked against. Results are read from the latest toast, from RecordApplication's user and
 * from the record-file map. Answers arrive on worker threads, so each action is followed by
 * settle, which alternates real sleeps with draining the main looper.
 */
package com.qb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.CheckBox;

import com.qb.listener.Callback;
import com.qb.model.User;
import com.yh.app.BoxActivity;
import com.yh.app.ModifyPwdActivity;
import com.yh.app.UserRegisterActivity;
import com.yh.app.findPwdActivity;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.util.RecordFileMapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.Users;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		StandIns.start("stubs");
	}

	/** Waits for a worker thread's answer to reach the main looper. */
	public static void settle() throws InterruptedException {
		settle(10);
	}

	/**
	 * Each round sleeps 100 ms so the worker can finish, then idles the main looper so posted
	 * callbacks run. Ten rounds give about one second; a slower answer would leave the following
	 * assertion reading an older toast.
	 */
	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void register(String name, String pwd) {
		// Stores the password hashed with MD5Util.encryptPwd, and derives the mail from the name,
		// which findPasswordSendsNameAndMail depends on when it types the matching mail.
		Users.add(name, MD5Util.encryptPwd(pwd), name + "@mail.example", null);
	}

	/**
	 * Each call opens a new login dialog and returns the latest toast, so the text belongs to this
	 * attempt only if the attempt showed one.
	 */
	private static String login(BoxActivity box, String name, String pwd) throws InterruptedException {
		box.findViewById(R.id.login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_username)).setText(name);
		((EditText) dialog.findViewById(R.id.et_userpd)).setText(pwd);
		dialog.findViewById(R.id.login_ok).performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginFromTheMainScreen() throws Exception {
		register("zhangsan", "secret88");
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		// The first two attempts fail on an empty field and the next two on the server's answer.
		// The user stays unset until the right password is sent.
		assertEquals("请输入用户名", login(box, "", "x"));
		assertEquals("请输入密码", login(box, "zhangsan", ""));
		assertEquals("登录失败：密码错误", login(box, "zhangsan", "wrong"));
		assertEquals("登录失败：用户不存在", login(box, "nobody", "secret88"));
		assertNull(RecordApplication.getUser_2());
		assertEquals("登录成功", login(box, "zhangsan", "secret88"));
		assertTrue(RecordApplication.getUser_2().hasAuthed());
		// A successful login also writes the user name into the record-file map and onto the login
		// button.
		assertEquals("zhangsan", RecordFileMapUtil.getRecordFileMap().getUserName());
		assertEquals("zhangsan", ((TextView) box.findViewById(R.id.login)).getText().toString());
	}

	private static void leave(android.view.View field) {
		// Calls the focus listener directly, as if the field had lost focus, which is when the
		// register screen checks availability.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	@Test
	public void registerWithAvailabilityChecksThenLogIn() throws Exception {
		register("taken_name", "whatever1");
		UserRegisterActivity screen = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.user_name);
		EditText mail = (EditText) screen.findViewById(R.id.user_mail);
		name.setText("taken_name");
		leave(name);
		settle();
		assertEquals("用户名已被使用", ShadowToast.getTextOfLatestToast());
		name.setText("lisi_2026");
		leave(name);
		settle();
		assertEquals("用户名可以使用", ShadowToast.getTextOfLatestToast());
		mail.setText("lisi@mail.example");
		leave(mail);
		settle();
		assertEquals("邮箱可以使用", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.first_pwd)).setText("password1");
		((EditText) screen.findViewById(R.id.second_pwd)).setText("password1");
		screen.findViewById(R.id.register_ok).performClick();
		// With the agreement box unchecked the click only shows a toast, so no settle is needed
		// before reading it.
		assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.cb_agreement)).setChecked(true);
		screen.findViewById(R.id.register_ok).performClick();
		settle();
		assertTrue(Users.get("lisi_2026") != null);
		// After registration a dialog appears; its OK button logs the new user in, which the last
		// two assertions confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		settle();
		assertTrue(RecordApplication.getUser_2().hasAuthed());
		assertEquals("lisi_2026", RecordFileMapUtil.getRecordFileMap().getUserName());
	}

	@Test
	public void findPasswordSendsNameAndMail() throws Exception {
		register("wangwu", "secret88");
		findPwdActivity screen = Robolectric.buildActivity(findPwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.user_name)).setText("wangwu");
		((EditText) screen.findViewById(R.id.user_mail)).setText("other@mail.example");
		screen.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("找回密码失败, 请检查用户名和邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.user_mail)).setText("wangwu@mail.example");
		screen.findViewById(R.id.ok).performClick();
		settle();
		assertEquals("新密码已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
		// Recovery replaces the stored hash, so it must no longer equal the old password's hash.
		assertTrue(!Users.get("wangwu").pwd.equals(MD5Util.encryptPwd("secret88")));
	}

	private static void change(ModifyPwdActivity screen, String former, String first, String again) throws InterruptedException {
		((EditText) screen.findViewById(R.id.pwd_former_edit)).setText(former);
		((EditText) screen.findViewById(R.id.pwd_new_edit)).setText(first);
		((EditText) screen.findViewById(R.id.pwd_again_edit)).setText(again);
		screen.findViewById(R.id.confirm_layout).performClick();
		settle();
	}

	@Test
	public void changePasswordChecksTheFormerOne() throws Exception {
		register("zhaoliu", "secret88");
		// Sets the current user directly, with the old password's hash, instead of going through
		// the login dialog.
		RecordApplication.setUser(new User("zhaoliu", MD5Util.encryptPwd("secret88")));
		ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		change(screen, "wrong88", "newpass1", "newpass1");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		change(screen, "secret88", "newpass1", "newpass1");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MD5Util.encryptPwd("newpass1"), Users.get("zhaoliu").pwd);
		// As at the next start: the main screen authenticates the user as stored.
		RecordApplication.setUser(RecordFileMapUtil.getRecordFileMap().getUser());
		// Building BoxActivity starts the authentication of the user taken from the record-file
		// map; settle lets its answer arrive before hasAuthed is read.
		Robolectric.buildActivity(BoxActivity.class).setup();
		settle();
		assertTrue(RecordApplication.getUser_2().hasAuthed());
	}

	@Test
	public void storedUserIsAuthenticatedAtStart() throws Exception {
		register("sunqi", "secret88");
		// Level 1 on the account must come back as version type 1 on the authenticated user.
		Users.setLevel("sunqi", 1);
		RecordApplication.setUser(new User("sunqi", MD5Util.encryptPwd("secret88")));
		BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
		settle();
		assertTrue(RecordApplication.getUser_2().hasAuthed());
		assertEquals(1, RecordApplication.getUser_2().getVersionType());
		assertEquals("sunqi", ((TextView) box.findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void priceListIsReadFromTheServer() throws Exception {
		// The one-element array lets the anonymous callback hand its result from the worker back
		// to the test thread.
		final Callback.Result[] got = new Callback.Result[1];
		PriceHelper.getPrice(2, 200, new Callback() {
			public void onResult(Result result) {
				got[0] = result;
			}
		});
		// Polls up to 50 times at 50 ms. If nothing arrives, got[0] stays null and the next line
		// throws.
		for (int i = 0; i < 50 && got[0] == null; i++) Thread.sleep(50);
		assertEquals(9999, got[0].resultCode);
		// The expected value is 0.1 × 200 × 0.9, about 18. It is compared with a 1e-9 tolerance
		// because it is a double product.
		assertEquals(0.1 * 200 * 0.9, (Double) got[0].data, 1e-9);
	}
}
