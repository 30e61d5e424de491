/*
 * Collects a user name and mail address, asks AuthHelper to reset the password and reports the
 * outcome as a toast. The callback's result code goes through the Handler, so the toast and finish
 * run on the thread that created the activity.
 */
package com.yh.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.qb.listener.Callback;
import com.qb.util.AuthHelper;
import com.qb.util.PromptUtil;

/**
 * 找回密码: 用户名和注册邮箱发送到服务器, 结果以提示显示
 */
public class findPwdActivity extends Activity {
	private EditText user_name, user_mail;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 9999 counts as success and closes the screen; any other code leaves it
			// open so the user can correct the input.
			if (msg.what == 9999) {
				PromptUtil.showToastPrompt(findPwdActivity.this, "新密码已发送到您的邮箱");
				finish();
			} else {
				PromptUtil.showToastPrompt(findPwdActivity.this, "找回密码失败, 请检查用户名和邮箱");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_pwd);
		user_name = (EditText) findViewById(R.id.user_name);
		user_mail = (EditText) findViewById(R.id.user_mail);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed but not checked, so empty input is sent as an empty
				// string.
				AuthHelper.resetPassword(user_name.getText().toString().trim(), user_mail.getText().toString().trim(),
						new Callback() {
							@Override
							public void onResult(Result result) {
								handler.sendEmptyMessage(result.resultCode);
							}
						});
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
