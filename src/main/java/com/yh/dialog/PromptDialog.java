/*
 * A dialog inflated from dialog_prompt. The caller fills in its title, message and two buttons
 * after construction, and setButton makes a button visible when it is given text and a listener.
 */
package com.yh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yh.app.R;

/**
 * 提示框: 标题, 内容及可选的确定/取消按钮
 */
public class PromptDialog extends Dialog {
	private TextView title;
	private TextView message;

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_prompt);
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		setButton(R.id.positive, textId, listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		setButton(R.id.negative, textId, listener);
	}

	/**
	 * Both public button setters come through here, so every button gets its text, listener and
	 * visibility set together.
	 */
	private void setButton(int id, int textId, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
