/*
 * Shows the app version on a full-screen splash for one second, then opens the guide on first
 * launch or the box screen otherwise, and finishes itself. The first-open flag is read before it
 * is cleared, so the delayed runnable acts on the value from before this launch. It also saves the
 * current version number and may start the log and update services.
 */
package com.yh.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qb.connect.Connectivity;
import com.qb.service.LogService;
import com.qb.service.UpdateService;
import com.qb.util.SystemUtil;
import com.yh.config.VersionsConfig;

/**
 * 启动界面
 *
 */
public class SplashActivity extends Activity {
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		TextView soft_ver= (TextView)findViewById(R.id.soft_ver);
		soft_ver.setText(VersionsConfig.getStringVersionNo());
		
		
		// Must be read before first_open is set to false below, or the guide would never be shown.
		isFirst = RecordApplication.isFirstOpen();
		Handler handler = new Handler();
		handler.postDelayed(new SplashRunnable(), 1000);
		RecordApplication.getUserInfo().putBoolean("first_open", false);
		RecordApplication.getUserInfo().putInt("soft_version", VersionsConfig.getIntVersionNo());
		startLogService();
		startUpdateService();
	}
	
	@Override
	public void onBackPressed() {
	}

	private class SplashRunnable implements Runnable {
		@Override
		public void run() {
			showNextActivity();
		}
	}

	/**
	 * 进入下个Activity
	 */
	private void showNextActivity() {
		// Turns off full screen before the next activity appears.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if (isFirst){
			showGuideActivity();
		}else {
			showMainActivity();
		}
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}

	/**
	 * 进入向导界面
	 */
	private void showGuideActivity() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入主界面
	 */
	private void showMainActivity() {
		Intent intent = new Intent(this, BoxActivity.class);
		startActivity(intent);
	}
	
	private void startLogService(){
		String mobile = SystemUtil.getMobileNumber(getApplicationContext());
		String deviceId = SystemUtil.getDeviceId(getApplicationContext());

		// Means (mobile non-empty or deviceId non-empty) and uploads enabled; with no identifier
		// at all, the log service is not started.
		if ((mobile != null && mobile.length() >0 || (deviceId != null && deviceId.length() >0)) && RecordApplication.isUploadEnableLog()){//设置可以上传Log
			if(!SystemUtil.isServiceRunning(getApplicationContext(), LogService.class.getName())){//没有启动服务
				Intent callIntent = new Intent(getApplicationContext(), LogService.class);
				startService(callIntent);	
			}	
		}
	}
	
	private void startUpdateService(){
		// Starts only when a network is available, and unlike the log service it does not check
		// whether it is already running.
		if (Connectivity.isNetworkAvailable(getApplicationContext())) {
			Intent callIntent = new Intent(getApplicationContext(), UpdateService.class);
			startService(callIntent);
		}
	}
}
