/*
 * Lets the user pick a recording quality and see each option's data rate and the recording time
 * left on the current storage. It also links to the call recording, secure folder, mail and
 * password screens. onCreate picks the free space from BridgeData.storeMode, builds three quality
 * rows that share one listener, and then applies the saved quality through loadUserInfo.
 * setQuality saves the choice first and updates the label and rows only if the save reports
 * success. onStart refreshes the mail address each time the screen becomes visible.
 */
package com.yh.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qb.util.SystemUtil;
import com.qb.view.RadioButton;
import com.yh.externalstorage.ExternalStorage;
import com.yh.util.RecordFileMapUtil;

/**
 * 设置界面
 */
public class SettingActivity extends Activity {
	//录音质量布局
	private LinearLayout quality_high_layout,quality_middle_layout,quality_low_layout;
	private RadioButton quality_high_radiobutton,quality_middle_radiobutton, quality_low_radiobutton;
	private TextView record_quality,mail_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		//获取目前的存贮位置
		long size = 0;
		// storeMode 0 reads external free space and 1 reads internal; any other value leaves size
		// at 0, so every row's time is calculated from zero bytes.
		if(0 ==BridgeData.storeMode){//外部
			size =  ExternalStorage.getExternalStorageAvailableSize();  //外部存储可用空间
		}else if(1 == BridgeData.storeMode){//内部
			size = ExternalStorage.getInternalStorageAvailableSize();  //内部存储可用空间
		}
		
		View.OnClickListener listener = createOnClickListener();
		initHighLayout(size, listener); //显示高质量录音时长信息
		initMiddleLayout(size, listener);
		initLowLayout(size, listener);

		
		this.findViewById(R.id.security_folder_layout).setOnClickListener(listener);//安全文件夹
		this.findViewById(R.id.send_file_layout).setOnClickListener(listener);// 邮件服务器设置
		this.findViewById(R.id.callrecord_layout).setOnClickListener(listener);//通话录音设置
		View modify_pwd_layout = this.findViewById(R.id.modify_pwd_layout);//修改密码设置
		// The password row is made visible and clickable only when getUser_2 is not null;
		// otherwise it keeps the layout's own visibility and has no listener.
		if(RecordApplication.getUser_2() != null){
			modify_pwd_layout.setVisibility(View.VISIBLE);
			modify_pwd_layout.setOnClickListener(listener);
		}
		
		record_quality = (TextView)findViewById(R.id.record_quality);
		mail_address = (TextView)findViewById(R.id.mail_address);
	
		// Must come after record_quality and all three radio buttons are assigned, because
		// setQuality writes to them.
		loadUserInfo();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String  address = RecordFileMapUtil.getRecordFileMap().getMail_address();
		// A null address keeps whatever text the label already shows.
		if(address != null){
			mail_address.setText(address);
		}
	}

	/**
	 * 显示高质量录音时长信息
	 * @param size
	 * @param listener
	 */
	private void initHighLayout( long size, View.OnClickListener listener) {
		TextView quality_high_rate = (TextView)findViewById(R.id.quality_high_rate);
		TextView quality_high_time = (TextView)findViewById(R.id.quality_high_time);
		quality_high_radiobutton =  (RadioButton)findViewById(R.id.quality_high_radiobutton);
		// 1760 is also the rate RecordNormalActivity passes to calculateAvailableTime for high
		// quality, so both screens agree.
		quality_high_rate.setText(1760+"KB/" +getString(R.string.minute));
		
		 
		quality_high_time.setText(getResources().getString(R.string.available_space_time)+ SystemUtil.calculateAvailableTime(getApplicationContext(), size,1760));
		quality_high_layout = (LinearLayout)findViewById(R.id.quality_high_layout);
		quality_high_layout.setOnClickListener(listener);
		quality_high_radiobutton.setOnClickListener(listener);
	}

	
	/**
	 * 显示中质量录音时长信息
	 * @param size
	 * @param listener
	 */
	private void initMiddleLayout( long size, View.OnClickListener listener) {
		TextView quality_middle_rate = (TextView)findViewById(R.id.quality_middle_rate);
		TextView quality_middle_time = (TextView)findViewById(R.id.quality_middle_time);
		quality_middle_radiobutton = (RadioButton)findViewById(R.id.quality_middle_radiobutton);
		quality_middle_rate.setText(525+"KB/" +getString(R.string.minute));
		quality_middle_time.setText(getResources().getString(R.string.available_space_time)+ SystemUtil.calculateAvailableTime(getApplicationContext(), size,525));
		quality_middle_layout = (LinearLayout)findViewById(R.id.quality_middle_layout);
		quality_middle_layout.setOnClickListener(listener);
		quality_middle_radiobutton.setOnClickListener(listener);
	}
	
	/**
	 * 显示低质量录音时长信息
	 * @param size
	 * @param listener
	 */
	private void initLowLayout(long size, View.OnClickListener listener) {
		TextView quality_low_rate = (TextView)findViewById(R.id.quality_low_rate);
		TextView quality_low_time = (TextView)findViewById(R.id.quality_low_time); 
		quality_low_radiobutton = (RadioButton)findViewById(R.id.quality_low_radiobutton);
		quality_low_rate.setText(260+"KB/" +getString(R.string.minute));
		quality_low_time.setText(getResources().getString(R.string.available_space_time)+ SystemUtil.calculateAvailableTime(getApplicationContext(), size,260));
		quality_low_layout = (LinearLayout)findViewById(R.id.quality_low_layout);
		quality_low_layout.setOnClickListener(listener);
		quality_low_radiobutton.setOnClickListener(listener);
	}
	
	private View.OnClickListener createOnClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// A row and its radio button map to the same code: 2 is high, 1 is middle and 0 is
				// low, matching the values loadInfo reads.
				case R.id.quality_high_layout:
				case R.id.quality_high_radiobutton:
					setQuality(2);
					break;
				case R.id.quality_middle_layout:
				case R.id.quality_middle_radiobutton:
					setQuality(1);
					break;
					
				case R.id.quality_low_layout:
				case R.id.quality_low_radiobutton:
					setQuality(0);
					break;
				case R.id.callrecord_layout://设置通话录音
					//进入设置通话录音方式页
					Intent set_recordcall = new Intent(SettingActivity.this,RecordCallActivity.class);
					startActivity(set_recordcall);
					break;
					
				case R.id.security_folder_layout://安全文件夹
					//进入安全文件夹列表
					Intent securityListIntent = new Intent(SettingActivity.this,PrivacyListSettingActivity.class);
					startActivity(securityListIntent);
					break;
				case R.id.send_file_layout://邮件服务器设置
					//进入设置邮件服务器设置界面
					Intent send_file = new Intent(SettingActivity.this,MailSettingActivity.class);
					startActivity(send_file);
					break;
				case R.id.modify_pwd_layout://修改密码
					Intent modify_pwd = new Intent(SettingActivity.this,ModifyPwdActivity.class);
					startActivity(modify_pwd);
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void loadUserInfo(){
		// The stored value, or 1 when absent, goes back through setQuality, which also writes it
		// again.
		setQuality(RecordApplication.getUserInfo().getInt("record_quality", 1));
	}
	
	/**
	 * 根据录音质量修改布局
	 * @param quality 录音质量：0 低，1 中，2 高
	 */
	private void setQuality(int quality){
		// If putInt returns false, the screen is left unchanged. A value outside 0 to 2 is still
		// saved, but no row gets selected.
		if(RecordApplication.getUserInfo().putInt("record_quality",quality)){
			switch (quality) {
			case 0://低质量
				record_quality.setText(getString(R.string.quality_low));
				setQualityButton(false, false, true);
				break;
			case 1: //中质量
				record_quality.setText(getString(R.string.quality_middle));
				setQualityButton(false, true, false);
				break;
			case 2://高质量
				record_quality.setText(getString(R.string.quality_high));
				setQualityButton(true, false, false);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 设置单选按钮及布局是否可点击
	 * @param high 高质量 true 被选中
	 * @param middle 中质量
	 * @param low 低质量
	 */
	private void setQualityButton(boolean high,boolean middle,boolean low){
		// Each call in this class passes exactly one true, so one radio button is checked and only
		// that row's children stay enabled.
		quality_high_radiobutton.setChecked(high);
		enableLayout(quality_high_layout, high);
		quality_middle_radiobutton.setChecked(middle);
		enableLayout(quality_middle_layout, middle);
		quality_low_radiobutton.setChecked(low);
		enableLayout(quality_low_layout, low);
	}
	
	/**
	 * 设置布局中除最后一个以外的子控件是否可用
	 * @param layout 需要处理的布局
	 * @param enabled true 可用
	 */
	private void enableLayout(LinearLayout layout,boolean enabled){
		// The loop stops before the last child, so that child is left untouched; with three
		// children, only indexes 0 and 1 change. With one child or none, the loop does not run.
		for(int i=0;i<layout.getChildCount()-1;i++){
			layout.getChildAt(i).setEnabled(enabled);
		}
	}
	
	
}
