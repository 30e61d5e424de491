package com.qb.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.yh.app.R;
import com.yh.dialog.PromptDialog;

public class PromptUtil {

	public static void showToastPrompt(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastPrompt(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个提示框并返回它
	 */
	public static PromptDialog showPrompt(Context context, String title, String message, boolean cancelable) {
		PromptDialog dialog = new PromptDialog(context, R.style.dialog);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示一个提示框, duration 毫秒后自动关闭
	 */
	public static Dialog showPrompt(Context context, String title, String message, boolean cancelable, int duration) {
		final PromptDialog dialog = showPrompt(context, title, message, cancelable);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) dialog.dismiss();
			}
		}, duration);
		return dialog;
	}
}
