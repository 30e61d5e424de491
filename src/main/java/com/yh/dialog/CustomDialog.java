/*
 * A Dialog that binds different views depending on which layout resource it is built with. The
 * public constructor sets the layout and style, shows the dialog at once, then looks up the title
 * and the ok and cancel frames. A switch on the layout id then fills only the fields that layout
 * contains. The buy-flow, login and register layouts also create BuyFlow, UserLogin or
 * UserRegister with this dialog, after their fields are set. Callers attach actions through the
 * listener setters and the public view fields, and the back key cannot close the dialog.
 */
package com.yh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.logic.BuyFlow;
import com.app.logic.UserLogin;
import com.app.logic.UserRegister;
import com.yh.app.R;
import com.yh.util.RecordFileMapUtil;

/**
 * 自定义Dialog类
 */

public class CustomDialog extends Dialog {
	/**
	 * Defaults handed on by the three-argument constructor.
	 */
	private static int default_width = 450;
	private static int default_height = 225;

	private TextView Title;
	/**
	 * Bound only for the three confirm layouts, so setContent needs one of them.
	 */
	private TextView content;
	public FrameLayout ok;
	public FrameLayout cancle;
	
	public TextView dialoglist_sendFile;
	public TextView dialoglist_delFile;
	public TextView dialoglist_renameFile;
	public TextView dialoglist_moveFile;
	public TextView dialoglist_cancel;
	
	public EditText register_userName;
	public EditText register_firstPwd;
	public EditText register_secondPwd;
	public EditText register_userMail;
	public EditText register_userPhone;
	public Button register_ok;
	public Button register_cancel;
	
	public EditText login_userName;
	public EditText login_userPd;
	public Button login_ok;
	public Button login_cancel;
	public TextView login_register;
	public TextView login_forgetPd;
	
	public EditText newFileName;

	public EditText buy_flow_num;
	public TextView flow_price;
	public ImageButton show_flow_list;
	public Button buy_flow_ok;
	public Button  buy_flow_cancel;
	
	/**
	 * Bound only by the mail confirm layout, which getReceiveEmail depends on.
	 */
	private EditText receive_email;
	
	public TextView tv1;
	public TextView tv2;
	public TextView tv3;
	public TextView tv4;
	public TextView tv5;
 	public UserLogin userLogin;
 	
	public Context context;

	/**
	 * This constructor sets no content view and binds no views. setTitle, setContent and the
	 * listener setters must not be used on a dialog built this way.
	 */
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int resLayout,int resStyle) {
		this(context, default_width, default_height, resLayout, resStyle);
	}

	private CustomDialog(Context context, int width, int height,int resLayout, int resStyle) {
		super(context, resStyle);
		this.context = context;
		// The content view is set before any findViewById call, since the lookups search this
		// layout. show() is called here, so the caller gets a dialog that is already visible.
		setContentView(resLayout);
		show();

        Title = (TextView) findViewById(R.id.dialog_title);
        ok = (FrameLayout) findViewById(R.id.dialog_ok);
        cancle = (FrameLayout) findViewById(R.id.dialog_cancel);
        
    	// Layouts not listed here bind only Title, ok and cancel, and any of those is null if the
    	// layout lacks that id.
    	switch (resLayout) {
		case R.layout.confirm_dialog_mai_v2:
			content = (TextView) findViewById(R.id.dialog_content);
			receive_email = (EditText) findViewById(R.id.receive_email);
			// Pre-fills the email field with the address stored in the record file map.
			receive_email.setText(RecordFileMapUtil.getRecordFileMap().getReceive_email());
			break;
			
		case R.layout.confirm_dialog_single_v2:
			content = (TextView) findViewById(R.id.dialog_content);
			break;
		case R.layout.confirm_dialog_v2:
			content = (TextView) findViewById(R.id.dialog_content);
			break;
		case R.layout.confirm_dialog_rename_v2:
			initDialogRename();
			break;
		case R.layout.recordlistview_dialog_list_v2:
			initDialogList();
			break;
		case R.layout.buy_flow_view_v2:	
			initBuyFlow();
			break;
		case R.layout.buy_flow_num_list_v2:	
			initFlowList();
			break;
		case R.layout.user_login_dialog_v2:
			initDialogUserLogin();
			break;
		case R.layout.user_register_dialog_v2:
			initDialogUserRegister();
			break;
		}
	}
	private void initFlowList() {
		tv1 = (TextView) findViewById(R.id.flow_1);
		tv2 = (TextView) findViewById(R.id.flow_2);
		tv3 = (TextView) findViewById(R.id.flow_3);
		tv4 = (TextView) findViewById(R.id.flow_4);
		tv5 = (TextView) findViewById(R.id.flow_5);
	}

	private void initBuyFlow() {
		buy_flow_num = (EditText) findViewById(R.id.buy_flow_num);
		show_flow_list = (ImageButton) findViewById(R.id.show_flow_list);
		flow_price = (TextView) findViewById(R.id.buy_flow_explain);
		buy_flow_ok = (Button) findViewById(R.id.buy_flow_ok);
		buy_flow_cancel = (Button) findViewById(R.id.buy_flow_cancel);
		// Created after every buy_flow view is bound, because it receives this dialog; no
		// reference to it is kept here.
		new BuyFlow(this);
	}
	private void initDialogUserRegister() {
		register_userName = (EditText) findViewById(R.id.user_name);
		register_firstPwd = (EditText) findViewById(R.id.first_pwd);
		register_secondPwd = (EditText) findViewById(R.id.second_pwd);
		register_userMail = (EditText) findViewById(R.id.user_mail);
		register_userPhone = (EditText) findViewById(R.id.user_phone);
		register_ok = (Button) findViewById(R.id.register_ok);
		register_cancel = (Button) findViewById(R.id.register_cancel);
		// Created only after all register fields are set, so it receives a fully bound dialog.
		new UserRegister(this);
	}
	private void initDialogUserLogin() {
		login_ok = (Button) findViewById(R.id.login_ok);
		login_cancel = (Button) findViewById(R.id.login_cancel);
		login_userName = (EditText) findViewById(R.id.et_username);
		login_userPd = (EditText) findViewById(R.id.et_userpd);
		login_register = (TextView) findViewById(R.id.tv_register);
		login_forgetPd = (TextView) findViewById(R.id.tv_forget_pd);
		// The login handler is kept in the public userLogin field, unlike BuyFlow and
		// UserRegister.
		userLogin = new UserLogin(this);
	}
	@SuppressWarnings("unused")
	private float getDensity(Context context) {
		Resources r = context.getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		return dm.density;
	}

	public void setTitle(String s) {
		Title.setText(s);
	}

	public void setContent(String s) {
		content.setText(s);
	}
	
	public void setNegativeListener(android.view.View.OnClickListener onClickListener) {
        cancle.setOnClickListener(onClickListener);
    }
	
    /**
     * Cancels the dialog passed in, which may be a different dialog from this one.
     */
    public void setNegativeListener(final Dialog Dialog) {
        cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog.cancel();
			}
		});
    }

	public void setPositiveListener(android.view.View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}

	/**
	 * Returning true without calling super consumes every touch that reaches the dialog. This
	 * skips Dialog's default handling, such as cancelling on an outside touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * Trims surrounding whitespace. It needs the mail layout, or receive_email is null.
	 */
	public String getReceiveEmail() {
		return receive_email.getText().toString().trim();
	}
	
	public void initDialogList() {
		dialoglist_sendFile = (TextView)findViewById(R.id.sendFile);//发邮件
		dialoglist_delFile = (TextView) findViewById(R.id.delFile);//删除文件
		dialoglist_renameFile = (TextView) findViewById(R.id.renameFile);//重命名
		dialoglist_moveFile=(TextView)findViewById(R.id.moveFile);
		dialoglist_cancel=(TextView)findViewById(R.id.cancel);
	}
	
	public void initDialogRename() {
		newFileName=(EditText)findViewById(R.id.new_file_name);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Consuming the back key's key-up means Dialog never calls onBackPressed, so back does not
    	// dismiss the dialog. Every other key goes to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
    	return super.onKeyUp(keyCode, event);
	}
	
}
