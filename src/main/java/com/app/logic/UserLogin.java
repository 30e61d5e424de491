/*
 * Runs the login dialog. It prefills the name field from RecordFileMap, checks the typed name,
 * password and network, then sends the name and the MD5Util-encoded password to AuthHelper.auth
 * behind a progress dialog. The callback reports to an optional outside handler set by setHandler,
 * which gets only what 2 or 3, and to insideHandler, which shows the toasts. On the 9999 result
 * the credentials are saved back to RecordFileMap and the dialog closes. The other buttons cancel
 * the dialog or open the register or password-recovery screens.
 */
package com.app.logic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.model.User;
import com.qb.util.AuthHelper;
import com.qb.util.MD5Util;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.UserRegisterActivity;
import com.yh.app.findPwdActivity;
import com.yh.dialog.CustomDialog;
import com.yh.recorder.RecordFileMap;
import com.yh.util.CommonUtil;
import com.yh.util.RecordFileMapUtil;

public class UserLogin {
	CustomDialog customDialog;
	ProgressDialog userLoginPd;
	/**
	 * Read once, before the constructor body runs, so later changes to the stored map are not
	 * picked up by this object.
	 */
	String userName=RecordFileMapUtil.getRecordFileMap().getUserName();
	String userPwd=RecordFileMapUtil.getRecordFileMap().getUserPassWord();
	/**
	 * Stays null until setHandler is called; the callback checks for null before each send.
	 */
	private Handler handler = null;
	private Handler insideHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==2){
				Toast.makeText(customDialog.context, CommonUtil.getStrRes(R.string.str_42), Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==3){
				String failInf;
				// arg1 holds the raw resultCode from AuthHelper. Codes 1, 100 and 101 have their
				// own messages, and every other code falls back to str_46.
				switch (msg.arg1) {
				case 1:
					failInf=CommonUtil.getStrRes(R.string.str_43);
					break;
				case 100:
					failInf=CommonUtil.getStrRes(R.string.str_45);
					break;
				case 101:
					failInf=CommonUtil.getStrRes(R.string.str_44);
					break;
				default:
					failInf=CommonUtil.getStrRes(R.string.str_46);
					break;	
				}
				Toast.makeText(customDialog.context,failInf, Toast.LENGTH_SHORT).show();
			}
		};
	};
	public UserLogin(CustomDialog context){
		this.customDialog = context;
		customDialog.login_userName.setText(userName);//把保存的用户名显示在文本区域内。
		addListener();	
	}
	private void addListener() {
		LoginListener listener = new LoginListener();
		//添加事件
		customDialog.login_ok.setOnClickListener(listener);
		customDialog.login_cancel.setOnClickListener(listener);
		customDialog.login_register.setOnClickListener(listener);
		customDialog.login_forgetPd.setOnClickListener(listener);
	}
	
	/**
	 * 取消登录界面
	 */
	private void cancelDialog() {
		customDialog.cancel();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void login(){
		String username=customDialog.login_userName.getText().toString();
		String userpwd=customDialog.login_userPd.getText().toString();
		// Checks stop at the first failure, so at most one toast appears and no request is sent.
		if(username.equals("")){
			Toast.makeText(customDialog.context,CommonUtil.getStrRes(R.string.str_47), Toast.LENGTH_SHORT).show();;
			return;
		}
		if(userpwd.equals("")){
			Toast.makeText(customDialog.context,CommonUtil.getStrRes(R.string.str_48), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Connectivity.isNetworkAvailable(RecordApplication.getInstance())){
			Toast.makeText(customDialog.context,CommonUtil.getStrRes(R.string.str_49), Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the request, so userLoginPd is set by the time the callback cancels it on
		// either branch.
		userLoginPd=ProgressDialog.show(customDialog.context,
				CommonUtil.getStrRes(R.string.str_08), CommonUtil.getStrRes(R.string.str_50), true);
		final User user=new User(username,MD5Util.encryptPwd(userpwd));
    	Callback callBack=new Callback(){
			@Override
			public void onResult(Result result) {
				if(result.resultCode == 9999){
					if(handler!=null){
						handler.sendEmptyMessage(2);
					}
					insideHandler.sendEmptyMessage(2);
					// Stores user.getPwd(), the encoded form, not the typed text, and the name
					// saved here is what the next UserLogin prefills.
					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					rfm.setUserName(user.getName());
					rfm.setUserPassWord(user.getPwd());
					RecordFileMapUtil.saveRecordFileMap(rfm);
					// Only this branch closes the login dialog; after a failure it stays open for
					// another try.
					cancelDialog();
				}else{
					if(handler!=null){
						handler.sendEmptyMessage(3);
					}
					Message msg=new Message();
					msg.what=3;
					msg.arg1=result.resultCode;
					insideHandler.sendMessage(msg);
				}
				userLoginPd.cancel();
			}};
		AuthHelper.auth(user, callBack);
	}
	
	private void showRegisterView() {
		// Closes the login dialog before starting the register screen, while startFindPwdActivity
		// leaves it open.
		cancelDialog();
		Intent intent = new Intent(customDialog.context,UserRegisterActivity.class);
		customDialog.context.startActivity(intent);
	}
	
	private void startFindPwdActivity(){
		Intent intent=new Intent(customDialog.context,findPwdActivity.class);
		customDialog.context.startActivity(intent);
	}
	
	class LoginListener implements View.OnClickListener{

		/**
		 * One listener serves all four buttons, so they are told apart by comparing the clicked
		 * View with the dialog's fields.
		 */
		public void onClick(View v) {
			if(v.equals(customDialog.login_cancel)){
				cancelDialog();
			}else if(v.equals(customDialog.login_ok)){
				login();
			}else if(v.equals(customDialog.login_register)){
				showRegisterView();
			}else if(v.equals(customDialog.login_cancel)){
				customDialog.cancel();
			}
			else if(v.equals(customDialog.login_forgetPd)){
				startFindPwdActivity();
			}
		}
	}
};
