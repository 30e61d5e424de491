package com.yh.app;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.logic.CloudeTransfer;

/**
 * 云录音界面: 绑定 CloudeTransfer 使用的控件, 逻辑由 CloudeTransfer 处理
 */
public class CloudeTransferView extends Activity {
	public ListView filelist;
	public TextView choose_time, flow_tv, flow_explain, play_recordTime, play_recordName, play_playTime;
	public View back, iv_time_back, iv_time_forward, buy_flow, play_view, play_stop;
	public CheckBox query_all;
	public ImageView play_model;
	public SeekBar seekBar;
	public AudioManager audioManager;

	private CloudeTransfer cloudeTransfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloude_transfer_view_v2);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		filelist = (ListView) findViewById(R.id.filelist);
		choose_time = (TextView) findViewById(R.id.choose_time);
		back = findViewById(R.id.back);
		iv_time_back = findViewById(R.id.iv_time_back);
		iv_time_forward = findViewById(R.id.iv_time_forward);
		query_all = (CheckBox) findViewById(R.id.query_all);
		buy_flow = findViewById(R.id.buy_flow);
		flow_tv = (TextView) findViewById(R.id.flow_tv);
		flow_explain = (TextView) findViewById(R.id.flow_explain);
		play_view = findViewById(R.id.play_view);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		play_recordTime = (TextView) findViewById(R.id.record_time);
		play_recordName = (TextView) findViewById(R.id.record_name);
		play_playTime = (TextView) findViewById(R.id.time);
		play_stop = findViewById(R.id.play_stop);
		play_model = (ImageView) findViewById(R.id.play_model);
		if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
			play_model.setImageResource(R.drawable.mode_in_call);
			play_model.setTag("MODE_IN_CALL");
		} else {
			play_model.setImageResource(R.drawable.mode_in_normal);
			play_model.setTag("MODE_IN_NORMAL");
		}
		cloudeTransfer = new CloudeTransfer(this);
	}

	@Override
	public void onBackPressed() {
		cloudeTransfer.BACK();
	}
}
