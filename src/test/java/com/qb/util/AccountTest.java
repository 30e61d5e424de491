package com.qb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yh.app.BoxActivity;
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
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void register(String name, String pwd) {
		Users.add(name, MD5Util.encryptPwd(pwd), name + "@mail.example", null);
	}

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
		assertEquals("请输入用户名", login(box, "", "x"));
		assertEquals("请输入密码", login(box, "zhangsan", ""));
		assertEquals("登录失败：密码错误", login(box, "zhangsan", "wrong"));
		assertEquals("登录失败：用户不存在", login(box, "nobody", "secret88"));
		assertNull(RecordApplication.getUser_2());
		assertEquals("登录成功", login(box, "zhangsan", "secret88"));
		assertTrue(RecordApplication.getUser_2().hasAuthed());
		assertEquals("zhangsan", RecordFileMapUtil.getRecordFileMap().getUserName());
		assertEquals("zhangsan", ((TextView) box.findViewById(R.id.login)).getText().toString());
	}
}
