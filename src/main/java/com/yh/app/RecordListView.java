/*
 * Shows one list of recordings, whose kind comes from the "start_key" extra, and builds the screen
 * for that kind in initNormalListView. The background kind gets its own layout and, while
 * BackgroundRecordService runs, a Timer that posts to the handler every 300 ms so the elapsed time
 * is drawn on the UI thread. The call kind adds an auto-record row whose label follows the static
 * switch_state, which RecordCallActivity also sets, and a settings icon that opens that activity.
 * The list is run by a RecordList created after the views are bound; onStop calls its exit.
 */
package com.yh.app;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.logic.CloudeTransfer;
import com.app.logic.RecordList;
import com.qb.service.BackgroundRecordService;
import com.yh.config.RecordConfig;
import com.yh.dateformat.AppDateFormat;
import com.yh.util.CommonUtil;
import com.yh.util.RecordCallConfig;
import com.yh.util.RecordFileMapUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RecordListView extends Activity{
	public AudioManager audioManager;
	public ListView listView;
	public ImageView play_model;
	public ImageView play_stop,listType,back,icon_setting,icon_buy;
	public LinearLayout send_mail,move_file,del_file,batch,play_view;
	public TextView play_recordName,play_recordTime,play_playTime,autorecord_state;
	public SeekBar seekBar;
	public Button start_bg_record,stop_bg_record,start_bg_cloud_record;
	public RelativeLayout stop_layout;
	private TextView tv_listview_title;
	//录音开关状态，标识是否开启自动录音
	public static boolean switch_state = false;
	public static int SCREEN_HEIGHT;				//屏幕高度
	public static int SCREEN_WIDTH;					//屏幕宽度
	int recordType;
	private RecordList recordList;
	private Timer recordTimer;
	private TextView timeView;
	private RelativeLayout rl_autorecord;
	
	/**
	 * Cleared in onCreate, which runs before the first onResume, so the label check in onResume
	 * runs on every resume of the call kind.
	 */
	public boolean isFirstStart = true;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there: what 1 redraws
	 * the service's elapsed time, what 2 stops the timer and clears the text once the service has
	 * stopped.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String time = AppDateFormat.formatLongToTimeStr(BackgroundRecordService.getRecordTime());
				timeView.setText(time);
			} else if (msg.what == 2) {
				stopTimer();
				timeView.setText("");
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initNormalListView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set first because initNormalListView reads the audio mode to choose the play_model icon.
		audioManager=(AudioManager) getSystemService(this.AUDIO_SERVICE);
		isFirstStart = false;
		getScreenSize();
		
		initNormalListView();
	}
	
	/**
	 * 获取屏幕宽高
	 */
	private int[] getScreenSize() {
		// Writes the static screen width and height and returns them as {width, height}.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int[] ScreenSize = new int[2];
		SCREEN_WIDTH = metric.widthPixels; // 屏幕宽度
		SCREEN_HEIGHT = metric.heightPixels; // 屏幕高度
		ScreenSize[0] = SCREEN_WIDTH;
		ScreenSize[1] = SCREEN_HEIGHT;
		return ScreenSize;
	}
	@Override
	protected void onDestroy() {
		// Cancelling ends the timer thread, which would otherwise keep posting to this handler
		// after the screen is gone.
		stopTimer();
		switch_state = false;
		super.onDestroy();
	}
	
	private void initNormalListView() {
		recordType = getIntent().getIntExtra("start_key", RecordConfig.NORMAL_RECORD_TYPE);
		if (recordType == RecordConfig.BACKGROUND_RECORD_TYPE) {
			setContentView(R.layout.bg_filelist_view_v2);
			stop_bg_record=(Button) findViewById(R.id.stop_bg_record);
			start_bg_record=(Button) findViewById(R.id.bg_record);
			start_bg_cloud_record = (Button) findViewById(R.id.bg_cloud_record);
			stop_layout = (RelativeLayout) findViewById(R.id.stop_layout);
			RecordApplication.getInstance().addActivity(this);
			// Any nonzero result counts as unavailable; only the button's colors change.
			if (CloudeTransfer.isCloudTransferAvailable() != 0) {	
				start_bg_cloud_record.setBackgroundColor(getResources().getColor(R.color.record_cloud_disabled));
				start_bg_cloud_record.setTextColor(getResources().getColor(R.color.record_text_disabled));
			}
			if (BackgroundRecordService.isRuning()) {
				stop_layout.setVisibility(View.VISIBLE);
				timeView=(TextView) findViewById(R.id.bg_record_time);
				// The first tick runs at once, then every 300 ms; the timer thread only posts
				// messages, because views may be touched only on the UI thread.
				recordTimer=new Timer();
				recordTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (BackgroundRecordService.isRuning()) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
						
					}
				}, 0, 300);
			}
		} else {
			setContentView(R.layout.normal_filelist_view_v2);
		}
		if (recordType == RecordConfig.CALL_RECORD_TYPE ) {
			rl_autorecord = (RelativeLayout) findViewById(R.id.rl_autorecord);
			rl_autorecord.setVisibility(View.VISIBLE);
			icon_buy = (ImageView) findViewById(R.id.icon_buy);
			autorecord_state = (TextView) findViewById(R.id.autorecord_state);
			// Without a version-2 user the label shows off and the buy icon only shows a toast;
			// switch_state is left as it was.
			if(RecordApplication.getUser_2() == null || RecordApplication.getUser_2().getVersionType()!=2){
				autorecord_state.setText(getResources().getString(R.string.off));
				icon_buy.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(RecordListView.this, RecordListView.this.getResources().getString(R.string.str_124), Toast.LENGTH_SHORT).show();
					}
				});
			}else{//高级会员
				if(RecordApplication.getUser_2().getVersionType()==2){//高级会员
					icon_buy.setVisibility(View.GONE);
					// The config is null when none was saved, which counts as off.
					RecordCallConfig rcc =RecordFileMapUtil.getRecordFileMap().getRecordCallConfig();
					if(rcc!=null&&rcc.isBool_auto_recordcall()){
						autorecord_state.setText(getResources().getString(R.string.open));
						switch_state =true;
					}else{
						autorecord_state.setText(getResources().getString(R.string.off));
						switch_state =false;
					}
				}
			}
			icon_setting = (ImageView) findViewById(R.id.icon_setting);
			icon_setting.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(RecordListView.this,RecordCallActivity.class);
					startActivity(intent);
				}
			});
		}
		listView = (ListView) findViewById(R.id.filelist);
		send_mail=(LinearLayout) findViewById(R.id.send_mail);
		move_file=(LinearLayout) findViewById(R.id.move_file);
		del_file=(LinearLayout) findViewById(R.id.del_file);
		batch=(LinearLayout) findViewById(R.id.batch);
		back = (ImageView) findViewById(R.id.back);
		tv_listview_title =(TextView) findViewById(R.id.tv_listview_title);
		//初始化播放器控件------------------------------------------------------------
		play_view=(LinearLayout) findViewById(R.id.play_view);
		seekBar=(SeekBar) findViewById(R.id.player_seekbar);
		play_recordTime=(TextView) findViewById(R.id.record_time);
		play_playTime=(TextView) findViewById(R.id.time);
		play_recordName=(TextView) findViewById(R.id.record_name);
		play_stop=(ImageView) findViewById(R.id.play_stop);
		play_model=(ImageView) findViewById(R.id.play_model);
		
		// The tag stores the same mode as a string beside the icon.
		if(audioManager.getMode() == AudioManager.MODE_IN_CALL){
			play_model.setImageResource(R.drawable.mode_in_call);
			play_model.setTag("MODE_IN_CALL");
		}else{
			play_model.setImageResource(R.drawable.mode_in_normal);
			play_model.setTag("MODE_IN_NORMAL");
		}
		// onResume and onStop both use recordList, so it has to exist before the activity first
		// resumes.
		recordList=new RecordList(this,recordType);
		setTitleContent(recordType);
	}
	
	private void setTitleContent(int listType) {
		// Types not listed leave the title as the layout set it.
		switch (listType) {
		case RecordConfig.NORMAL_RECORD_TYPE:
			tv_listview_title.setText(CommonUtil.getStrRes(R.string.str_72));
			break;
		case RecordConfig.BACKGROUND_RECORD_TYPE:
			tv_listview_title.setText(CommonUtil.getStrRes(R.string.str_71));
			break;
		case RecordConfig.CALL_RECORD_TYPE:
			tv_listview_title.setText(CommonUtil.getStrRes(R.string.str_73));
			break;
		case RecordConfig.FILE_LIST_PUBLIC:
			tv_listview_title.setText(CommonUtil.getStrRes(R.string.str_75));
			break;
		case RecordConfig.FILE_LIST_PRIVATE:
			tv_listview_title.setText(CommonUtil.getStrRes(R.string.str_74));
			break;
		default:
			break;
		}
	}
	public void initCallListView(){
	}
	public void initBgListView(){
	}
	@Override
	protected void onStop() {
		super.onStop();
		recordList.exit();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes are swallowed here.
		return true;
	}
	@Override
	protected void onResume() {
		// Redraws the list each time the screen returns to the front.
		recordList.adapter.notifyDataSetChanged();
		// autorecord_state is bound only for the call kind, so this type check also keeps it from
		// being null here.
		if (recordType == RecordConfig.CALL_RECORD_TYPE && !isFirstStart) {
			if(switch_state){
				autorecord_state.setText(getResources().getString(R.string.open));
			}else{
				autorecord_state.setText(getResources().getString(R.string.off));
		}
		}
		
		super.onResume();
	}
	private void stopTimer() {
		// Nulling the field makes a second call, from message 2 and later from onDestroy, do
		// nothing.
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}
	@Override
    protected void onPause() {
        super.onPause();
    }
}
