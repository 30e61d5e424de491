package com.yh.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yh.mail.SendMail;
import com.yh.recorder.RecordFileMap;
import com.yh.util.CommonUtil;
import com.yh.util.RecordFileMapUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tests the entered account on a timer thread and stores address and password only after the test
 * succeeds.
 */
public class MailSettingActivity extends Activity {

	EditText mail_address;
	EditText et_mailpwd;
	TextView mail_tested;
	Button setting;
	Button back;

	Timer timer;
	SendMail sendMail = null;
	String address = "";
	String pwd = "";

	private ProgressDialog loadingDataPd = null;
	private int SUCCESS = 1;
	private int FAIL = 2;

	/**
	 * Created on the main thread, so results posted from the timer thread are handled there. Any
	 * what other than SUCCESS counts as failure.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (loadingDataPd != null && loadingDataPd.isShowing()) {
				loadingDataPd.cancel();
			}
			if (msg.what == SUCCESS) {
				Toast.makeText(getApplicationContext(),
						CommonUtil.getStrRes(R.string.str_83),
						Toast.LENGTH_SHORT).show();
				saveMailSetting();
			}else {
				Toast.makeText(getApplicationContext(),
						CommonUtil.getStrRes(R.string.str_84), Toast.LENGTH_SHORT)
						.show();
			}		    		
		}		
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mail_setting_v2);
		initView();
		addListener();
	}

	private void initView(){
		mail_tested = (TextView) findViewById(R.id.mail_tested);   
		mail_tested.setText(RecordFileMapUtil.getRecordFileMap().getMail_address());
		mail_address = (EditText) findViewById(R.id.mail_address);
		et_mailpwd = (EditText) findViewById(R.id.et_mailpwd);
		setting = (Button) findViewById(R.id.setting);
		back = (Button) findViewById(R.id.back);    
	}

	private void addListener(){
		Listener listener = new Listener();
		setting.setOnClickListener(listener);
		back.setOnClickListener(listener);
	}

	private void saveMailSetting(){
		mail_tested.setText(address);    		
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		rfm.setMail_address(address);
		rfm.setMail_pwd(pwd);
		RecordFileMapUtil.saveRecordFileMap(rfm);  			
	}

	private void checkMail(){
		loadingDataPd = ProgressDialog.show(this, CommonUtil.getStrRes(R.string.str_08), CommonUtil.getStrRes(R.string.str_85), true);	        
		// saveMailSetting stores these captured values, not whatever the fields hold when the
		// result arrives.
		address = mail_address.getText().toString().trim();
		pwd = et_mailpwd.getText().toString().trim();
		sendMail = new SendMail(address, pwd, address);

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				boolean result = sendMail.testMail();
				if(result){
					handler.sendEmptyMessage(SUCCESS);
				}else{
					handler.sendEmptyMessage(FAIL);
				}
				timer.cancel();
			}
		};

		timer = new Timer();
		// Runs once. The task cancels its own timer, and Timer runs tasks on one thread, so the 20
		// ms period never starts a second test.
		timer.schedule(timerTask, 0, 20); 
	}

	class Listener implements View.OnClickListener{   
		public void onClick(View v) {   	        	
			if((Button)v == setting){
				checkMail();
			}
			if((Button)v == back){ 
				finish();
			}
		}   
	} 

	@Override
	protected void onDestroy() {
		// No further test is scheduled once the activity is gone, and the dialog window does not
		// outlive it.
		if (timer != null) {
			timer.cancel();
		}
		if (loadingDataPd != null && loadingDataPd.isShowing()) {
			loadingDataPd.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
