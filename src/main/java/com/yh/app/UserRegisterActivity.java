/*
 * Runs the account sign-up screen: edits are checked locally as they change, name and mail
 * availability is checked remotely when a valid field loses focus or on submit, and a successful
 * registration leads to an automatic login. Remote results arrive through callbacks that post
 * message codes to registerHandler or loginHandler, which update icons, toasts and the shared
 * state fields on the main thread. The submit click calls register only once the format flags, the
 * agreement box and both availability states agree. Background threads animate the waiting icons
 * for as long as a check's pending flag stays true.
 */
package com.yh.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qb.listener.Callback;
import com.qb.model.User;
import com.qb.util.AuthHelper;
import com.qb.util.MD5Util;
import com.yh.dialog.CustomDialog;
import com.yh.recorder.RecordFileMap;
import com.yh.util.CommonUtil;
import com.yh.util.RecordFileMapUtil;

public class UserRegisterActivity extends Activity {
	/**
	 * Message codes for registerHandler. Codes 1 and 2 carry the register outcome, 3 to 5 are
	 * animation ticks from the polling threads, and 6 to 11 are availability outcomes. They must
	 * stay distinct because one switch dispatches on all of them.
	 */
	public static final int REGISTER_SUCCESS = 1;
	public static final int REGISTER_FAIL = 2;
	public static final int AUTHUSERNAME = 3;
	public static final int AUTHUSERMAIL = 4;
	public static final int AUTHUSERPHONE = 5;

	public static final int AUTHUSERNAME_SUCCESS = 6;
	public static final int AUTHUSERNAME_FAIL = 7;
	public static final int AUTHUSERMAIL_SUCCESS = 8;
	public static final int AUTHUSERMAIL_FAIL = 9;
	public static final int AUTHUSERPHONE_SUCCESS = 10;
	public static final int AUTHUSERPHONE_FAIL = 11;

	/**
	 * Values of the BACKMODE intent extra. Only BACKMODE_MAIN makes exit open BoxActivity before
	 * finishing; any other value, including the default BACKMODE_NORMAL, just finishes.
	 */
	public static final int BACKMODE_MAIN = 20;
	public static final int BACKMODE_NORMAL = 21;
	public static final String BACKMODE = "backmode";
	/**
	 * Shared by register and login. Whichever of them started last owns the dialog that
	 * dealRegisterReuslt, the login callback and onDestroy cancel.
	 */
	private ProgressDialog userLoginPd;

	private int backMode;

	private EditText user_name;
	private EditText first_pwd;
	private EditText second_pwd;
	private EditText user_mail;
	private ImageView iv_check_username;
	private ImageView iv_check_userpwd;
	private ImageView iv_check_confirmuserpwd;
	private ImageView iv_check_mail;
	private ImageView iv_check_phone;
	private TextView tv_username_explain;
	private TextView tv_userpwd_explain;
	private TextView tv_userpwdconfirm_explain;
	private TextView tv_mail_explain;
	private TextView tv_phone_explain;
	private TextView tv_check_username;
	private TextView tv_check_userpwd;
	private TextView tv_check_confirmuserpwd;
	private TextView tv_check_mail;
	private TextView tv_check_phone;
	private TextView tv_showagreement;
	private CheckBox cb_agreement;

	private EditText user_phone;
	private Button register_ok;
	private Button register_cancel;

	/**
	 * Created as an Activity field, so it binds to the looper of the thread that builds the
	 * activity, which is the main thread. Callbacks and polling threads post here so that all view
	 * changes run on that thread.
	 */
	private Handler registerHandler = new Handler() {
		// Per-field animation counters start at 1, so the first tick shows icon_waiting_1. They
		// are never reset, so a later check resumes the cycle where the previous one stopped.
		private int authUserNameIconIndex = 1;
		private int authUserMailIconIndex = 1;
		private int authUserPhoneIconIndex=1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_SUCCESS:
				dealRegisterReuslt(REGISTER_SUCCESS);
				break;
			case REGISTER_FAIL:
				dealRegisterReuslt(REGISTER_FAIL);
				break;
			case AUTHUSERNAME:
				changeIcon(iv_check_username, authUserNameIconIndex++);
				break;
			case AUTHUSERMAIL:
				changeIcon(iv_check_mail, authUserMailIconIndex++);
				break;
			case AUTHUSERPHONE:
				changeIcon(iv_check_phone, authUserPhoneIconIndex++);
				break;
			// Recording the success state is what lets the submit click proceed. Any later edit of
			// the name resets it to AUTHUSERNAME_FAIL.
			case AUTHUSERNAME_SUCCESS:
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_57), Toast.LENGTH_SHORT).show();
				userNameState = AUTHUSERNAME_SUCCESS;
				iv_check_username.setImageResource(R.drawable.icon_verify_right);
				break;
			case AUTHUSERNAME_FAIL:
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_58), Toast.LENGTH_SHORT).show();
				userNameState = AUTHUSERNAME_FAIL;
				iv_check_username.setImageResource(R.drawable.icon_verify_error);
				break;
			case AUTHUSERMAIL_SUCCESS:
				userMailState = AUTHUSERMAIL_SUCCESS;
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_59), Toast.LENGTH_SHORT).show();
				iv_check_mail.setImageResource(R.drawable.icon_verify_right);
				break;
			case AUTHUSERMAIL_FAIL:
				userMailState = AUTHUSERMAIL_FAIL;
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_60), Toast.LENGTH_SHORT).show();
				iv_check_mail.setImageResource(R.drawable.icon_verify_error);
				break;
			case AUTHUSERPHONE_SUCCESS:
				userPhoneState = AUTHUSERPHONE_SUCCESS;
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_61), Toast.LENGTH_SHORT).show();
				iv_check_phone.setImageResource(R.drawable.icon_verify_right);
				break;
			case AUTHUSERPHONE_FAIL:
				userPhoneState = AUTHUSERPHONE_FAIL;
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_62), Toast.LENGTH_SHORT).show();
				iv_check_phone.setImageResource(R.drawable.icon_verify_error);
				break;
			default:
				break;
			}
		}

		// Maps the counter onto four frames by its remainder mod 4. Counters 1, 2, 3, 4, 5 give
		// frames 1, 2, 3, 4, 1, so consecutive ticks cycle through the waiting icons.
		private void changeIcon(ImageView iv, int iconIndex) {
			switch (iconIndex % 4) {
			case 0:
				iv.setImageResource(R.drawable.icon_waiting_4);
				break;
			case 1:
				iv.setImageResource(R.drawable.icon_waiting_1);
				break;
			case 2:
				iv.setImageResource(R.drawable.icon_waiting_2);
				break;
			case 3:
				iv.setImageResource(R.drawable.icon_waiting_3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches the login outcome. A what of 2 means the auth call returned 9999; a what of 3
	 * carries the other result code in arg1.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_42), Toast.LENGTH_SHORT)
						.show();
				// Uses exit rather than finish, so a caller that passed BACKMODE_MAIN gets
				// BoxActivity back after a successful login.
				exit();
			} else if (msg.what == 3) {
				String failInf = null;
				// Codes 1, 100 and 101 have their own strings. Every other code, including any
				// unexpected one, falls to str_46.
				switch (msg.arg1) {
				case 1:
					failInf = CommonUtil.getStrRes(R.string.str_43);
					break;
				case 100:
					failInf =CommonUtil.getStrRes(R.string.str_45);
					break;
				case 101:
					failInf = CommonUtil.getStrRes(R.string.str_44);
					break;
				default:
					failInf = CommonUtil.getStrRes(R.string.str_46);
					break;
				}
				Toast.makeText(UserRegisterActivity.this, failInf, Toast.LENGTH_SHORT).show();
				// On failure the activity finishes without going through exit, so BoxActivity is
				// not started even in BACKMODE_MAIN.
				finish();
			}
		}
	};
	/**
	 * True while an availability request is pending: the polling thread loops on it and the
	 * callback clears it. The submit click reads it so it does not start a second check for the
	 * same field.
	 */
	public boolean isAuthUserName = false;
	public boolean isAuthUserMail = false;
	public boolean isAuthUserPhone = false;

	/**
	 * Hold the results of the local format rules in TextWatcherListener. userPwdFormat
	 * additionally requires the two password fields to match.
	 */
	public boolean userNameFormat = false;
	public boolean userMailFormat = false;
	public boolean userPhoneFormat = false;
	public boolean userPwdFormat = false;
	
	/**
	 * Hold the remote availability outcomes. They start as FAIL, so a field counts as unapproved
	 * until a success message arrives.
	 */
	public int userNameState = AUTHUSERNAME_FAIL;
	public int userMailState = AUTHUSERMAIL_FAIL;
	public int userPhoneState = AUTHUSERPHONE_FAIL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_dialog_v2);
		initView();
		addListener();
		// Read after the listeners are attached. A missing extra falls back to BACKMODE_NORMAL.
		backMode = getIntent().getIntExtra(BACKMODE, BACKMODE_NORMAL);
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through exit, so it honours backMode the same way the cancel button
		// does.
		exit();
	}

	private void exit() {
		if (backMode == BACKMODE_MAIN) {
			showMainActivicy();
		}
		finish();
	}

	private void showMainActivicy() {
		Intent intent = new Intent(this, BoxActivity.class);
		startActivity(intent);
	}

	private void initView() {
		user_name = (EditText) findViewById(R.id.user_name);
		first_pwd = (EditText) findViewById(R.id.first_pwd);
		second_pwd = (EditText) findViewById(R.id.second_pwd);
		user_mail = (EditText) findViewById(R.id.user_mail);
		user_phone = (EditText) findViewById(R.id.user_phone);

		tv_check_username = (TextView) findViewById(R.id.tv_check_username);
		tv_username_explain = (TextView) findViewById(R.id.tv_username_explain);
		tv_check_userpwd = (TextView) findViewById(R.id.tv_check_userpwd);
		tv_userpwd_explain = (TextView) findViewById(R.id.tv_userpwd_explain);
		tv_check_confirmuserpwd = (TextView) findViewById(R.id.tv_check_confirmuserpwd);
		tv_userpwdconfirm_explain = (TextView) findViewById(R.id.tv_userpwdconfirm_explain);
		tv_check_mail = (TextView) findViewById(R.id.tv_check_mail);
		tv_mail_explain = (TextView) findViewById(R.id.tv_mail_explain);
		tv_check_phone = (TextView) findViewById(R.id.tv_check_phone);
		tv_phone_explain = (TextView) findViewById(R.id.tv_phone_explain);
		tv_showagreement = (TextView) findViewById(R.id.tv_showagreement);

		iv_check_username = (ImageView) findViewById(R.id.iv_check_username);
		iv_check_userpwd = (ImageView) findViewById(R.id.iv_check_userpwd);
		iv_check_confirmuserpwd = (ImageView) findViewById(R.id.iv_check_confirmuserpwd);
		iv_check_mail = (ImageView) findViewById(R.id.iv_check_mail);
		iv_check_phone = (ImageView) findViewById(R.id.iv_check_phone);

		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);

		register_ok = (Button) findViewById(R.id.register_ok);
		register_cancel = (Button) findViewById(R.id.register_cancel);
	}

	private void addListener() {
		user_name.addTextChangedListener(new TextWatcherListener(user_name));
		first_pwd.addTextChangedListener(new TextWatcherListener(first_pwd));
		second_pwd.addTextChangedListener(new TextWatcherListener(second_pwd));
		user_mail.addTextChangedListener(new TextWatcherListener(user_mail));
		user_phone.addTextChangedListener(new TextWatcherListener(user_phone));
		user_name.setOnFocusChangeListener(new FocusChangeListener());
		first_pwd.setOnFocusChangeListener(new FocusChangeListener());
		second_pwd.setOnFocusChangeListener(new FocusChangeListener());
		user_mail.setOnFocusChangeListener(new FocusChangeListener());
		user_phone.setOnFocusChangeListener(new FocusChangeListener());
		register_ok.setOnClickListener(new ClickListener());
		register_cancel.setOnClickListener(new ClickListener());
		tv_showagreement.setOnClickListener(new ClickListener());
	}

	/**
	 * Marks the check pending, starts the icon animation, then asks AuthHelper whether the name is
	 * free. The callback both stops the animation, by clearing the flag, and reports the outcome
	 * through handler.
	 */
	private void authUserName(String userName, final Handler handler) {
		isAuthUserName = true;
		// Animates the waiting icon until the availability check returns
		new Thread() {
			@Override
			public void run() {
				while (isAuthUserName) {
					handler.sendEmptyMessage(AUTHUSERNAME);
					try {
						// Posts one tick every 100 ms, so the icon runs through all four frames
						// roughly every 0.4 s.
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		Callback callBack = new Callback() {
			@Override
			public void onResult(Result result) {
				isAuthUserName = false;
				// Only result code 9999 counts as available. Every other code, including errors,
				// is reported as a failure.
				if (result.resultCode == 9999) {
					handler.sendEmptyMessage(AUTHUSERNAME_SUCCESS);
				} else {
					handler.sendEmptyMessage(AUTHUSERNAME_FAIL);
				}
			}
		};
		AuthHelper.isAvailable("name", userName, callBack);
	}

	/**
	 * Follows the same flow as authUserName, but with the mail flag, icon and message codes, and
	 * queries the email key.
	 */
	private void authUserMail(String userMail, final Handler handler) {
		isAuthUserMail = true;
		new Thread() {
			@Override
			public void run() {
				while (isAuthUserMail) {
					handler.sendEmptyMessage(AUTHUSERMAIL);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		Callback callBack = new Callback() {
			@Override
			public void onResult(Result result) {
				isAuthUserMail = false;
				if (result.resultCode == 9999) {
					handler.sendEmptyMessage(AUTHUSERMAIL_SUCCESS);
				} else {
					handler.sendEmptyMessage(AUTHUSERMAIL_FAIL);
				}
			}
		};
		AuthHelper.isAvailable("email", userMail, callBack);
	}

	/**
	 * Follows the same flow for the phone number, querying the mobile_no key and driving the phone
	 * icon.
	 */
	private void authUserPhone(String userPhone, final Handler handler) {
		isAuthUserPhone = true;
		new Thread() {
			@Override
			public void run() {
				while (isAuthUserPhone) {
					handler.sendEmptyMessage(AUTHUSERPHONE);
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		Callback callBack = new Callback() {
			@Override
			public void onResult(Result result) {
				isAuthUserPhone = false;
				if (result.resultCode == 9999) {
					handler.sendEmptyMessage(AUTHUSERPHONE_SUCCESS);
				} else {
					handler.sendEmptyMessage(AUTHUSERPHONE_FAIL);
				}
			}
		};
		AuthHelper.isAvailable("mobile_no", userPhone, callBack);
	}

	/**
	 * Shows a modal progress dialog, then submits the form. The callback only posts
	 * REGISTER_SUCCESS or REGISTER_FAIL, leaving dialog dismissal and all UI work to
	 * dealRegisterReuslt on the main thread.
	 */
	private void register(String name, String pwd, String mail, String phone) {
		userLoginPd = ProgressDialog.show(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_08), CommonUtil.getStrRes(R.string.str_56), true);
		Callback callBack = new Callback() {
			@Override
			public void onResult(Result result) {
				if (result.resultCode == 9999) {
					registerHandler.sendEmptyMessage(REGISTER_SUCCESS);
				} else {
					registerHandler.sendEmptyMessage(REGISTER_FAIL);
				}
			}
		};
		// phone arrives as null when the phone format flag was false at submit time.
		AuthHelper.register(name, pwd, mail, phone, callBack);
	}

	/**
	 * Cancels the progress dialog first in either case. On success it builds the login credentials
	 * from the current field text, not from the values that were sent to register.
	 */
	private void dealRegisterReuslt(int result) {
		if (userLoginPd != null && userLoginPd.isShowing()) {
			userLoginPd.cancel();
		}
		if (result == REGISTER_SUCCESS) {
			String str_username = user_name.getText().toString();
			String str_userpwd = first_pwd.getText().toString();
			// The password passes through MD5Util.encryptPwd before it goes into User, and login
			// later stores this same value.
			final User user = new User(str_username, MD5Util.encryptPwd(str_userpwd));

			Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_63), Toast.LENGTH_SHORT).show();
			final CustomDialog confirmDialog = new CustomDialog(UserRegisterActivity.this, R.layout.confirm_dialog_single_v2, R.style.Theme_dialog);
			confirmDialog.setTitle(CommonUtil.getStrRes(R.string.str_63));
			// replaceFirst treats its second argument as a regex replacement string. The name
			// format rule admits only letters, digits and underscores, so no $ or backslash can
			// appear in it.
			confirmDialog.setContent(CommonUtil.getStrRes(R.string.str_64).replaceFirst("x", str_username));
			confirmDialog.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login starts only from this button, after the dialog has been closed.
					confirmDialog.cancel();
					login(user);
				}
			});
			// Stretches the dialog window to full width and content height, centred on screen.
			WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			confirmDialog.getWindow().setAttributes(params);
		}

		if (result == REGISTER_FAIL) {
			Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_65), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reuses userLoginPd for a second progress dialog. On success, the callback saves the name and
	 * the value from MD5Util.encryptPwd into the record file map so they persist.
	 */
	public void login(final User user) {
		userLoginPd = ProgressDialog.show(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_08), CommonUtil.getStrRes(R.string.str_50), true);
		Callback callBack = new Callback() {
			@Override
			public void onResult(Result result) {
				if (result.resultCode == 9999) {
					loginHandler.sendEmptyMessage(2);
					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					rfm.setUserName(user.getName());
					rfm.setUserPassWord(user.getPwd());
					RecordFileMapUtil.saveRecordFileMap(rfm);
				} else {
					// Puts the failing result code in arg1 for the handler's switch.
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = result.resultCode;
					loginHandler.sendMessage(msg);
				}
				// Cancels the dialog in both branches, after the outcome message has been posted.
				userLoginPd.cancel();
			}
		};
		AuthHelper.auth(user, callBack);
	}

	@Override
	protected void onDestroy() {
		// Clearing the flags ends the polling loops. Without this, they would keep posting ticks
		// after the activity is gone if a callback never arrived.
		isAuthUserName = false;
		isAuthUserMail = false;
		isAuthUserPhone = false;
		if (userLoginPd != null && userLoginPd.isShowing()) {
			userLoginPd.cancel();
		}
		super.onDestroy();
	}

	/**
	 * One instance is created per field. The stored view decides which branch of afterTextChanged
	 * runs.
	 */
	class TextWatcherListener implements TextWatcher {
		private View v;

		public TextWatcherListener(View v) {
			this.v = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length must be 8 to 15 inclusive, so abcd1234 passes and abc123 fails. The
			// confirmation is re-judged here too, because changing the first field can make a
			// previously matching second field wrong.
			if (v.equals(first_pwd)) {
				if (s.toString().length() >= 8 && s.toString().length() <= 15) {
					iv_check_userpwd.setImageResource(R.drawable.icon_verify_right);
					tv_userpwd_explain.setText("");
				} else {
					iv_check_userpwd.setImageResource(R.drawable.icon_verify_error);
					tv_userpwd_explain.setText(getString(R.string.user_pd_explain));
				}
				if (!(s.toString().equals(second_pwd.getText().toString()))) {
					iv_check_confirmuserpwd.setImageResource(R.drawable.icon_verify_error);
					tv_userpwdconfirm_explain.setText(getString(R.string.user_confirmpwd_explain));
					userPwdFormat = false;
				} else if (s.toString().length() >= 8 && s.toString().length() <= 15) {
					iv_check_confirmuserpwd.setImageResource(R.drawable.icon_verify_right);
					tv_userpwdconfirm_explain.setText("");
					userPwdFormat = true;
				}
			}
			if (v.equals(second_pwd)) {
				// The second field is marked right only when its own length is 8 to 15 and it
				// equals the first field.
				if (s.toString().length() >= 8 && s.toString().length() <= 15) {
					if (!(s.toString().equals(first_pwd.getText().toString()))) {
						iv_check_confirmuserpwd.setImageResource(R.drawable.icon_verify_error);
						tv_userpwdconfirm_explain.setText(getString(R.string.user_confirmpwd_explain));
						userPwdFormat = false;
					} else {
						iv_check_confirmuserpwd.setImageResource(R.drawable.icon_verify_right);
						tv_userpwdconfirm_explain.setText("");
						userPwdFormat = true;
					}
				} else {
					iv_check_confirmuserpwd.setImageResource(R.drawable.icon_verify_error);
					tv_userpwdconfirm_explain.setText(getString(R.string.user_confirmpwd_explain));
					userPwdFormat = false;
				}
			}
			if (v.equals(user_name)) {
				// Any edit clears the icon and resets the state to FAIL, so a name approved
				// earlier must be checked again before submit.
				iv_check_username.setImageBitmap(null);
				userNameState = AUTHUSERNAME_FAIL;
				// Requires 6 to 12 characters of letters, digits and underscore: user_01 passes,
				// while user-01 and abc fail.
				if (s.toString().length() >= 6 && s.toString().length() <= 12) {
					if (CommonUtil.regexMatch(s.toString(), "^[A-Za-z0-9_]+$")) {
						tv_username_explain.setText("");
						userNameFormat = true;
					} else {
						tv_username_explain.setText(getString(R.string.user_name_explain));
						userNameFormat = false;
					}
				} else {
					tv_username_explain.setText(getString(R.string.user_name_explain));
					userNameFormat = false;
				}
			}
			if (v.equals(user_mail)) {
				iv_check_mail.setImageBitmap(null);
				userMailState = AUTHUSERMAIL_FAIL;
				if (CommonUtil.regexMatch(s.toString(), "[a-zA-Z0-9_]+[@][a-zA-Z0-9]+([\\.com]|[\\.cn])")) {
					tv_mail_explain.setText("");
					userMailFormat = true;
				} else {
					tv_mail_explain.setText(getString(R.string.user_mail_explain));
					userMailFormat = false;
				}
			}
			if (v.equals(user_phone)) {
				iv_check_phone.setImageBitmap(null);
				userPhoneState=AUTHUSERPHONE_FAIL;
				// Requires an optional leading 0 followed by exactly 11 digits, so 11 or 12
				// characters in all. A failed match clears the flag but leaves the explanation
				// text as it was.
				if (CommonUtil.regexMatch(s.toString(), "^0?\\d{11}$")) {
					tv_phone_explain.setText("");
					userPhoneFormat = true;
				} else {
					userPhoneFormat = false;
				}
			}
		}
	}

	/**
	 * Starts an availability check when the name or mail field loses focus and its format flag is
	 * true. It does not consult the pending flags.
	 */
	class FocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.equals(user_name) && !hasFocus && userNameFormat) {
				authUserName(user_name.getText().toString().trim(), registerHandler);
			}
			if (v.equals(user_mail) && !hasFocus && userMailFormat) {
				authUserMail(user_mail.getText().toString().trim(), registerHandler);
			}
		}
	}

	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.equals(register_ok)) {
				// A bad name, mail or password format, or mismatched passwords, blocks submission
				// immediately.
				if ((!userNameFormat) || (!userMailFormat) || (!userPwdFormat)) {
					Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_51), Toast.LENGTH_SHORT).show();
					return;
				}
				// A field that is still unapproved and not being checked gets a fresh check, but
				// the click carries on. Because the state is still FAIL, the register step below
				// is skipped, and the user must click again once the result arrives.
				if (userNameFormat && userNameState==AUTHUSERNAME_FAIL && !isAuthUserName) {
					Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_52), Toast.LENGTH_SHORT).show();
					authUserName(user_name.getText().toString().trim(), registerHandler);
				}
				if (userMailFormat && userMailState==AUTHUSERMAIL_FAIL && !isAuthUserMail) {
					Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_53), Toast.LENGTH_SHORT).show();
					authUserMail(user_mail.getText().toString().trim(), registerHandler);
				}
				// The agreement box must be ticked; otherwise the click stops here, after any
				// checks started above.
				if (!cb_agreement.isChecked()) {
					Toast.makeText(UserRegisterActivity.this, CommonUtil.getStrRes(R.string.str_54), Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// Registers only when both remote checks have succeeded. The phone is optional and
				// is sent as null when its format flag is false.
				if (userNameState == AUTHUSERNAME_SUCCESS && userMailState == AUTHUSERMAIL_SUCCESS&&userPwdFormat) {
					String str_username = user_name.getText().toString();
					String str_userpwd = first_pwd.getText().toString();
					String str_mailaddress = user_mail.getText().toString();
					String str_mobileno = user_phone.getText().toString();
					if(!userPhoneFormat){
						str_mobileno=null;
					}
					register(str_username, str_userpwd, str_mailaddress, str_mobileno);
				}
			}
			if (v.equals(register_cancel)) {
				exit();
			}
			if (v.equals(tv_showagreement)) {
				// Opens WebViewActivity with a type extra of 103 to show the agreement.
				Intent intent = new Intent(UserRegisterActivity.this, WebViewActivity.class);
				intent.putExtra("type", 103);
				UserRegisterActivity.this.startActivity(intent);
			}
		}
	}
}
