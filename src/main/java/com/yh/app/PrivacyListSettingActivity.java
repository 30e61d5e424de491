/*
 * Lets the user set or change the password for the privacy list and choose which recording types
 * are saved there automatically. onCreate reads the stored password into pwd_former, and that
 * value decides two things: whether the old-password row is shown, and whether the type checkboxes
 * are enabled and loaded. One shared TextWatcher updates the tick and cross icons for whichever
 * field has focus. The confirm button runs confirmPassword and then savePassword, and each
 * checkbox change writes all three flags back through saveTypeInfo. After a successful save,
 * pwd_former holds the new password, so a second change on the same screen must enter it first.
 */
package com.yh.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qb.util.PromptUtil;
import com.qb.util.SystemUtil;
import com.yh.util.RecordFileMapUtil;

public class PrivacyListSettingActivity extends Activity {

	/**
	 * Holds the password stored when the screen opened, or the one just saved. Null means none has
	 * been set, which hides the old-password row and leaves the type checkboxes as the layout
	 * defines them.
	 */
	private String pwd_former;

	private EditText pwd_former_edit;
	private EditText pwd_new_edit;
	private EditText pwd_again_edit;

	private ImageView pwd_former_state;
	private ImageView pwd_new_state;
	private ImageView pwd_again_state;

	private CheckBox recordType_normal;
	private CheckBox recordType_call;
	private CheckBox recordType_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setting_privacylist);

		// Must be read before initPwdLayout and initRecordType, because both branch on whether it
		// is null.
		pwd_former = RecordApplication.getPrivacyPwd();

		initPwdLayout();
		initRecordType();
	}

	private void initPwdLayout() {

		if (pwd_former == null) // 以前没有密码
			findViewById(R.id.pwd_former_layout).setVisibility(View.GONE);

		pwd_former_edit = (EditText) findViewById(R.id.pwd_former_edit);
		pwd_new_edit = (EditText) findViewById(R.id.pwd_new_edit);
		pwd_again_edit = (EditText) findViewById(R.id.pwd_again_edit);

		// One watcher serves all three fields and tells them apart by the current focus, not by
		// the text object it receives.
		TextWatcher watcher = createTextWatcher();

		// Each field is capped at 8 characters, while the checks require at least 6, so accepted
		// lengths are 6 to 8.
		pwd_former_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		pwd_former_edit.addTextChangedListener(watcher);
		pwd_new_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		pwd_new_edit.addTextChangedListener(watcher);
		pwd_again_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		pwd_again_edit.addTextChangedListener(watcher);

		pwd_former_state = (ImageView) findViewById(R.id.pwd_former_state);
		pwd_new_state = (ImageView) findViewById(R.id.pwd_new_state);
		pwd_again_state = (ImageView) findViewById(R.id.pwd_again_state);

		View.OnClickListener click_listener = createOnClickListener();

		findViewById(R.id.confirm_layout).setOnClickListener(click_listener);
		findViewById(R.id.cancel_layout).setOnClickListener(click_listener);

	}

	private void initRecordType() {
		((TextView) findViewById(R.id.record_type_title)).setText(R.string.save_to_privacylist);
		recordType_normal = (CheckBox) findViewById(R.id.record_normal_checkbox);
		recordType_call = (CheckBox) findViewById(R.id.record_call_checkbox);
		recordType_bg = (CheckBox) findViewById(R.id.record_bg_checkbox);

		// The checkboxes are enabled and filled from stored settings only when a password already
		// exists; otherwise enabling waits for savePassword.
		if (pwd_former != null) {
			enableTypeSelect();
			loadTypeInfo();
		}

		// Listeners are attached after loadTypeInfo, so setting the initial checked states does
		// not trigger saveTypeInfo.
		CompoundButton.OnCheckedChangeListener chk_change_listener = createOnCheckedChangeListener();
		recordType_normal.setOnCheckedChangeListener(chk_change_listener);
		recordType_call.setOnCheckedChangeListener(chk_change_listener);
		recordType_bg.setOnCheckedChangeListener(chk_change_listener);
	}

	private void hideSoftInputFromWindow() {
		if (getCurrentFocus() instanceof EditText)
			SystemUtil.hideSoftInputFromWindow((EditText) getCurrentFocus());
	}

	/**
	 * True only when the text has at least 6 characters and equals the stored password. For
	 * example, with "123456" stored, "123456" gets a tick, while "12345" and "1234567" get a
	 * cross.
	 */
	private boolean checkFormerPwd(String pwd_former) {

		return pwd_former.length() >= 6 && RecordFileMapUtil.getRecordFileMap().getPrivacyFilePassword().equals(pwd_former);
	}

	/**
	 * Both entries must be non-empty, at least 6 characters long and equal. For example,
	 * "abcdef"/"abcdef" passes, while "abcdef"/"abcdeg" and "abc"/"abc" fail.
	 */
	private boolean checkNewPwd(String pwd_new, String pwd_again) {
		return (!SystemUtil.isEmpty(pwd_again) && pwd_again.length() >= 6) && (!SystemUtil.isEmpty(pwd_new) && pwd_new.length() >= 6)
				&& pwd_again.equals(pwd_new);
	}

	private TextWatcher createTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = s.toString();
				// The current focus decides which field's rules apply to the changed text.
				if (pwd_former_edit == getCurrentFocus()) {
					if (checkFormerPwd(content)) {
						pwd_former_state.setImageResource(R.drawable.icon_verify_right);
					} else {
						pwd_former_state.setImageResource(R.drawable.icon_verify_error);
					}
				} else if (pwd_new_edit == getCurrentFocus()) {

					// The new-password icon checks only length, and the match is shown on the
					// repeat field's icon. That icon is re-evaluated here because changing the new
					// password can make or break the match.
					if (content.length() < 6) {
						pwd_new_state.setImageResource(R.drawable.icon_verify_error);
					} else {
						pwd_new_state.setImageResource(R.drawable.icon_verify_right);
					}

					if (checkNewPwd(content, pwd_again_edit.getText().toString())) {
						pwd_again_state.setImageResource(R.drawable.icon_verify_right);
					} else {
						pwd_again_state.setImageResource(R.drawable.icon_verify_error);
					}

				} else if (pwd_again_edit == getCurrentFocus()) {

					if (checkNewPwd(pwd_new_edit.getText().toString(), content)) {
						pwd_again_state.setImageResource(R.drawable.icon_verify_right);
					} else {
						pwd_again_state.setImageResource(R.drawable.icon_verify_error);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

	}

	private View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the two layouts registered in initPwdLayout use this listener; any other id
				// falls through and does nothing.
				switch (v.getId()) {
				case R.id.confirm_layout:
					confirmPassword();
					break;
				case R.id.cancel_layout:
					finish();
					break;
				}
			}
		};
	}

	private CompoundButton.OnCheckedChangeListener createOnCheckedChangeListener() {
		return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change to any one box saves the current state of all three together, so the
				// stored flags always reflect the whole set.
				switch (buttonView.getId()) {
				case R.id.record_normal_checkbox:
				case R.id.record_call_checkbox:
				case R.id.record_bg_checkbox:
					saveTypeInfo(recordType_normal.isChecked(), recordType_call.isChecked(), recordType_bg.isChecked());
					break;
				}
			}
		};
	}

	/**
	 * If a password already exists, the old-password entry must equal the stored one or the method
	 * prompts and stops. After that, the new pair must pass checkNewPwd before savePassword runs.
	 */
	private void confirmPassword() {

		hideSoftInputFromWindow();

		String pwd_new = pwd_new_edit.getText().toString();
		String pwd_again = pwd_again_edit.getText().toString();

		if (pwd_former != null) {
			String pwd_former = pwd_former_edit.getText().toString();
			String inner_former_pwd = RecordFileMapUtil.getRecordFileMap().getPrivacyFilePassword();
			// This compares exactly and, unlike checkFormerPwd, applies no 6-character minimum.
			if (!inner_former_pwd.equals(pwd_former)) {
				PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_pwd_former_error);
				return;
			}
		}

		if (checkNewPwd(pwd_new, pwd_again)) {
			savePassword(pwd_new, pwd_again);
		} else
			PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_pwd_error);
	}

	private void savePassword(String pwd_new, String pwd_again) {
		// On success, the type checkboxes are enabled and the old-password row is shown, so a
		// first-time password switches the screen into change mode without reopening it.
		if (RecordApplication.savePrivacyPwd(pwd_new)) {

			enableTypeSelect();
			// 再次修改时须先输入刚保存的密码
			pwd_former = pwd_new;
			findViewById(R.id.pwd_former_layout).setVisibility(View.VISIBLE);

			PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_pwd_save_success);
			clear();

			// The icons are reset only after clear(), because clearing the fields fires the
			// TextWatcher.
			pwd_former_state.setImageResource(R.drawable.icon_verify_error);
			pwd_new_state.setImageResource(R.drawable.icon_verify_error);
			pwd_again_state.setImageResource(R.drawable.icon_verify_error);
		} else
			PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_pwd_save_fail);
	}

	private void clear() {
		pwd_former_edit.getText().clear();
		pwd_new_edit.getText().clear();
		pwd_again_edit.getText().clear();
	}

	private void enableTypeSelect() {

		recordType_normal.setEnabled(true);
		recordType_call.setEnabled(true);
		recordType_bg.setEnabled(true);
	}

	private void loadTypeInfo() {
		// Each box's state comes from a separate autoSaveToPrilist query. saveTypeInfo writes all
		// three back in one call, in normal, call, bg order.
		recordType_normal.setChecked(RecordApplication.getUserInfo().autoSaveToPrilist(2));
		recordType_call.setChecked(RecordApplication.getUserInfo().autoSaveToPrilist(4));
		recordType_bg.setChecked(RecordApplication.getUserInfo().autoSaveToPrilist(3));

	}

	private void saveTypeInfo(boolean record_normal, boolean record_call, boolean record_bg) {
		RecordApplication.getUserInfo().autoSaveToPrilist(record_normal, record_call, record_bg);
	}
}
