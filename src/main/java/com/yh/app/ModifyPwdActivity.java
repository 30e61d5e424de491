package com.yh.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qb.util.AuthHelper;
import com.qb.util.PromptUtil;
import com.qb.util.SystemUtil;
import com.yh.dialog.PromptDialog;

/**
 * Each field accepts at most 8 characters and the checks require at least 6, so valid passwords
 * are 6 to 8 characters long.
 */
public class ModifyPwdActivity extends Activity {
	private EditText pwd_former_edit;
	private EditText pwd_new_edit;
	private EditText pwd_again_edit;
	
	private ImageView pwd_former_state;
	private ImageView pwd_new_state;
	private ImageView pwd_again_state;
	
	private PromptDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_userpwd);

		initPwdLayout();
	}
	
	
	/**
	 * The progress dialog is closed first in both cases. With what 1 (success) a toast is shown
	 * and the screen closes. With what 2 (failure) a toast is shown and the screen stays open for
	 * another try. arg1 carries the string resource to show.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgress();
			switch (msg.what) {
			case 1:
				PromptUtil.showToastPrompt(getApplicationContext(), msg.arg1);
				back();
				break;
			case 2:
				PromptUtil.showToastPrompt(getApplicationContext(), msg.arg1);
				break;

			}

		};
	};
	
	private void initPwdLayout() {
		((TextView) findViewById(R.id.title)).setText(R.string.modify_user_pwd);
		
		pwd_former_edit = (EditText)findViewById(R.id.pwd_former_edit);
		pwd_new_edit = (EditText)findViewById(R.id.pwd_new_edit);
		pwd_again_edit = (EditText)findViewById(R.id.pwd_again_edit);
		
		// One watcher serves all three fields. It cannot tell which field changed, so it goes by
		// the focused view. Text set on an unfocused field updates no icon.
		TextWatcher watcher = createTextWatcher();
		pwd_former_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			8) });
		pwd_former_edit.addTextChangedListener(watcher);
		pwd_new_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			8) });
		pwd_new_edit.addTextChangedListener(watcher);
		pwd_again_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			8) });
		pwd_again_edit.addTextChangedListener(watcher);
		
		pwd_former_state = (ImageView)findViewById(R.id.pwd_former_state);
		pwd_former_state.setVisibility(View.INVISIBLE);
		pwd_new_state = (ImageView)findViewById(R.id.pwd_new_state);
		pwd_again_state = (ImageView)findViewById(R.id.pwd_again_state);

		View.OnClickListener clickListener = createOnClickListener();
		findViewById(R.id.confirm_layout).setOnClickListener(clickListener);
		
		findViewById(R.id.cancel_layout).setOnClickListener(clickListener);
	}

	private TextWatcher createTextWatcher() {
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String current = s.toString();
				if (pwd_former_edit == getCurrentFocus()) {
					// the former password shows no live check
				} else if (pwd_new_edit == getCurrentFocus()) {

					if (current.length() < 6) {
						pwd_new_state
								.setImageResource(R.drawable.icon_verify_error);
					} else {
						pwd_new_state
								.setImageResource(R.drawable.icon_verify_right);
					}

					// The confirmation icon depends on both fields, so editing the new password
					// re-checks it as well.
					if (checkNewPwd(current, pwd_again_edit.getText()
							.toString())) {
						pwd_again_state
								.setImageResource(R.drawable.icon_verify_right);
					} else {
						pwd_again_state
								.setImageResource(R.drawable.icon_verify_error);
					}

				} else if (pwd_again_edit == getCurrentFocus()) {
					if (checkNewPwd(pwd_new_edit.getText().toString(), current)) {
						pwd_again_state
								.setImageResource(R.drawable.icon_verify_right);
					} else {
						pwd_again_state
								.setImageResource(R.drawable.icon_verify_error);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}
	
	private View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.confirm_layout:
					checkPwd();
					break;
				case R.id.cancel_layout:
					back();
					break;
				}
			}
		};
	}
	
	private boolean checkFormerPwd(String pwd_former) {
		return pwd_former.length() >= 6;
	}

	/**
	 * Both values must be at least 6 characters long and equal.
	 */
	private boolean checkNewPwd(String pwd_new, String pwd_again) {
		return !SystemUtil.isEmpty(pwd_again) && pwd_again.length() >= 6
				&& !SystemUtil.isEmpty(pwd_new) && pwd_new.length() >= 6
				&& pwd_again.equals(pwd_new);
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one prompt is shown.
	 */
	private void checkPwd() {
		hideSoftInputFromWindow();
		String pwd_former = pwd_former_edit.getText().toString();
		String pwd_new = pwd_new_edit.getText().toString();
		String pwd_again = pwd_again_edit.getText().toString();
		if (!checkFormerPwd(pwd_former)) {
			PromptUtil.showToastPrompt(getApplicationContext(),
					R.string.prompt_pwd_former_error);
		}else if (!checkNewPwd(pwd_new, pwd_again)) {			
			PromptUtil.showToastPrompt(getApplicationContext(),
					R.string.prompt_pwd_error);
		} else {
			savePassword(pwd_former, pwd_new);
		}
	}
	
	private void savePassword(String pwd_former, String pwd_new) {
		showProgress();
		// The callback only posts messages. The handler does the UI work on the main thread,
		// whatever thread calls onResult.
		AuthHelper.modifyPassword(RecordApplication.getUser_2(), pwd_former, pwd_new,
				new com.qb.listener.Callback() {

					public void onResult(com.qb.listener.Callback.Result result) {

						// 9999 is success. Code 2 is reported as a wrong current password. Any
						// other code is reported as a general failure.
						if (result.resultCode == 9999) {
							handler.sendMessage(handler.obtainMessage(1,
									R.string.prompt_pwd_modify_success, 0));
						} else if (result.resultCode == 2) {
							handler.sendMessage(handler.obtainMessage(2,
									R.string.prompt_pwd_former_error, 0));
						} else {
							handler.sendMessage(handler.obtainMessage(2,
									R.string.prompt_pwd_modify_fail, 0));
						}
					}
				});
	}
	
	private void showProgress() {
		// A dialog that is still open is reused with its message reset. closeProgress clears the
		// field, so the next call builds a new dialog.
		if (mProgress == null) {
			mProgress = PromptUtil.showPrompt(this,
					getString(R.string.prompt),
					getString(R.string.prompt_operating), false);
			setDialogAttributes(mProgress);
		} else {
			mProgress.setMessage(getString(R.string.prompt_operating));
		}
	}
	
	private void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	private void back() {
		finish();
	}
	
	private void hideSoftInputFromWindow() {
		if (getCurrentFocus() instanceof EditText) {
			SystemUtil.hideSoftInputFromWindow((EditText) getCurrentFocus());
		}
	}
	
	private void setDialogAttributes(Dialog dialog) {
		WindowManager wm = dialog.getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Uses 80% of the display width: 1080 px gives 864 px.
		lp.width = (int) (display.getWidth() * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}
}
