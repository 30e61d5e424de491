/*
 * Runs the registration dialog. The OK button reads the name, first password, mail and phone
 * fields and passes them to AuthHelper.register while a progress dialog shows, and the cancel
 * button closes the dialog. The callback posts what 4 for the 9999 result and 5 otherwise to the
 * handler field, whose default shows a short toast for each.
 */
package com.app.logic;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.qb.listener.Callback;
import com.qb.util.AuthHelper;
import com.yh.dialog.CustomDialog;

/**
 * 处理注册的逻辑主类。</br>
 * 生成该类时需传递注册面板的CustomDialog对象。</br>
 * 可通过setHandler替换默认的Handler，以自行处理注册结果消息。
 * @see CustomDialog
 * @see Handler
 *
 */
public class UserRegister {
	CustomDialog customDialog;
	ProgressDialog userLoginPd;
	private boolean autoLogin = false;//是否在注册成功后自动登录
	private boolean keepPd = false;//自动登录后是否保存密码信息
	/**
	 * Bound to the constructing thread's looper. Once replaced, messages 4 and 5 are handled only
	 * as the new handler decides.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==4){
				Toast.makeText(customDialog.context, "注册成功!", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5){
				Toast.makeText(customDialog.context, "注册失败!", Toast.LENGTH_SHORT).show();
			}
		};
	};
	public UserRegister(CustomDialog context){
		this.customDialog = context;
		addListener();	
	}
	private void addListener() {
		LoginListener listener = new LoginListener();
		//添加事件
		customDialog.register_ok.setOnClickListener(listener);
		customDialog.register_cancel.setOnClickListener(listener);
	}
	
	/**
	 * 取消注册界面
	 */
	private void cancelDialog() {
		customDialog.cancel();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private void register(){
		// Shown before the request so the callback can cancel it; the register dialog itself stays
		// open after either result.
		userLoginPd=ProgressDialog.show(customDialog.context,"请等待...", "正在注册...", true);
    	Callback callBack=new Callback(){
			@Override
			public void onResult(Result result) {
				if(result.resultCode == 9999){
					// Posting rather than toasting here keeps the Toast on handler's thread,
					// whatever thread runs the callback.
					handler.sendEmptyMessage(4);
				}else{
					handler.sendEmptyMessage(5);
				}
				userLoginPd.cancel();
			}};
		String user_name = customDialog.register_userName.getText().toString();
		String user_pwd = customDialog.register_firstPwd.getText().toString();
		String mail_address = customDialog.register_userMail.getText().toString();
		String mobile_no = customDialog.register_userPhone.getText().toString();
		AuthHelper.register(user_name, user_pwd, mail_address, mobile_no, callBack);
	}
	
	private void authAccount(){
		
	}
	
	class LoginListener implements View.OnClickListener{
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by comparing the clicked View
			// with the dialog's fields.
			if(v.equals(customDialog.register_cancel)){
				cancelDialog();
			}else if(v.equals(customDialog.register_ok)){
				register();
			}
		}
	}
};
