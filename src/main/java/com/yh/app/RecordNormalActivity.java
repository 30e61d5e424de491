/*
 * Runs a recording screen as a three-state machine (stopped, recording, paused) held in
 * recordState. The first button steps through start, pause and continue. The second button starts
 * a cloud recording when stopped and stops any active recording otherwise. Each transition checks
 * the current state, redraws through setState, drives the AppRecorder, time view, cell view and
 * blinking REC image, and stores the new state last. The blink uses a Timer that posts messages to
 * a main-thread Handler. onCreate fills the storage and time labels once, onStop pauses the
 * recording, and onDestroy or Back stops it.
 */
package com.yh.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.logic.CloudeTransfer;
import com.qb.util.PromptUtil;
import com.qb.util.SystemUtil;
import com.qb.view.CellView;
import com.qb.view.RecordTimeView;
import com.yh.config.RecordConfig;
import com.yh.externalstorage.ExternalStorage;
import com.yh.recorder.AppRecorder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户录音界面
 */
public class RecordNormalActivity extends Activity {
	private TextView avl_space_exter,avl_space_inter,avl_time_exter,avl_time_inter,record_quality;
	private RecordTimeView record_time;
	private CellView cell_view;
	private ImageView record_rec,image_1,image_2;
	private TextView state_1,state_2;
	private LinearLayout layout_1,layout_2;
	private Timer timer;
	/**
	 * flag is the blink phase, flipped by the timer task; paused makes the task skip ticks without
	 * cancelling the timer.
	 */
	private boolean flag,paused;
	/**
	 * Drives every transition guard: startRecord acts only from STOP, pauseRecord only from
	 * IS_RECORDING, continueRecord only from PAUSE, and stopRecord from anything but STOP.
	 */
	private int recordState = RecordConfig.STOP_RECORD;
	private AppRecorder recorder;
	/**
	 * 0 means cloud recording is allowed; any other code is passed to getTransferStateText for the
	 * toast text.
	 */
	private int transfer_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_normal);
		avl_space_exter = (TextView)findViewById(R.id.avl_space_exter);
		avl_space_inter = (TextView)findViewById(R.id.avl_space_inter);
		avl_time_exter = (TextView)findViewById(R.id.avl_time_exter);
		avl_time_inter = (TextView)findViewById(R.id.avl_time_inter);
		record_quality = (TextView)findViewById(R.id.record_quality);
		cell_view = (CellView)findViewById(R.id.cell_view);
		record_rec = (ImageView)findViewById(R.id.record_rec);
		record_time = (RecordTimeView)findViewById(R.id.record_time);
		image_1 = (ImageView)findViewById(R.id.image_1);
		image_2 = (ImageView)findViewById(R.id.image_2);
		state_1 = (TextView)findViewById(R.id.state_1);
		state_2 = (TextView)findViewById(R.id.state_2);
		View.OnClickListener listener = createOnClickListener();
		layout_1 = (LinearLayout)findViewById(R.id.layout_1);
		layout_1.setOnClickListener(listener);
		layout_2 = (LinearLayout)findViewById(R.id.layout_2);
		layout_2.setOnClickListener(listener);
		this.findViewById(R.id.layout_list).setOnClickListener(listener);
		loadInfo();
		// Must follow the view lookups, because enableLayout2 styles layout_2, image_2 and
		// state_2.
		checkCloudeTransfer();
	}

	@Override
	protected void onStop() {
		// Pauses with a toast when the screen leaves view; this does nothing unless a recording is
		// in progress.
		pauseRecord(true);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopRecord();
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		stopRecord();
		super.onBackPressed();
	}
	
	/**
	 * 判断是否可以进行云录
	 */
	private void checkCloudeTransfer(){
		transfer_code = CloudeTransfer.isCloudTransferAvailable();
		enableLayout2(transfer_code == 0);
	}

	/**
	 * 云录按钮可用处理
	 * @param enable  是否可用
	 */
	private void enableLayout2(boolean enable){
		if(enable){
			layout_2.setBackgroundColor(getResources().getColor(R.color.record_cloud));
			image_2.setImageResource(R.drawable.icon_record_cloud);
			state_2.setTextColor(getResources().getColor(R.color.white));
		}else{
			layout_2.setBackgroundColor(getResources().getColor(R.color.record_cloud_disabled));
			image_2.setImageResource(R.drawable.icon_record_cloud_disabled);
			state_2.setTextColor(getResources().getColor(R.color.record_text_disabled));
		}
	}

	private View.OnClickListener createOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_1:
					onClickLayout1();
					break;

				case R.id.layout_2:
					onClickLayout2();
					break;
					
				case R.id.layout_list:
					onClickLayoutList();
					break;

				default:
					break;
				}
			}
		};
	}

	private void onClickLayout1(){
		if(recordState == RecordConfig.STOP_RECORD){
			startRecord(false);
		}else if(RecordConfig.IS_RECORDING == recordState){
			pauseRecord(false);
		}else if(RecordConfig.PAUSE_RECORD == recordState){
			continueRecord();
		}
	}

	private void onClickLayout2(){
		if(recordState == RecordConfig.STOP_RECORD){
			if(transfer_code == 0){//如果可以进行云录
				startRecord(true);
			}else{
				PromptUtil.showToastPrompt(getApplicationContext(), 
						RecordApplication.getTransferStateText(transfer_code));
			}
		}else{
			// Reached while recording or paused, so this button stops either one, including a
			// local recording.
			stopRecord();
		}
	}
	
	private void onClickLayoutList(){
		Intent intent = new Intent(this,RecordListView.class);
		intent.putExtra("start_key", RecordConfig.NORMAL_RECORD_TYPE);
		startActivity(intent);
	}

	/**
	 * 根据当前的录音状态设置布局
	 * @param record_state 当前的录音状态：0 停止，1 暂停，3 录音
	 */
	private void setState(int record_state){
		switch (record_state) {
		case RecordConfig.STOP_RECORD://停止状态
			image_1.setImageResource(R.drawable.icon_record_start);
			state_1.setText(R.string.record_start);
			layout_1.setBackgroundColor(getResources().getColor(R.color.record));
			// Restores the cloud look, or the disabled look when cloud transfer is unavailable.
			enableLayout2(transfer_code == 0);
			state_2.setText(R.string.record_cloud);
			break;
			
		// Only the first button's icon and text change, so the second button keeps its stop look
		// and a paused recording can still be stopped.
		case RecordConfig.PAUSE_RECORD://暂停状态
			image_1.setImageResource(R.drawable.icon_record_start);
			state_1.setText(R.string.record_continue);
			break;

		case RecordConfig.IS_RECORDING://录音状态
			image_1.setImageResource(R.drawable.icon_record_pause);
			state_1.setText(R.string.record_pause);
			// Enables the second button even when cloud transfer is unavailable, so a local
			// recording can be stopped; the icon, text and colours set next then override the
			// cloud look.
			enableLayout2(true);
			image_2.setImageResource(R.drawable.icon_record_stop);
			state_2.setText(R.string.record_stop);
			layout_1.setBackgroundColor(getResources().getColor(R.color.state_paused));
			layout_2.setBackgroundColor(getResources().getColor(R.color.state_stoped));
			break;

		default:
			break;
		}
	}

	/**
	 * 开始录音
	 * @param cloud 是否云录
	 */
	private void startRecord(boolean cloud){
		if(recordState == RecordConfig.STOP_RECORD) {
			// A new recorder is built for each start, and cloud says whether the second button
			// started it.
			recorder = new AppRecorder(RecordConfig.NORMAL_RECORD_TYPE,cloud);
			setState(RecordConfig.IS_RECORDING);
			recorder.startRecordReuslt();
			record_time.startTiming();
			cell_view.start();
			startFlicker();
			// The state is written after the side effects; together with the guard at the top,
			// this makes a second start while recording do nothing.
			recordState = RecordConfig.IS_RECORDING;
			recorder.recorderInf.setLocalMessage(RecordApplication.getInstance().getAddress());
		}
	}

	/**
	 * 暂停录音
	 * @param prompt true 提示暂停录音
	 * 			   false 不提示
	 */
	private void pauseRecord(boolean prompt){
		if(recordState == RecordConfig.IS_RECORDING) {
			setState(RecordConfig.PAUSE_RECORD);
			record_time.pauseTiming();
			record_time.startFlicker();
			// pauseFlicker keeps the timer alive but freezes the REC image as shown, while the
			// time view blinks instead.
			recorder.pauseRecord();
			pauseFlicker();
			recordState = RecordConfig.PAUSE_RECORD;
			if(prompt){
				showPrompt(R.string.prompt_paused_record);
			}
		}
	}

	/**
	 * 继续录音
	 */
	private void continueRecord(){
		if(recordState == RecordConfig.PAUSE_RECORD) {
			setState(RecordConfig.IS_RECORDING);
			record_time.startTiming();
			record_time.stopFlicker();
			recorder.continueRecord();
			startFlicker();
			recordState = RecordConfig.IS_RECORDING;
		}
	}

	/**
	 * 停止录音
	 */
	private void stopRecord(){
		if(recordState != RecordConfig.STOP_RECORD) {
			setState(RecordConfig.STOP_RECORD);
			// recorder is not null here, because every non-stopped state is entered through
			// startRecord.
			recorder.stopRecord();
			record_time.stopTiming();
			record_time.stopFlicker();
			cell_view.stop();
			stopFlicker();
			recordState = RecordConfig.STOP_RECORD;
		}
	}

	/**
	 * 提示信息
	 * @param id
	 */
	private void showPrompt(int id){
		PromptUtil.showToastPrompt(getApplicationContext(), id);
	}
	
	/**
	 * 更新存储空间、可录时长及录音质量信息
	 */
	private void loadInfo(){
		long size_inter_avl = ExternalStorage.getInternalStorageAvailableSize();
		long size_inter_total = ExternalStorage.getInternalStorageTotalSize();
		long size_exter_avl = ExternalStorage.getExternalStorageAvailableSize();
		long size_exter_total = ExternalStorage.getExternalStorageTotalSize();
		// Each storage label reads as "available/total", for example "1.2G/8G", in whatever format
		// spaceFormat produces.
		avl_space_inter.setText(new StringBuilder(String.valueOf(SystemUtil.spaceFormat(size_inter_avl))).append("/").append(SystemUtil.spaceFormat(size_inter_total)).toString());
		avl_space_exter.setText(new StringBuilder(String.valueOf(SystemUtil.spaceFormat(size_exter_avl))).append("/").append(SystemUtil.spaceFormat(size_exter_total)).toString());
		// Defaults to 1 (middle quality) when no quality has been saved.
		int quality = RecordApplication.getUserInfo().getInt("record_quality", 1);
		String time_inter= "";
		String time_exter= "";
		String quality_text= "";
		// The rates 260, 525 and 1760 match the KB-per-minute labels on the settings screen; an
		// unknown quality leaves all three labels empty.
		switch (quality) {
		case 0://低质量
			time_inter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_inter_avl, 260);
			time_exter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_exter_avl, 260);
			quality_text = getResources().getString(R.string.record_quality_low);
			break;
		case 1://中质量
			time_inter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_inter_avl, 525);
			time_exter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_exter_avl, 525);
			quality_text = getResources().getString(R.string.record_quality_middle);
			break;
		case 2://高质量
			time_inter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_inter_avl, 1760);
			time_exter = SystemUtil.calculateAvailableTime(getApplicationContext(), size_exter_avl, 1760);
			quality_text = getResources().getString(R.string.record_quality_high);
			break;

		default:
			break;
		}
		
		avl_time_inter.setText(time_inter);
		avl_time_exter.setText(time_exter);
		record_quality.setText(quality_text);
	}

	/**
	 * handler 更新界面
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 stops the recording, message 2 hides the REC image and message 3 shows it.
			if(msg.what==1){//停止录音
				stopRecord();
			}
			if(msg.what==2){//闪烁
				record_rec.setImageDrawable(null);
			}
			if(msg.what==3){
				record_rec.setImageResource(R.drawable.icon_record_rec);
			}
		}
	};
	
	private void startFlicker(){
		paused = false;
		// Only one timer exists at a time, so continueRecord reuses the running timer and simply
		// clears paused.
		if(timer == null){
			timer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					if(!paused){
						// Runs on the timer thread and only posts to the handler. The first tick
						// turns flag false into true and sends 3, so the image is shown first.
						flag = !flag;
						handler.sendEmptyMessage(flag?3:2);
					}
				}
			};
			// Starts at once and ticks every 800 ms, so the image is shown for 800 ms and hidden
			// for 800 ms, a 1.6 s cycle.
			timer.schedule(task, 0, 800);
		}
	}
	
	private void pauseFlicker(){
		paused = true;
		handler.sendEmptyMessage(3);
	}
	
	private void stopFlicker(){
		if(timer != null){
			// A cancelled Timer cannot schedule again, so the field is nulled to make the next
			// startFlicker build a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// Leaves the REC image shown even when the last tick had hidden it.
		handler.sendEmptyMessage(3);
	}
}
