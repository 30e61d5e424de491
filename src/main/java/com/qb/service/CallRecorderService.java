package com.qb.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.logic.CloudeTransfer;
import com.qb.model.User;
import com.qb.util.PromptUtil;
import com.qb.util.SystemUtil;
import com.qb.view.CallRecordTimeView;
import com.qb.view.TimeView;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.recorder.AppRecorder;
import com.yh.recorder.RecordFileMap;
import com.yh.util.RecordCallConfig;
import com.yh.util.RecordFileMapUtil;

import java.util.ArrayList;

/**
 * Shows a floating call toolbar and records calls. Each start intent carries action_type 0 when a
 * call begins and 1 when it ends.
 */
public class CallRecorderService extends Service {

	/**通话状态**/
	private int call_type = -1;
	/**是否自动录音**/
	private boolean bool_auto_recordcall;
	/**是否使用云录音**/
	private boolean bool_cloud_recordcall;
	/**是否录制所有通话**/
	private boolean bool_record_allnumb;
	/**是否显示录音控制面板**/
	private boolean bool_showview_recordcall;
	/**通话号码**/
	private String phone_number;
	
	private boolean cloud_record;
	
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams;

	private View call_view;

	private CallRecordTimeView timeView;

	private ImageButton call_record;
	private ImageButton call_record_cloud;
	private ImageView call_state;
	private ImageButton call_close;
	private LinearLayout free_layout;
	private CallRecordTimeView free_timeView;
	private CallRecordTimeView paid_timeView;

	private AppRecorder recorder;

	// 0: 停止, 1: 暂停, 3: 录音中
	private int recordState = RecordConfig.STOP_RECORD;

	private boolean isToolbarOpened;
	
	private int transfer_code;
	
	private RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
	
	private RecordCallConfig rcc = rfm.getRecordCallConfig();
	
	private User user = RecordApplication.getUser_2();

	/**
	 * Message codes equal the recordState values and pick the button icon; the stopped icon
	 * depends on cloud_record.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RecordConfig.PAUSE_RECORD:
				setRecordButton(R.drawable.icon_call_cont);
				break;
			case RecordConfig.IS_RECORDING:
				if (isToolbarOpened) {
					setRecordButton(R.drawable.icon_call_pause);
				}
				break;
			case RecordConfig.STOP_RECORD:
				if (isToolbarOpened) {
					if (cloud_record) {
						setRecordButton(R.drawable.icon_call_record_cloud);
					} else {
						setRecordButton(R.drawable.icon_call_record);
					}
				}
				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	 @Override
	public void onCreate() {
		super.onCreate();
		startForeground(0, new Notification());
		
		//在Service中手动获取
		if(user == null){
			// Falls back to the stored user, which the version check at call start needs.
			user = rfm.getUser();
		}
		if(rcc != null){
			bool_auto_recordcall = rcc.isBool_auto_recordcall();
			bool_cloud_recordcall = rcc.isBool_cloud_recordcall();
			bool_showview_recordcall = rcc.isBool_showview_recordcall();
			bool_record_allnumb = rcc.isBool_record_allnumb();
		}

		createCallToolbar();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("action_type")) {
				// call_type defaults to 1 when the intent omits it.
				call_type = 1;
				if (bundle.containsKey("call_type")) {
					call_type = intent.getIntExtra("call_type", -1);
				}

				// Cleared on every intent so an earlier call's number is never reused.
				phone_number = null;
				if (bundle.containsKey("call_number")) {
					phone_number = intent.getStringExtra("call_number");
				}
				
				int action_type = intent.getIntExtra("action_type", -1);
				
				if (0 == action_type) {   //通话开始
					
					// Ignored while a recording is paused or running.
					if(recordState == RecordConfig.STOP_RECORD){
						if(user != null && user.getVersionType() == 2){   //自动录音，手动录音
							if (!bool_auto_recordcall) {   //手动录音
								openToolbarView();
							} else {   //自动录音
								if(bool_showview_recordcall){   //显示控制面板
									openToolbarView();
									// The toolbar opens first because openToolbarView sets
									// transfer_code, which the recording step reads.
									autoStartRecordCall(true);
								}else{   //不显示控制面板
									autoStartRecordCall(false);
								}
							}
						}else{
							openToolbarView();
						}
					}					
				} else if (1 == action_type) {  //通话结束
					closeToolbarView();
				}
			}
		}

		return START_STICKY;
	}
	
	/**
	 * 自动录音并判断
	 */
	private void autoStartRecordCall(boolean openToolbarView){
		
		if(bool_record_allnumb){   //录制所有电话
			startRecordCall(openToolbarView);
		}else{
			// An unknown number never matches, so such a call is recorded only when all numbers
			// are.
			if(phone_number != null){
				ArrayList<RecordCallConfig.PointNumInf> list = rcc.getList();
				for(RecordCallConfig.PointNumInf pointNumInf: list){
					// Matches when either number contains the other, e.g. entry 123 matches 0123.
					// An empty list records nothing.
					if(pointNumInf.numb.contains(phone_number) || phone_number.contains(pointNumInf.numb)){  //判断电话号码包含
						startRecordCall(openToolbarView);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 检测云端录音
	 * @return
	 */
	private boolean checkCTAvailable(){
		transfer_code = CloudeTransfer.isCloudTransferAvailable();  //获取云转码状态及权限
		return transfer_code == 0;
	}
	
	/**
	 *录音具体操作 
	 */
	private void startRecordCall(boolean openToolbarView){
		
		if(openToolbarView){   //显示控制面板，点击录音
			
			// Uses transfer_code as it was set when the toolbar opened.
			if(transfer_code == 0 && bool_cloud_recordcall){
				onCallRecordClick(true);
			}else if(transfer_code != 0 && bool_cloud_recordcall){  //弹出检测Toast，本地录音
				PromptUtil.showToastPrompt(getApplicationContext(),RecordApplication.getTransferStateText(transfer_code));
				onCallRecordClick(false);
			}else if(!bool_cloud_recordcall){   //点击本地录音
				onCallRecordClick(false);
			}
		}else{   //不显示控制面板，自动录音
			
			// Without the toolbar transfer_code was never refreshed, so it is queried here, and
			// each call queries again.
			if(checkCTAvailable() && bool_cloud_recordcall){
				startRecord(true);
			}else if(!checkCTAvailable() && bool_cloud_recordcall){  //弹出检测toast，本地录音
				PromptUtil.showToastPrompt(getApplicationContext(),RecordApplication.getTransferStateText(transfer_code));
				startRecord(false);
			}else if(!bool_cloud_recordcall){
				startRecord(false);
			}			
		}
	}

	@Override
	public void onDestroy() {
		closeToolbarView();
		stopForeground(false);
		super.onDestroy();
	}
	
	private void setRecordButton(int resId) {
		if (cloud_record) {
			call_record_cloud.setImageResource(resId);
		} else {
			call_record.setImageResource(resId);
		}
	}

	private void startRecord(boolean cloud_record) {
		if (recordState == RecordConfig.STOP_RECORD) {

			this.cloud_record = cloud_record;

			// 4: 通话录音
			recorder = new AppRecorder(RecordConfig.CALL_RECORD_TYPE, cloud_record);
			handler.sendEmptyMessage(RecordConfig.IS_RECORDING);

			// An empty file name is passed when the number is unknown.
			if (phone_number == null) {
				recorder.setRecorderFileName("");
			} else {
				String name = SystemUtil.getContactName(
						getApplicationContext(), phone_number);
				
				recorder.setRecorderFileName(name == null ? phone_number: name);
			}
			recorder.recorderInf.setCallMode(call_type);
			recorder.recorderInf.setLocalMessage(RecordApplication.getInstance().getAddress());

			// timeView is assigned only by a toolbar tap, so it may be null when recording started
			// without the toolbar.
			if (isToolbarOpened) {
				timeView.stopFlicker();
				timeView.startTiming();
			}

			recorder.startRecordReuslt();
			recordState = RecordConfig.IS_RECORDING;

			if (cloud_record && transfer_code == 0) {
				startCloudAnim();
			}
		}
	}

	private void continueRecord() {
		if (recordState == RecordConfig.PAUSE_RECORD) {
			handler.sendEmptyMessage(RecordConfig.IS_RECORDING);

			timeView.stopFlicker();
			timeView.startTiming();
			recorder.continueRecord();

			if (cloud_record && transfer_code == 0) {
				startCloudAnim();
			}

			recordState = RecordConfig.IS_RECORDING;
		}
	}

	private void pauseRecod() {
		if (recordState == RecordConfig.IS_RECORDING) {
			handler.sendEmptyMessage(RecordConfig.PAUSE_RECORD);

			timeView.startFlicker();
			timeView.pauseTiming();
			recorder.pauseRecord();

			if (cloud_record && transfer_code == 0) {
				stopCloudAnim();
			}

			recordState = RecordConfig.PAUSE_RECORD;
		}
	}

	private void stopRecord() {
		if (recordState != RecordConfig.STOP_RECORD) {
			handler.sendEmptyMessage(RecordConfig.STOP_RECORD);

			if (isToolbarOpened) {
				timeView.stopFlicker();
				timeView.stopTiming();
			}

			recorder.stopRecord();

			if (cloud_record && transfer_code == 0) {
				stopCloudAnim();
			}

			recordState = RecordConfig.STOP_RECORD;
		}
		
		// Runs even when nothing was recording, so every close ends the service.
		stopSelf();
	}

	private void checkCloudeTransfer() {
		transfer_code = CloudeTransfer.isCloudTransferAvailable();  //获取云转码状态及权限
		if (transfer_code == 0) {
			call_record_cloud.setImageResource(R.drawable.icon_call_record_cloud);
		} else {
			call_record_cloud.setImageResource(R.drawable.icon_call_record_cloud_disabled);
		}
	}

	private void openToolbarView() {
		if (!isToolbarOpened) {
			isToolbarOpened = true;
			
			checkCloudeTransfer();
			
			wm.addView(call_view, wmParams);
			
			Log.v("openToolbarView", "true");
		}
	}

	private void closeToolbarView() {
		// Stopped first, while the open flag still lets stopRecord stop the timer.
		stopRecord();
		if (isToolbarOpened) {
			isToolbarOpened = false;
			wm.removeView(call_view);
			
			// Reset so the next open shows both record buttons and no timer, which makes the next
			// tap start a new recording.
			free_layout.setVisibility(View.GONE);
			paid_timeView.setVisibility(View.GONE);
			call_state.setVisibility(View.GONE);
			call_record.setVisibility(View.VISIBLE);
			call_record_cloud.setVisibility(View.VISIBLE);
		}
	}

	private void createCallToolbar() {
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// Not focusable, so key input stays with the window below while the toolbar shows.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 设置悬浮窗口的位置
		Point positon = loadPositon();
		// Restored from the last drag, defaulting to 0, 50.
		wmParams.x = positon.x;
		wmParams.y = positon.y;

		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wmParams.format = PixelFormat.RGBA_8888;
		initCallView();
	}

	// 初始化控制面板
	private void initCallView() {
		call_view = LayoutInflater.from(this).inflate(R.layout.view_call, null);

		call_record = (ImageButton) call_view.findViewById(R.id.call_record);
		call_record_cloud = (ImageButton) call_view.findViewById(R.id.call_record_cloud);
		call_state = (ImageView) call_view.findViewById(R.id.call_state);
		call_close = (ImageButton) call_view.findViewById(R.id.call_close);
		free_layout = (LinearLayout) call_view.findViewById(R.id.free_layout);
		TextView free_time = (TextView) call_view.findViewById(R.id.free_time);
		// Shown divided by 1000, e.g. 60000 shows as 60.
		free_time.setText( VersionsConfig.getMaxTimeOfCallRecord() / 1000 + "");
		free_timeView = (CallRecordTimeView) call_view
				.findViewById(R.id.free_timeview);
		paid_timeView = (CallRecordTimeView) call_view
				.findViewById(R.id.paid_timeview);

		// One listener serves the panel and its buttons; onClick tells them apart by id.
		View.OnTouchListener touchListener = createOnTouchListener();
		call_view.setOnTouchListener(touchListener);
		call_record.setOnTouchListener(touchListener);
		call_record_cloud.setOnTouchListener(touchListener);
		call_close.setOnTouchListener(touchListener);

	}

	private View.OnTouchListener createOnTouchListener() {
		return new View.OnTouchListener() {

			private float lastY;
			private float original_y;
			private boolean isMove;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					original_y = lastY;
					isMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves only vertically, by the change since the last event. For example,
					// lastY 300 and raw 312 move the window down 12.
					int dy = (int) (event.getRawY() - lastY);
					update(0, dy);
					lastY = event.getRawY();
					// Moving more than 5 px from the press point turns the gesture into a drag, so
					// the release does not count as a click.
					if(Math.abs(lastY - original_y) > 5 ){
						isMove = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					lastY = event.getRawY();
					// Saved on every release, so the position persists.
					savePosition(wmParams.x, wmParams.y);
					
					if(!isMove){
						onClick(v);
					}
					break;
				}
				return false;
			}
		};
	}
		
	
	private TimeView.OnTimeoutListener createOnTimeoutListener() {
		return new TimeView.OnTimeoutListener() {

			@Override
			public void onTimeOut() {
				closeToolbarView();
			}
		};
	}

	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_record:
			onCallRecordClick(false);
			break;
		case R.id.call_record_cloud:
			// With cloud transfer unavailable, the tap only shows the state text.
			if (transfer_code == 0) {
				 onCallRecordClick(true);
			} else {
				PromptUtil.showToastPrompt(getApplicationContext(), RecordApplication.getTransferStateText(transfer_code));
			}
			break;
		case R.id.call_close:
			closeToolbarView();
			break;
		}
	}

	private void onCallRecordClick(boolean cloud_record) {
		// A visible timer means a recording session exists, so the tap toggles pause; a stopped
		// session ignores the tap.
		if (free_layout.getVisibility() == View.VISIBLE
				|| paid_timeView.getVisibility() == View.VISIBLE) {
			if (recordState == RecordConfig.PAUSE_RECORD) {
				continueRecord();
			} else if (recordState == RecordConfig.IS_RECORDING) {
				pauseRecod();
			}
		} else {
			// In the free version the timer times out after the call record limit and then closes
			// the toolbar, which stops recording.
			if (VersionsConfig.VERSION_TYPE == 0) {
				free_layout.setVisibility(View.VISIBLE);
				timeView = free_timeView;
				timeView.setOnTimeout(VersionsConfig.getMaxTimeOfCallRecord(),
						createOnTimeoutListener());
			} else {
				paid_timeView.setVisibility(View.VISIBLE);
				timeView = paid_timeView;
			}
			// Hides the other mode's button so only the chosen one remains.
			if (cloud_record) {
				call_state.setVisibility(View.VISIBLE);
				call_record.setVisibility(View.GONE);
			} else {
				call_state.setVisibility(View.GONE);
				call_record_cloud.setVisibility(View.GONE);
			}

			startRecord(cloud_record);
		}
	}

	private void startCloudAnim() {
		// call_state's drawable must be an AnimationDrawable or the cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) call_state.getDrawable();
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
	}

	private void stopCloudAnim() {
		AnimationDrawable animationDrawable = (AnimationDrawable) call_state.getDrawable();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
	}

	private void update(int x, int y) {
		// Ignored while the toolbar is closed.
		if (isToolbarOpened) {
			wmParams.x += x;
			wmParams.y += y;
			wm.updateViewLayout(call_view, wmParams);
		}
	}

	private void savePosition(int x, int y) {
		RecordApplication.getUserInfo().putInt("callview_x", x);
		RecordApplication.getUserInfo().putInt("callview_y", y);
	}

	private Point loadPositon() {
		int x = RecordApplication.getUserInfo().getInt("callview_x", 0);
		int y = RecordApplication.getUserInfo().getInt("callview_y", 50);
		return new Point(x, y);
	}
}
