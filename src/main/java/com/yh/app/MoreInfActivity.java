package com.yh.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.logic.RecordList;
import com.yh.config.RecordConfig;
import com.yh.dialog.CustomDialog;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;
import com.yh.util.CommonUtil;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one row of RecordList.data and lets the user rename its file and edit its note.
 */
public class MoreInfActivity extends Activity{
	public EditText file_name;
	public EditText record_note;
	public TextView record_type;
	public TextView record_time;
	public TextView record_length;
	public TextView record_size;
	public TextView record_gps;
	
	public LinearLayout moreinf_content_layout;
	public ImageView moreinf_back;
	
	private String moreInf_recordName;
	private String moreInf_note;
	private int selectedItemIndex;
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The index is -1 when no extra is passed, and initMoreInfData then fills nothing.
		selectedItemIndex = getIntent().getIntExtra("selectedItemIndex", -1);
		initMoreInfView();
		initMoreInfData(selectedItemIndex);
	}

	public void initMoreInfView(){
		setContentView(R.layout.moreinf_view_v2);
		moreinf_back = (ImageView) findViewById(R.id.moreinf_back); 
		file_name = (EditText) findViewById(R.id.file_name);
		record_note = (EditText) findViewById(R.id.record_note);
		record_type = (TextView) findViewById(R.id.record_type);
		record_time = (TextView) findViewById(R.id.record_time);
		record_length = (TextView) findViewById(R.id.record_length);
		record_size = (TextView) findViewById(R.id.record_size);
		record_gps = (TextView) findViewById(R.id.record_gps);
		moreinf_content_layout = (LinearLayout) findViewById(R.id.moreinf_content_layout);
   
		// Tapping the content area drops focus from both text fields and hides the keyboard.
		// Returning true consumes the touch.
		moreinf_content_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	file_name.clearFocus();
        		record_note.clearFocus();
        		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
        		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );  
                return true;  
            }  
        });
		
		moreinf_back.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				MOREINF_BACK();
			}   
		});
	}

	public boolean onTouchEvent(MotionEvent event){
		file_name.clearFocus();
		record_note.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(moreinf_content_layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		return true;
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	protected void onStop() {
		super.onStop();
	}  

	/**
	 * Every key-up is consumed without reaching super, so keys whose default action fires on
	 * key-up do nothing here. Leaving the screen goes through moreinf_back.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){      
		return true;
	}
	
	/**
	 * A blank name leaves without saving, and an unchanged name and note leave directly. Otherwise
	 * the user chooses to save or discard, and both choices close the screen. The comparison here
	 * is untrimmed, so trailing spaces alone bring up the dialog, while saveUpdateContent compares
	 * trimmed text.
	 */
	private void MOREINF_BACK(){
		
		if(file_name.getText().toString().trim().equals("")){
			finish();
		}else if(moreInf_recordName.equals(file_name.getText().toString()) && moreInf_note.equals(record_note.getText().toString())){
			finish();
		}else{
			CustomDialog customDialogF = new CustomDialog(MoreInfActivity.this, R.layout.confirm_dialog_v2,
			          R.style.Theme_dialog); 
			  customDialogF.setTitle(CommonUtil.getStrRes(R.string.str_08));  
			  customDialogF.setContent(CommonUtil.getStrRes(R.string.str_76));      
			  customDialogF.setPositiveListener(new View.OnClickListener() {   
				   public void onClick(View v) {
					   saveUpdateContent();
					   finish();
				   }   
			   });   
			   
			  customDialogF.setNegativeListener(new View.OnClickListener() {   
				   public void onClick(View v) {  	      				 				   						   
					   finish();
				   }   
			   }); 
			   
			   WindowManager.LayoutParams params = customDialogF.getWindow()  
			   		.getAttributes();  
			   
			   DisplayMetrics metric = new DisplayMetrics();   
			   getWindowManager().getDefaultDisplay().getMetrics(metric);   
			   // Uses 90% of the screen width: 720 px gives 648 px.
			   params.width = (int) (metric.widthPixels*0.9);    
			   params.height = WindowManager.LayoutParams.WRAP_CONTENT;   
			   params.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;  
			   customDialogF.getWindow().setAttributes(params);  
		}
	}
	
	/**
	 * The order matters. The file is renamed on disk first, then recordInf and the list row are
	 * updated, then the stored map is re-keyed by the new file name and persisted.
	 * selectedItemIndex must still point at the same row of RecordList.data.
	 */
	private void saveUpdateContent(){
		
		Map<String ,Object> map = RecordList.data.get(selectedItemIndex);
		
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();    		
		RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(map.get("recordFileName"));
		
		String oldFileName = null;
		
		if(!moreInf_recordName.equals(file_name.getText().toString().trim())){
			String newRecordFileClipName = file_name.getText().toString()
					.trim();
			int newNameLength = newRecordFileClipName.length();
			oldFileName = map.get("recordFileName").toString();
			// Characters 1 and 2 of the file name hold the clip name's length as two digits,
			// directly before the clip name. For example, "a05helloZ" renamed to clip "hi" becomes
			// "a02hiZ", because only the first match of old length plus old clip name is replaced.
			String oldNameLengthStr = oldFileName.substring(1, 3);
			String newNameLengthStr;
			// Pads to two digits: 7 becomes "07" and 12 stays "12".
			if (newNameLength < 10) {
				newNameLengthStr = "0" + newNameLength;
			} else {
				newNameLengthStr = String.valueOf(newNameLength);
			}

			// file names are literal text, not regular expressions
			String newFileName = map
					.get("recordFileName")
					.toString()
					.replaceFirst(
							Pattern.quote(oldNameLengthStr
									+ map.get("recordFileClipName").toString()),
							Matcher.quoteReplacement(newNameLengthStr + newRecordFileClipName));

			File oldFile = new File(map.get("recordFileAbsolute").toString());
			File newFile = new File(oldFile.getParent() + "/" + newFileName);
			// A name taken by another file, or one that the folder cannot hold, saves nothing.
			if (newFile.exists() || !oldFile.renameTo(newFile)) {
				return;
			}

			recordInf.setRecordFileName(newFileName);
			recordInf.setRecordFileClipName(newRecordFileClipName);
			recordInf.setRecordFileAbsolute(newFile.getAbsolutePath());

			map.put("recordFileClipName", newRecordFileClipName);
			map.put("recordFileName", newFileName);
			map.put("recordFileAbsolute", newFile.getAbsolutePath());
		}
		if(!moreInf_note.equals(record_note.getText().toString().trim())){
			String newNote = record_note.getText().toString().trim();
			recordInf.setNote(newNote);
			map.put("note", newNote);
		}
		// oldFileName is null unless the name changed. In that case the put below writes the entry
		// back under its unchanged name.
		rfm.getFilemap().remove(oldFileName);
		rfm.getFilemap().put(recordInf.getRecordFileName(), recordInf);  		
		RecordFileMapUtil.saveRecordFileMap(rfm);
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(getApplicationContext(), CommonUtil.getStrRes(R.string.str_115), 0).show();
	}
	
	public void initMoreInfData(int selectedItemIndex){
		
		// moreInf_recordName and moreInf_note keep the loaded values as the baseline that
		// MOREINF_BACK compares against.
		if (selectedItemIndex != -1) {
			Map<String, Object> map = RecordList.data.get(selectedItemIndex);
			moreInf_recordName = (String)map.get("recordFileClipName");
			moreInf_note = (String)map.get("note");
			file_name.setText(moreInf_recordName);  
			record_note.setText(moreInf_note); 
			record_time.setText((CharSequence)map.get("recordStartTime"));
			record_length.setText((CharSequence)map.get("recordTime"));
			record_size.setText((CharSequence)map.get("filesize"));
			record_gps.setText((CharSequence)map.get("localMessage"));

			// Types 2 to 7 get a label. Any other type leaves record_type as the layout set it.
			switch ((Integer) map.get("filetype")) {
			case RecordConfig.NORMAL_RECORD_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_77));
				break;
			case RecordConfig.BACKGROUND_RECORD_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_78));
				break;
			case RecordConfig.CALL_RECORD_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_79));
				break;
			case RecordConfig.NORMAL_RECORD_PRIVATE_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_80));
				break;
			case RecordConfig.BACKGROUND_RECORD_PRIVATE_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_81));
				break;
			case RecordConfig.CALL_RECORD__PRIVATE_TYPE:
				record_type.setText(CommonUtil.getStrRes(R.string.str_82));
				break;
			default:
				break;
			}

		}
	}
	
}
