/*
 * Runs the app's home screen: a grid of feature tiles (call, normal and background recording,
 * cloud transfer, public and private record lists, purchase, new features) plus setting, help,
 * about, skin and login controls. The tiles and their quota labels are rebuilt from
 * VersionsConfig.VERSION_TYPE, compared against lastVersion, whenever updateUI runs or a purchase
 * callback reports code 9999. Work from callbacks and a timer thread goes through the handler,
 * whose codes 2, 120, 121 and UPDATE_BGVIEW trigger a full refresh, a tile rebuild, a price update
 * and a tile colour change. Dialogs are built lazily on first use and share one click listener
 * that switches on view ids. The first attach runs the initial refresh, background-recording check
 * and authentication, and later onStart calls repeat the refresh and check.
 */
package com.yh.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.alipay.AliPayHelper;
import com.qb.connect.Connectivity;
import com.qb.listener.BoxViewSelectedListener;
import com.qb.listener.Callback;
import com.qb.model.BoxViewconfig;
import com.qb.model.User;
import com.qb.service.BackgroundRecordService;
import com.qb.util.AuthHelper;
import com.qb.util.PriceHelper;
import com.qb.util.PromptUtil;
import com.qb.util.StringUtil;
import com.qb.util.SystemUtil;
import com.qb.view.BoxContainer;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.dialog.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BoxActivity extends Activity {
	/**
	 * Tile ids: each box view gets one of these as its view id, and the selected listener switches
	 * on them, separately from the R.id values handled by the click listener.
	 */
	private static final int RECORD_CALL = 100;
	private static final int RECORD_NOMAL = 101;
	private static final int RECORD_BG = 102;
	private static final int NEW_FEATURE = 103;
	private static final int LIST_NORMAL = 105;
	private static final int LIST_PRIVACY = 106;
	private static final int BUY = 107;
	private static final int CLOUD_TRANSFER = 108;
	private static final int UPDATE_BGVIEW = 111;
	/**
	 * Fallback background used when no skin is stored or the stored one cannot be applied;
	 * REQUESTCODE_IMG tags the image-picker result in onActivityResult.
	 */
	private static final int SKIN_ID_DEFAULT = R.drawable.icon_skin_default,
			REQUESTCODE_IMG = 122;
	private ImageView version_type;
	private BoxContainer boxContainer;
	private TextView call_msg, bgrecord_msg, privacylist_msg, call_msg_flag,
			bgrecord_msg_flag, privacylist_msg_flag, priceView;
	private View bgview;
	/**
	 * Version type the tiles were last built for; -1 makes the first addBoxViews call build tiles
	 * for any non-negative version type.
	 */
	private int lastVersion = -1;
	/**
	 * isFrist stays true until the first window focus change; while it is true startVIPAnim does
	 * nothing and onStart skips its refresh. disable_touch makes dispatchTouchEvent swallow
	 * touches during updateUI.
	 */
	private boolean isFrist = true, disable_touch;
	private Timer bgview_timer;
	private AliPayHelper mspHelper;
	private View.OnClickListener listener;
	private Dialog pwdDialog, privacyDialog, introDialog, buyDialog;
	private EditText pwd_edit;
	/**
	 * Set in onStop and cleared in onStart; the blink timer skips posting colour changes while it
	 * is true.
	 */
	private boolean isPause;

	/**
	 * Created during activity construction on the main thread, so messages posted from the timer
	 * thread or from callbacks are handled here on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 2 is sent by the auth callback; this handler is also passed to the login
			// dialog.
			case 2:
				updateUI();
				break;
			case UPDATE_BGVIEW:
				bgview.setBackgroundColor(msg.arg1);
				break;
			// Sent when the purchase callback reports 9999: rebuild tiles if the version type
			// changed, then refresh labels, in that order because updateBoxInfo writes to views
			// addBoxViews creates.
			case 120:
				updateBoxView();
				updateBoxInfo();
				break;
			// Price text from PriceHelper; the concatenation turns whatever object arrives into
			// text.
			case 121:
				priceView.setText("" + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		RecordApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isPause = false;
		BridgeData.isMainActivityStop = false;
		// The first start is handled by onAttachedToWindow; later starts, such as returning from
		// another screen, refresh the tiles and the background-recording blink.
		if (!isFrist) {
			updateUI();
			checkBgRecord();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// updateUI must precede checkBgRecord because bgview only exists after addBoxViews has
		// run.
		if (isFrist) {
			updateUI();
			checkBgRecord();
			auth();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing isFrist is what lets startVIPAnim work, so the call made by the first
		// updateBoxInfo did nothing and the animation is started here instead, but only for
		// version type 1.
		if (isFrist) {
			isFrist = false;
			if (VersionsConfig.VERSION_TYPE == 1) {
				startVIPAnim();
			}
		}
	}

	@Override
	protected void onStop() {
		isPause = true;
		BridgeData.isMainActivityStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer thread would otherwise keep posting colour messages to the handler after
		// destruction.
		if (bgview_timer != null) {
			bgview_timer.cancel();
		}
		stopVIPAnim();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick is handled; the chosen skin is applied and then saved.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_IMG:
				setSkin(data.getData(), true);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without dispatching consumes every touch while updateUI rebuilds tiles.
		return disable_touch ? true : super.dispatchTouchEvent(ev);
	}

	private void init() {
		// BoxContainer is the root view; tiles are added to it later by addBoxViews, not here.
		setContentView(boxContainer = new BoxContainer(getApplicationContext(), 3, 2));
		version_type = (ImageView) boxContainer.findViewById(R.id.version_type);
		listener = createOnClickListener();
		boxContainer.setOperateClickListener(listener);
		// Restores the stored skin without saving it again; a missing or unreadable uri falls back
		// to the default background.
		setSkin(getSkinUri(), false);
		mspHelper = new AliPayHelper(this);
	}

	private void addBoxViews() {
		// Rebuilds only when the version type changed since the last build; updateBoxView removes
		// the old tiles first.
		if (lastVersion != VersionsConfig.VERSION_TYPE) {
			lastVersion = VersionsConfig.VERSION_TYPE;
			// Normal, cloud, new-feature and buy tiles each get their own colour, all sharing one
			// pressed colour.
			int color = SystemUtil.getColorInt("#b442b4e8"), color_cloud = SystemUtil.getColorInt("#b47559f1"), 
					color_newfeature = SystemUtil.getColorInt("#e693df75"), 
					color_buy = SystemUtil.getColorInt("#ffaf23"), color_pressed = SystemUtil.getColorInt("#f4620b");

			// The call, background and privacy tiles keep references to their message TextViews so
			// updateBoxInfo can write quota limits into them.
			View view = createBoxView(RECORD_CALL, R.string.record_call, R.drawable.icon_callrecord_logo);
			call_msg = (TextView) view.findViewById(R.id.box_msg);
			call_msg_flag = (TextView) view.findViewById(R.id.box_msg_flag);
			boxContainer.addBoxView(view, new BoxViewconfig(color, color_pressed));

			view = createBoxView(RECORD_NOMAL, R.string.record_normal, R.drawable.icon_record_logo);
			boxContainer.addBoxView(view, new BoxViewconfig(color, color_pressed));

			// bgview is kept as a field because checkBgRecord changes its title and blinks its
			// background.
			bgview = createBoxView(RECORD_BG, R.string.record_bg, R.drawable.icon_bgrecord_logo);
			bgrecord_msg = (TextView) bgview.findViewById(R.id.box_msg);
			bgrecord_msg_flag = (TextView) bgview.findViewById(R.id.box_msg_flag);
			boxContainer.addBoxView(bgview, new BoxViewconfig(color, color_pressed));

			view = createBoxView(CLOUD_TRANSFER, R.string.cloud_transfer, R.drawable.icon_cloud_transfer);
			boxContainer.addBoxView(view, new BoxViewconfig(color_cloud, color_pressed));
			
			view = createBoxView(LIST_PRIVACY, R.string.list_privacy, R.drawable.icon_privacylist_logo);
			privacylist_msg = (TextView) view.findViewById(R.id.box_msg);
			privacylist_msg_flag = (TextView) view.findViewById(R.id.box_msg_flag);
			boxContainer.addBoxView(view, new BoxViewconfig(color, color_pressed));

			// The buy tile appears only for version types 0 and 1; for any other type it is left
			// out, so BUY cannot be selected there.
			if (lastVersion == 0 || lastVersion == 1) {
				view = createBoxView(BUY, R.string.buy, R.drawable.icon_buy);
				boxContainer.addBoxView(view, new BoxViewconfig(color_buy, color_pressed));
			}

			view = createBoxView(LIST_NORMAL, R.string.list_normal, R.drawable.icon_list_logo);
			boxContainer.addBoxView(view, new BoxViewconfig(color, color_pressed));

			view = createBoxView(NEW_FEATURE, R.string.new_feature, R.drawable.icon_newfeature_logo);
			boxContainer.addBoxView(view, new BoxViewconfig(color_newfeature, color_pressed));
			// The listener is set again after every rebuild, once all tiles are added.
			boxContainer.setBoxViewSelectedListener(createBoxViewSelectedListener());
		}
	}

	/**
	 * Inflates a tile without a parent and uses viewId as its id, which is how onBoxViewSelected
	 * tells tiles apart; titleId and iconId are resource ids.
	 */
	private View createBoxView(int viewId, int titleId, int iconId) {
		View boxView = getLayoutInflater().inflate(R.layout.view_box, null);
		boxView.setId(viewId);
		TextView title_view = (TextView) boxView.findViewById(R.id.box_title);
		title_view.setText(titleId);
		ImageView icon_view = (ImageView) boxView.findViewById(R.id.box_icon);
		icon_view.setBackgroundResource(iconId);
		return boxView;
	}

	/**
	 * Both this and addBoxViews check the same condition, so when the version is unchanged nothing
	 * is removed or added.
	 */
	private void updateBoxView() {
		if (lastVersion != VersionsConfig.VERSION_TYPE) {
			boxContainer.removeAllBoxViews();
			addBoxViews();
		}
	}

	/**
	 * Only version type 0 counts as free; every other type shows empty labels and the version
	 * badge.
	 */
	private void updateBoxInfo() {
		boolean free_version = false;
		{
			if (VersionsConfig.VERSION_TYPE == 0) {
				free_version = true;
			} else {
				free_version = false;
			}
		}

		if (free_version) {
			final String SECOND = getString(R.string.second), LIMIT = getString(R.string.limit);

			// Limits are held in milliseconds and shown in whole seconds: 30500 ms becomes 30
			// followed by the localized second string, the cast dropping the fraction.
			int call_time = (int) (VersionsConfig.getMaxTimeOfCallRecord() / 1000);
			call_msg_flag.setText(LIMIT);
			call_msg.setText(call_time + SECOND);

			int bg_time = (int) (VersionsConfig.getMaxTimeOfBgRecord() / 1000);
			bgrecord_msg_flag.setText(LIMIT);
			bgrecord_msg.setText(bg_time + SECOND);

			// The privacy limit is a count of files, shown with the entries string.
			int num_list = VersionsConfig.getMaxNumOfPrivacyFile();
			privacylist_msg_flag.setText(LIMIT);
			privacylist_msg.setText(num_list + getString(R.string.entries));

			stopVIPAnim();
			version_type.setVisibility(View.GONE);
		} else {
			call_msg_flag.setText("");
			call_msg.setText("");

			bgrecord_msg_flag.setText("");

			bgrecord_msg.setText("");

			privacylist_msg_flag.setText("");
			privacylist_msg.setText("");

			version_type.setVisibility(View.VISIBLE);
			// On the very first refresh isFrist is still true, so the badge becomes visible here
			// but is not yet animated.
			startVIPAnim();
		}
	}

	
	/**
	 * Shows the user's name on the login control only for an authenticated user; a null or
	 * unauthenticated user leaves the control unchanged.
	 */
	private void updateUser(User user) {
		if (user != null) {
			if (user.hasAuthed()) {
				TextView view = (TextView) boxContainer.findViewById(R.id.login);
				view.setText(user.getName());
			}
		}
	}

	/**
	 * Makes the background-recording tile blink while BackgroundRecordService.isRuning() is true
	 * and restores it otherwise. At most one timer exists: a running timer is not replaced, and
	 * stopping resets colour and title.
	 */
	private void checkBgRecord() {
		if (BackgroundRecordService.isRuning()) {
			if (bgview_timer == null) {
				((TextView) bgview.findViewById(R.id.box_title)).setText(R.string.recording_bg);
				BoxViewconfig config = (BoxViewconfig) bgview.getTag();
				// color is the tile's normal colour from the BoxViewconfig in its tag; black is
				// the alternate blink colour.
				final int color = config.color, black = SystemUtil.getColorInt("#b4000000");
				bgview_timer = new Timer();
				// Runs on the timer thread with no initial delay and a 500 ms period; it only
				// posts messages, leaving the view change to the handler.
				bgview_timer.schedule(new TimerTask() {
					int flag = 1;

					@Override
					public void run() {
						if (!isPause) {
							// From 1 the step gives 0 (normal colour), from 0 it gives 1 (black),
							// so the tile alternates each tick; paused ticks leave flag unchanged.
							flag = ++flag % 2;
							handler.sendMessage(handler.obtainMessage(UPDATE_BGVIEW, flag == 0 ? color : black, 0));
						}
					}
				}, 0, 500);
			}
		} else {
			// Nulling the timer lets a later checkBgRecord start a new one; the message restores
			// the normal colour.
			if (bgview_timer != null) {
				bgview_timer.cancel();
				bgview_timer = null;
				BoxViewconfig config = (BoxViewconfig) bgview.getTag();
				handler.sendMessage(handler.obtainMessage(UPDATE_BGVIEW, config.color, 0));
				((TextView) bgview.findViewById(R.id.box_title)).setText(R.string.record_bg);
			}
		}
	}

	/**
	 * One listener serves the BoxContainer operation buttons and the buttons of the buy, password,
	 * privacy-prompt and intro dialogs, dispatched by R.id.
	 */
	private View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					closePrivacyDialog();
					break;
				case R.id.login:
					openLoginDialog(handler);
					break;
				case R.id.operation_setting: {
					Intent intent = new Intent(BoxActivity.this, SettingActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.operation_help: {
					Intent intent = new Intent(BoxActivity.this, HelpActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.operation_about: {
					Intent intent = new Intent(BoxActivity.this, AboutActivity.class);
					startActivity(intent);
				}
					break;
				case R.id.operation_skin:
					switchSkin();
					break;
				case R.id.cancel_button:
					closeBuyDialog();
					break;
				// The dialog is closed before buy() so any login or payment screen it opens
				// appears without it.
				case R.id.confirm_button:
					closeBuyDialog();
					buy();
					break;
				case R.id.intro_close:
					closeIntroDialog();
					break;
				// Confirming the privacy prompt leads to the screen where a privacy password can
				// be set.
				case R.id.confirm: {
					closePrivacyDialog();
					Intent intent = new Intent(BoxActivity.this, PrivacyListSettingActivity.class);
					startActivity(intent);
				}
					break;
				// Passwords under 6 characters are rejected with a toast and the dialog stays
				// open; the input filter caps length at 8, so accepted passwords have 6 to 8
				// characters.
				case R.id.confirm_layout:
					hideSoftInputFromWindow();
					String pwd = pwd_edit.getText().toString();
					if (pwd.length() < 6) {
						PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_password_length);
					} else {
						closePwdDialog();
						openPrivacyList(pwd);
					}
					break;
				case R.id.cancel_layout:
					closePwdDialog();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Call, background and cloud tiles show their intro until the user ticks its checkbox, stored
	 * as a false flag in user info; the default true means the intro shows the first time.
	 */
	private BoxViewSelectedListener createBoxViewSelectedListener() {
		return new BoxViewSelectedListener() {
			@Override
			public void onBoxViewSelected(View v) {
				switch (v.getId()) {
				case RECORD_CALL:
					if (RecordApplication.getUserInfo().getBoolean("intro_callrecord", true)) {
						showIntroDialog(RECORD_CALL);
					} else {
						openCallRecord();
					}
					break;
				case RECORD_NOMAL: {
					Intent intent = new Intent(BoxActivity.this, RecordNormalActivity.class);
					startActivity(intent);
				}
					break;
				case RECORD_BG:
					if (RecordApplication.getUserInfo().getBoolean("intro_bgrecord", true)) {
						showIntroDialog(RECORD_BG);
					} else {
						openBgRecord();
					}
					break;
				case NEW_FEATURE: {
					Toast.makeText(getApplicationContext(), R.string.prompt_new_feature, Toast.LENGTH_SHORT).show();
				}
					break;
				// The public list opens directly; the private list goes through the password
				// dialog instead.
				case LIST_NORMAL: {
					Intent intent = new Intent(BoxActivity.this, RecordListView.class);
					intent.putExtra("start_key", RecordConfig.FILE_LIST_PUBLIC);
					startActivity(intent);
				}
					break;
				case LIST_PRIVACY: 
					showPrivacyListPwdDialog();
					break;
				case BUY:
					showBuyDialog();
					break;
				case CLOUD_TRANSFER:
					if (RecordApplication.getUserInfo().getBoolean("intro_cloudtransfer", true)) {
						showIntroDialog(CLOUD_TRANSFER);
					} else {
						openCloudTransfer();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * RecordListView serves call, background, public and private lists; the start_key extra picks
	 * which one.
	 */
	private void openBgRecord() {
		Intent intent = new Intent(this, RecordListView.class);
		intent.putExtra("start_key", RecordConfig.BACKGROUND_RECORD_TYPE);
		startActivity(intent);
	}

	private void openCallRecord() {
		Intent intent = new Intent(this, RecordListView.class);
		intent.putExtra("start_key", RecordConfig.CALL_RECORD_TYPE);
		startActivity(intent);
	}
	
	private void openCloudTransfer(){
		Intent intent=new Intent(this, CloudeTransferView.class);
		startActivity(intent);
	}

	/**
	 * Version type 0 gets a prompt instead of skins; other types open the image picker.
	 */
	private void switchSkin() {
		if (VersionsConfig.VERSION_TYPE == 0) {
			PromptUtil.showToastPrompt(getApplicationContext(), R.string.prompt_skin);
		} else {
			selectSkin();
		}
	}
	
	private void selectSkin() {
		Intent intent = new Intent();
		intent.setType("image/*");// 相片类型
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUESTCODE_IMG);
	}

	/**
	 * A null uri, or any exception while reading, decoding or scaling, leaves the default
	 * background; isSave stores the uri only after it has been applied.
	 */
	private void setSkin(Uri skin_uri, boolean isSave) {
		if (skin_uri == null) {
			boxContainer.setBackgroundResource(SKIN_ID_DEFAULT);
		} else {
			ContentResolver cr = getContentResolver();
			try {
				// If decodeStream returns null, bitmap.getWidth throws and the catch falls back to
				// the default skin.
				Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(skin_uri));
				int windth = getWindowManager().getDefaultDisplay().getWidth();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				// Scaled only when larger than the screen in either dimension: a 2000x1000 image
				// on a 720x1280 screen goes to scaleImage because 2000 > 720, while a 600x800 one
				// is used as is.
				if (bitmap.getWidth() > windth || bitmap.getHeight() > height) {
					bitmap = SystemUtil.scaleImage(bitmap, windth, height);
				}
				boxContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
				if (isSave) {
					saveSkinUri(skin_uri);
				}
			} catch (Exception e) {
				boxContainer.setBackgroundResource(SKIN_ID_DEFAULT);
				e.printStackTrace();
			}
		}
	}

	private void saveSkinUri(Uri uri) {
		RecordApplication.getUserInfo().putString("skin_uri", uri.toString());
	}

	/**
	 * An empty or absent stored value yields null, which setSkin treats as the default skin.
	 */
	private Uri getSkinUri() {
		String skin_uri = RecordApplication.getUserInfo().getString("skin_uri", null);
		return StringUtil.isEmpty(skin_uri) ? null : Uri.parse(skin_uri);
	}
	
	private void hideSoftInputFromWindow() {
		SystemUtil.hideSoftInputFromWindow(pwd_edit);
	}

	/**
	 * With no privacy password set, the prompt dialog leads to setting one; otherwise the password
	 * dialog opens with its field emptied so an earlier entry is not reused.
	 */
	private void showPrivacyListPwdDialog() {
		String pwd = RecordApplication.getPrivacyPwd();
		if (pwd == null) {
			showPrivacyDialog();
		} else {
			showPwdDialog();
			// pwd_edit exists here because showPwdDialog has already run initPwdDialog.
			pwd_edit.getText().clear();
		}
	}

	/**
	 * The entered password is passed to RecordListView as the pwd extra; this method does not
	 * compare it with the stored one.
	 */
	private void openPrivacyList(String pwd) {
		Intent intent = new Intent(this, RecordListView.class);
		intent.putExtra("start_key", RecordConfig.FILE_LIST_PRIVATE);
		intent.putExtra("pwd", pwd);
		startActivity(intent);
	}

	/**
	 * Does nothing until the first focus change clears isFrist; the badge drawable is cast to
	 * AnimationDrawable.
	 */
	private void startVIPAnim() {
		if (!isFrist) {
			AnimationDrawable drawable = (AnimationDrawable) version_type.getDrawable();
			if (!drawable.isRunning()) {
				drawable.start();
			}
		}
	} 
	
	/**
	 * Has no isFrist check, so onDestroy and the free-version path stop a running animation at any
	 * time.
	 */
	private void stopVIPAnim() {
		AnimationDrawable drawable = (AnimationDrawable) version_type.getDrawable();
		if (drawable.isRunning()) {
			drawable.stop();
		}
	}

	/**
	 * Builds the dialog if needed, shows it at full display width, then requests the price: type 3
	 * for version 1, otherwise 4.
	 */
	private void showBuyDialog(){
		initBuyDialog(listener);
		if (!buyDialog.isShowing()) {
			buyDialog.show();
			setDialogAttributes(buyDialog, 1f);
			int priceType = 4;
			if (lastVersion == 0) {
				priceType = 4;
			} else if (lastVersion == 1) {
				priceType = 3;
			}
			// The callback hands the price to the handler as message 121, which writes it to
			// priceView; any result code other than 9999 leaves the price text unchanged.
			PriceHelper.getPrice(priceType, 0, new Callback() {
				@Override
				public void onResult(Callback.Result result) {
					if (result.resultCode == 9999) {
						handler.sendMessage(handler.obtainMessage(121, result.data));
					}
				}
			});
		}
	}
	
	/**
	 * Unlike the other dialogs, the buy dialog is dropped after closing, so the next showBuyDialog
	 * rebuilds it with texts for the current lastVersion and rebinds priceView.
	 */
	private void closeBuyDialog(){
		if (buyDialog != null && buyDialog.isShowing()) {
			buyDialog.dismiss();
			buyDialog = null;
		}
	}
	
	private void showPwdDialog(){
		initPwdDialog(listener);
		if (!pwdDialog.isShowing()) {
			pwdDialog.show();
			setDialogAttributes(pwdDialog, 0.95f);
		}
	}
	
	/**
	 * The password and privacy dialogs are only dismissed and kept for reuse.
	 */
	private void closePwdDialog(){
		if (pwdDialog != null && pwdDialog.isShowing()) {
			pwdDialog.dismiss();
		}
	}
	
	private void showPrivacyDialog(){
		initPrivacyDialog(listener);
		if (!privacyDialog.isShowing()) {
			privacyDialog.show();
			setDialogAttributes(privacyDialog, 0.95f);
		}
	}
	
	private void closePrivacyDialog(){
		if (privacyDialog != null && privacyDialog.isShowing()) {
			privacyDialog.dismiss();
		}
	}

	/**
	 * intro_type records which tile opened the intro so closeIntroDialog knows what to open next.
	 */
	private int intro_type;
	private ScrollView intro_scroll;
	private CheckBox intro_check;
	/**
	 * All three intros share one dialog; setIntroInfo fills it for the type, and the scroll is
	 * reset to the top on each show.
	 */
	private void showIntroDialog(int type) {
		initIntroDialog(type);
		if (!introDialog.isShowing()) {
			setIntroInfo(type);
			intro_type = type;
			introDialog.show();
			intro_scroll.scrollTo(intro_scroll.getScrollX(), 0);
			setDialogAttributes(introDialog, 1f);
		}
	}
	
	/**
	 * Closing the intro opens the feature it introduced, then saves the opt-out flag if the
	 * checkbox was ticked.
	 */
	private void closeIntroDialog(){
		if (introDialog != null && introDialog.isShowing()) {
			boolean no_intro = intro_check.isChecked();
			switch (intro_type) {
			case RECORD_CALL:
				openCallRecord();
				if (no_intro) {
					RecordApplication.getUserInfo().putBoolean("intro_callrecord", false);
				}
				break;
			case RECORD_BG:
				openBgRecord();
				if (no_intro) {
					RecordApplication.getUserInfo().putBoolean("intro_bgrecord", false);
				}
				break;
			case CLOUD_TRANSFER:
				openCloudTransfer();
				if (no_intro) {
					RecordApplication.getUserInfo().putBoolean("intro_cloudtransfer", false);
				}
				break;
			default:
				break;
			}
			introDialog.dismiss();
		}
	}
	/**
	 * Version 0 gets the paid-version title and content with the VIP block visible; any other type
	 * gets the upgrade title and content with that block invisible.
	 */
	private void initBuyDialog(View.OnClickListener listener){
		if (buyDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.view_buy, null); 
			// The cloud upload text is formatted with the fixed value 2.
			String cloudupload_flow = String.format(getString(R.string.cloudupload_paid), 2);
			((TextView)view.findViewById(R.id.cloudupload_flow)).setText(cloudupload_flow);
			view.findViewById(R.id.confirm_button).setOnClickListener(listener);
			view.findViewById(R.id.cancel_button).setOnClickListener(listener);
			priceView = (TextView) view.findViewById(R.id.price);
			LinearLayout buy_vipcontent = (LinearLayout) view.findViewById(R.id.buy_vipcontent);
			String str_buy_content = null;
			String str_buy_title = null;
			if (lastVersion == 0) {
				str_buy_content = getResources().getString(R.string.buy_content_free);
				str_buy_title = getResources().getString(R.string.buy_paidversion);
				buy_vipcontent.setVisibility(View.VISIBLE);
			} else{
				str_buy_content = getResources().getString(R.string.buy_content_paid);
				str_buy_title = getResources().getString(R.string.upgrade_vip);
				buy_vipcontent.setVisibility(View.INVISIBLE);
			}
			
			((TextView)view.findViewById(R.id.buy_content)).setText(str_buy_content);
			((TextView)view.findViewById(R.id.buy_titile)).setText(str_buy_title);
			// Only the part after the contact label, from text.length() to the end, becomes a tel:
			// link, made tappable by LinkMovementMethod.
			String text =	getString(R.string.buy_contact);
			String number = text+"010"+"-"+"55501234"+"-"+"1000";
			TextView buy_call = (TextView)view.findViewById(R.id.buy_contact);
			SpannableString ss=new SpannableString(number); 
			ss.setSpan(new URLSpan("tel:01055501234"), text.length(), number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			buy_call.setText(ss);
			buy_call.setMovementMethod(LinkMovementMethod.getInstance()); 
			buyDialog = new Dialog(this, R.style.dialog);
			buyDialog.setContentView(view);
		}
	}
	
	private void initPwdDialog(View.OnClickListener listener) {
		if (pwdDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.view_pwd_privacy, null);
			view.findViewById(R.id.confirm_layout).setOnClickListener(listener);
			view.findViewById(R.id.cancel_layout).setOnClickListener(listener);
			pwd_edit = (EditText) view.findViewById(R.id.pwd_edit);
			// Caps input at 8 characters; the 6-character minimum is checked in the click
			// listener.
			pwd_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			pwdDialog = new Dialog(this, R.style.dialog);
			pwdDialog.setContentView(view);
		}
	}

	private void initPrivacyDialog(View.OnClickListener listener) {
		if (privacyDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.view_privacy_prompt, null);
			view.findViewById(R.id.confirm).setOnClickListener(listener);
			view.findViewById(R.id.cancel).setOnClickListener(listener);
			privacyDialog = new Dialog(this, R.style.dialog);
			privacyDialog.setContentView(view);
		}
	}

	/**
	 * Built once; with setCancelable(false), back cannot dismiss it, so the close button, which
	 * also opens the feature, is the way out.
	 */
	private void initIntroDialog(int type) {
		if (introDialog == null) {
			intro_scroll = (ScrollView) getLayoutInflater().inflate(R.layout.view_intro, null);
			intro_check = (CheckBox) intro_scroll.findViewById(R.id.checkbox);
			intro_scroll.findViewById(R.id.intro_close).setOnClickListener(listener);
			introDialog = new Dialog(this, R.style.dialog);
			introDialog.setContentView(intro_scroll);
			introDialog.setCancelable(false);
		}
	}
	

	/**
	 * Sets the dialog width to a fraction of the display width and lets height wrap content; 0.95
	 * on a 720 px wide display gives 684 px. The show methods call it after show.
	 */
	@SuppressWarnings("deprecation")
	private void setDialogAttributes(Dialog dialog, float widthRatio) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * widthRatio);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	private void setIntroInfo(int type) {
		ImageView img_1 = (ImageView) introDialog.findViewById(R.id.img_1);
		ImageView img_2 = (ImageView) introDialog.findViewById(R.id.img_2);
		ImageView img_3 = (ImageView) introDialog.findViewById(R.id.img_3);
		TextView text_1 = (TextView) introDialog.findViewById(R.id.text_1);
		TextView text_2 = (TextView) introDialog.findViewById(R.id.text_2);
		TextView text_3 = (TextView) introDialog.findViewById(R.id.text_3);
		switch (type) {
		case RECORD_CALL:
			img_1.setBackgroundResource(R.drawable.icon_intro_callrecord_1);
			text_1.setText(R.string.intro_callrecord_1);
			img_2.setBackgroundResource(R.drawable.icon_intro_callrecord_2);
			text_2.setText(R.string.intro_callrecord_2);
			img_3.setBackgroundResource(R.drawable.icon_intro_callrecord_3);
			text_3.setText(R.string.intro_callrecord_3);
			break;
		case RECORD_BG:
			img_1.setBackgroundResource(R.drawable.icon_intro_bgrecord_1);
			text_1.setText(R.string.intro_bgrecord_1);
			img_2.setBackgroundResource(R.drawable.icon_intro_bgrecord_2);
			text_2.setText(R.string.intro_bgrecord_2);
			img_3.setBackgroundResource(R.drawable.icon_intro_bgrecord_3);
			text_3.setText(R.string.intro_bgrecord_3);
			break;
			case CLOUD_TRANSFER:
			img_1.setBackgroundResource(R.drawable.icon_intro_cloudtransfer_1);
			text_1.setText(R.string.intro_cloudtransfer_1);
			img_2.setBackgroundResource(R.drawable.icon_intro_cloudtransfer_2);
			text_2.setText(R.string.intro_cloudtransfer_2);
			img_3.setBackgroundResource(R.drawable.icon_intro_cloudtransfer_3);
			text_3.setText(R.string.intro_cloudtransfer_3);
			break;
		default:
			break;
		}
		// Reset on each show so a tick from an earlier intro does not carry over.
		intro_check.setChecked(false);
	}

	/**
	 * Refreshes user name, tiles and labels in that order while touches are blocked; tiles must be
	 * rebuilt before labels because the labels live in tiles that may be recreated.
	 */
	private void updateUI() {
		disable_touch = true;
		updateUser(RecordApplication.getUser_2());
		updateBoxView();
		updateBoxInfo();
		disable_touch = false;
	}

	
	/**
	 * Each call creates a new login dialog and gives handler to its login component, so the main
	 * handler refreshes the screen while the one from buy() also retries the purchase.
	 */
	private void openLoginDialog(Handler handler){
		CustomDialog dialog = new CustomDialog(this, R.layout.user_login_dialog_v2,R.style.Theme_dialog);
		dialog.userLogin.setHandler(handler);
		setDialogAttributes(dialog, 0.95f);
	}
	
	/**
	 * Checks network, then a logged-in user, then the payment app; the first failing check decides
	 * the action, and an order is placed only when all pass.
	 */
	private void buy() {
		if (!Connectivity.isNetworkAvailable(getApplicationContext())) {
			mspHelper.showPrompt(R.string.prompt_nonetwork);
		} else if (RecordApplication.getUser_2() == null || !RecordApplication.getUser_2().hasAuthed()) {
			// After login sends message 2, the screen is refreshed and buy() runs again, repeating
			// every check.
			openLoginDialog(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						updateUI();
						buy();
						break;
					default:
						break;
					}
				}
			});
		} else if (mspHelper.isAlipayExist()) {
			// Order type 3 for version 1, otherwise 4, matching the price type chosen in
			// showBuyDialog.
			int oderType=4;
			if (lastVersion == 1) {
				oderType = 3;
			}
			mspHelper.buy(oderType, 0, new Callback() {
				@Override
				public void onResult(Callback.Result result) {
					// Code 9999 posts message 120, which rebuilds tiles if VERSION_TYPE has
					// changed.
					if (result.resultCode == 9999) {
						handler.sendEmptyMessage(120);
					}
				}
			});
		} else {
			mspHelper.installAlipayFromAssets();
		}
	}
	
	
	/**
	 * An authenticated user just gets the name shown; an unauthenticated one goes through
	 * AuthHelper, and code 9999 triggers a full refresh via message 2; with no user nothing
	 * happens.
	 */
	private void auth() {
		User user = RecordApplication.getUser_2();
		if (user != null ) {
			if(user.hasAuthed()) {
				updateUser(user);
			} else {
				AuthHelper.auth(user, new Callback() {
					@Override
					public void onResult(Callback.Result result) {
						if (result.resultCode == 9999) {
							handler.sendEmptyMessage(2);
						}
					}
				});
			}
		}
	}
}
