/*
 * Drives a batch-selection screen over the shared record list RecordList.data: an adapter draws
 * each record with a check icon, and the checked record maps are gathered in checkedMapList, which
 * every bulk action reads. Buttons are bound to Listener instances that carry an event code, and
 * the move and delete prompts install another Listener (code 2 or 3) as their positive button,
 * which does the work. Delete, encrypt and decrypt each run once on a Timer thread. They post one
 * message per processed record so a main-thread Handler drops it from the list, then save the
 * record file map and post a final success or failure message. customDialogF is shared state: each
 * confirm action cancels whichever dialog was last shown.
 */
package com.app.logic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yh.app.MailSettingActivity;
import com.yh.app.R;
import com.yh.app.RecordBatchView;
import com.yh.config.DirecotoryConfig;
import com.yh.config.ListViewConfig;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.dialog.CustomDialog;
import com.yh.file.AppFile;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;
import com.yh.util.CommonUtil;
import com.yh.util.DESLocker;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BatchList {
	
	/**
	 * The adapter is attached before the buttons are wired, and it reads RecordList.data directly,
	 * so the list shows whatever that static list holds at this moment.
	 */
	public BatchList(RecordBatchView context){
		this.context = context;
		adapter = new MyAdapter(context);
		this.context.listView.setAdapter(adapter);
		addListener();
	}
	
	/**
	 * Holds the same map objects as RecordList.data, not copies, so checkState writes and
	 * remove(msg.obj) in the handlers act on one shared set of records; it is emptied after a
	 * successful operation.
	 */
	public List<Map<String,Object>> checkedMapList = new ArrayList<Map<String,Object>>();
	/**
	 * Set by every SHOW_* method; SEND_FILE, DEL_FILE and MOVE_FILE cancel it, so they must run
	 * only from the dialog that set it.
	 */
	private CustomDialog customDialogF = null;
	RecordBatchView context;
	MyAdapter adapter;
	
	/**
	 * 注册监听事件
	 */
	private void addListener(){
		// Codes 9 select all, 8 back, 7 delete prompt and 6 move prompt; the mail button gets code
		// 5, which only shows a toast message.
		context.checkedall.setOnClickListener(new Listener(9));
		context.back.setOnClickListener(new Listener(8));
		context.del_file.setOnClickListener(new Listener(7));
		context.send_mail.setOnClickListener(new Listener(5));
		context.move_file.setOnClickListener(new Listener(6));
	}
	
	/**
	 * One click listener that dispatches on the code given at construction; the same class also
	 * serves as the positive-button listener of confirm dialogs through codes 1, 2, 3 and 22.
	 */
	class Listener implements View.OnClickListener{

		private int eventCode;
		
		public Listener(int eventCode){
			this.eventCode = eventCode;
		}

		@Override
		public void onClick(View v) {
			switch (eventCode) {
			case 1://发送邮件
				SEND_FILE();
				break;
			case 2://移动录音文件
				MOVE_FILE();
				break;
			case 3://删除录音文件
				DEL_FILE();
				break;
			case 5://发送邮件按钮，仅提示
				Toast.makeText(context, CommonUtil.getStrRes(R.string.str_125), Toast.LENGTH_SHORT).show();
				break;
			case 6://显示移动录音文件框
				SHOW_MOVE_FILE_DIALOG();
				break;
			case 7://显示删除录音文件框
				SHOW_DEL_FILE_DIALOG();
				break;
			case 8://返回
				BACK();
				break;
			case 9://全选
				CHECK_ALL();
				break;
			case 22://显示邮箱设置框
				SETTING_MAIL();
				break;
			default:
				break;
			}
		}
		
        /**
         * 该方法是显示邮箱设置界面的方法
         */
		private void SETTING_MAIL(){
			//取消窗口，进行页面的跳转
			if (customDialogF != null && customDialogF.isShowing()){
				// The prompt is closed first so it is not left showing over the activity when the
				// mail settings screen opens.
				customDialogF.cancel();
			}
			Intent intent = new Intent(context,MailSettingActivity.class);
			context.startActivity(intent);
		}
		
		/**
		 * 该方法是返回的处理
		 */
		private void BACK(){
			// Only maps in checkedMapList are reset, which covers every checked record because the
			// two lists share the same map objects.
			this.setAllItemUnchecked();
			context.finish();
		}
		
		/**
		 * 该方法是将所有的选中状态变为未选中
		 */
		public void setAllItemUnchecked(){
			for (int i=0;i<checkedMapList.size();i++){
				checkedMapList.get(i).put("checkState", ListViewConfig.BATCH_UNCHECKED);
			}
		}
		
		/**
		 * 该方法是全选处理
		 */
		private void CHECK_ALL(){
			// The checkedall button's tag stores its current state and is compared by reference
			// with the ListViewConfig constant; a checked state clears everything, any other state
			// (including no tag yet) selects every record.
			if (context.checkedall.getTag() == ListViewConfig.BATCH_CHECKED){
				checkedMapList.clear();
				context.checkedall.setImageResource(R.drawable.icon_batchlist_all_unchecked);
				for (int i=0;i<RecordList.data.size();i++){
					RecordList.data.get(i).put("checkState", ListViewConfig.BATCH_UNCHECKED);
				}
				context.checkedall.setTag(ListViewConfig.BATCH_UNCHECKED);
			}else{
				// Clearing before addAll keeps records that were checked one by one from being
				// added twice.
				checkedMapList.clear();
				checkedMapList.addAll(RecordList.data);
				context.checkedall.setImageResource(R.drawable.icon_batchlist_all_checked);
				for (int i=0;i<RecordList.data.size();i++){
					RecordList.data.get(i).put("checkState", ListViewConfig.BATCH_CHECKED);
				}
				context.checkedall.setTag(ListViewConfig.BATCH_CHECKED);
			}
			// Rows are redrawn so each check icon matches the checkState just written.
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * 该方法是显示删除文件框
		 */
		private void SHOW_DEL_FILE_DIALOG(){
			// An empty selection only shows a toast; no dialog is created and customDialogF keeps
			// its earlier value.
			if (checkedMapList.size() == 0){
				Toast.makeText(context, CommonUtil.getStrRes(R.string.str_20), Toast.LENGTH_SHORT).show();
			}else{
				customDialogF = new CustomDialog(context, R.layout.confirm_dialog_v2, R.style.Theme_dialog);
				customDialogF.setTitle(CommonUtil.getStrRes(R.string.prompt));
				customDialogF.setContent(CommonUtil.getStrRes(R.string.str_21));
				// The positive button runs code 3 (DEL_FILE); the dialog itself handles the
				// negative button.
				customDialogF.setPositiveListener(new Listener(3));
				customDialogF.setNegativeListener(customDialogF);
				// The dialog is 90% of screen width, for example 1080 px gives (int)(1080 * 0.9) =
				// 972 px, with wrapped height and centred.
				WindowManager.LayoutParams params = customDialogF.getWindow().getAttributes();
		        DisplayMetrics metric = new DisplayMetrics();
		        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		        params.width  = (int)(metric.widthPixels * 0.9);
		        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        params.gravity = Gravity.CENTER;
		        customDialogF.getWindow().setAttributes(params);
			}
		}
		
		/**
		 * 该方法是删除选中的录音文件
		 */
		private void DEL_FILE(){
			customDialogF.cancel();
			// An indeterminate progress dialog; the key listener below returns true for every key,
			// so the Back key cannot dismiss it while the worker runs.
			final ProgressDialog encrypt = ProgressDialog.show(context, CommonUtil.getStrRes(R.string.str_22), CommonUtil.getStrRes(R.string.str_23), true, true);
			encrypt.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			@SuppressWarnings("deprecation")
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2){//列表数据只在主线程中修改
						RecordList.data.remove(msg.obj);
						adapter.notifyDataSetChanged();
						return;
					}
					encrypt.cancel();
					if (msg.what == 1){
						adapter.notifyDataSetChanged();
						// The selection is cleared only on success; after a failure checkedMapList
						// still holds every selected record.
						checkedMapList.clear();
						Toast.makeText(context, CommonUtil.getStrRes(R.string.str_24), Toast.LENGTH_SHORT).show();
					}else if (msg.what == 0){
						Toast.makeText(context, CommonUtil.getStrRes(R.string.str_25), Toast.LENGTH_SHORT).show();
					}
				}
			};
			// The period is 1000 ms, but the task cancels its timer at the end of its first run,
			// so it runs exactly once on the timer thread; with a 100 ms sleep per record, five
			// records take at least 500 ms.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					try{
						RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
						for (int i=0;i<checkedMapList.size();i++){
							// Each map must hold a String path under "recordFileAbsolute"; a file
							// that no longer exists is skipped, yet its entry under
							// "recordFileName" is still removed from the file map.
							File delFile = new File((String) checkedMapList.get(i).get("recordFileAbsolute"));
							if (delFile.exists()){
								delFile.delete();
							}
							rfm.getFilemap().remove(checkedMapList.get(i).get("recordFileName"));
							// List removal goes through the handler because the adapter's data is
							// changed only on the main thread.
							handler.obtainMessage(2, checkedMapList.get(i)).sendToTarget();
							Thread.sleep(100);
						}
						// The map is saved once after the loop; an exception anywhere skips the
						// save and reports code 0, while files already deleted stay deleted.
						RecordFileMapUtil.saveRecordFileMap(rfm);
						handler.sendEmptyMessage(1);
					}catch (Exception e) {
						handler.sendEmptyMessage(0);
					}
					timer.cancel();
				}
			};  
			timer.schedule(timerTask, 0, 1000);
		}
		
		/**
		 * 该方法是显示移动文件框
		 */
		private void SHOW_MOVE_FILE_DIALOG(){
			if (checkedMapList.size() == 0){
				Toast.makeText(context, CommonUtil.getStrRes(R.string.str_20), Toast.LENGTH_SHORT).show();
			}else{
				//类型9为隐私录音列表
				if (RecordList.recordFileType != 9 && ((AppFile.getPrivacyfileNum() >= 5 && VersionsConfig.VERSION_TYPE == 0) || (AppFile.getPrivacyfileNum()+checkedMapList.size() > 5 && VersionsConfig.VERSION_TYPE == 0))){
					// The first "x" in the message text is replaced by the limit 5.
					final String str = CommonUtil.getStrRes(R.string.str_26).replaceFirst("x", "5");
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				}else{
					customDialogF = new CustomDialog(context, R.layout.confirm_dialog_v2, R.style.Theme_dialog);
					customDialogF.setTitle(CommonUtil.getStrRes(R.string.prompt));
					String dialogContent;
					// The wording depends on direction: out of the private list or into it.
					if (RecordList.recordFileType == RecordConfig.FILE_LIST_PRIVATE){
						dialogContent = CommonUtil.getStrRes(R.string.str_27);
					}else{
						dialogContent = CommonUtil.getStrRes(R.string.str_28);
					}
					customDialogF.setContent(dialogContent);
					// The positive button runs code 2 (MOVE_FILE).
					customDialogF.setPositiveListener(new Listener(2));
					customDialogF.setNegativeListener(customDialogF);
					WindowManager.LayoutParams params = customDialogF.getWindow().getAttributes();
			        DisplayMetrics metric = new DisplayMetrics();
			        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			        params.width  = (int)(metric.widthPixels * 0.9);
			        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			        params.gravity = Gravity.CENTER;
			        customDialogF.getWindow().setAttributes(params);
				}
			}
		}
		
		/**
		 * 该方法是移动文件
		 */
		public void MOVE_FILE(){
			customDialogF.cancel();
			// From the private list, files are decrypted into the normal directory; from any other
			// list, they are encrypted into the privacy directory. The directory string is joined
			// straight to the file name, so it must end with a separator.
			if (RecordList.recordFileType == RecordConfig.FILE_LIST_PRIVATE){
				fileDecrypt(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX]);
			}else{
				fileEncrypt(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX]);
			}
		}
		
		/**
		 * 该方法是显示发送邮件框
		 */
		public void SHOW_SEND_FILE_DIALOG(){
			if (checkedMapList.size() == 0){
				Toast.makeText(context, CommonUtil.getStrRes(R.string.str_20), Toast.LENGTH_SHORT).show();
			}else{
				// With no mail address stored, the user is offered the mail settings instead (code
				// 22); otherwise the mail confirm dialog runs code 1.
				RecordFileMap recordFileMap = RecordFileMapUtil.getRecordFileMap();
				if (recordFileMap.getMail_address() == null){
					SHOW_SETTING_MAIL_CONFIRM_DIALOG();
				}else{
					// This layout differs from the other prompts; SEND_FILE reads the recipient
					// from it through getReceiveEmail.
					customDialogF = new CustomDialog(context, R.layout.confirm_dialog_mai_v2, R.style.Theme_dialog);
					customDialogF.setTitle(CommonUtil.getStrRes(R.string.prompt));
					customDialogF.setContent(CommonUtil.getStrRes(R.string.str_29));
					customDialogF.setPositiveListener(new Listener(1));
					customDialogF.setNegativeListener(customDialogF);
					WindowManager.LayoutParams params = customDialogF.getWindow().getAttributes();
			        DisplayMetrics metric = new DisplayMetrics();
			        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			        params.width  = (int)(metric.widthPixels * 0.9);
			        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			        params.gravity = Gravity.CENTER;
			        customDialogF.getWindow().setAttributes(params);
				}
			}
		}
		
		/**
		 * 该方法是发送文件
		 */
		public void SEND_FILE(){
			// Files and recipient reach the mail service only through static ListViewConfig
			// fields, not intent extras, so both are set before startService.
			List<File> mailFileList = new ArrayList<File>();
			for (int i=0;i<checkedMapList.size();i++){
				File sendFile = new File((String) checkedMapList.get(i).get("recordFileAbsolute"));
				mailFileList.add(sendFile);
			}
			ListViewConfig.mailFileList = mailFileList;
			// customDialogF must be the mail dialog opened by SHOW_SEND_FILE_DIALOG at this point.
			ListViewConfig.receive_email = customDialogF.getReceiveEmail();
			Intent intent = new Intent("com.yh.service.SendMailService");
	        context.startService(intent);
			customDialogF.cancel();
		}
	}
	
	public void SHOW_SETTING_MAIL_CONFIRM_DIALOG(){
		// Its positive button uses code 22, which closes this prompt and opens
		// MailSettingActivity.
		customDialogF = new CustomDialog(context, R.layout.confirm_dialog_v2, R.style.Theme_dialog);
		customDialogF.setTitle(CommonUtil.getStrRes(R.string.prompt));
		customDialogF.setContent(CommonUtil.getStrRes(R.string.str_30));
		customDialogF.setPositiveListener(new Listener(22));
		customDialogF.setNegativeListener(customDialogF);
		WindowManager.LayoutParams params = customDialogF.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        params.width  = (int)(metric.widthPixels * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        customDialogF.getWindow().setAttributes(params);
	}
	
	/**
	 * 该方法是文件加密
	 */
	public void fileEncrypt(final String targetDir){
		// Same progress-dialog, handler and single-run timer pattern as DEL_FILE, sharing the
		// str_33 and str_34 result messages with fileDecrypt.
		final ProgressDialog encrypt = ProgressDialog.show(context, CommonUtil.getStrRes(R.string.str_31), CommonUtil.getStrRes(R.string.str_32), true, true);
		encrypt.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		@SuppressWarnings("deprecation")
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2){//列表数据只在主线程中修改
					RecordList.data.remove(msg.obj);
					adapter.notifyDataSetChanged();
					return;
				}
				encrypt.cancel();
				if (msg.what == 1){
					adapter.notifyDataSetChanged();
					checkedMapList.clear();
					Toast.makeText(context, CommonUtil.getStrRes(R.string.str_33), Toast.LENGTH_SHORT).show();
				}else if (msg.what == 0){
					Toast.makeText(context, CommonUtil.getStrRes(R.string.str_34), Toast.LENGTH_SHORT).show();
				}
			}
		};
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				try{
					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					for (int i=0;i<checkedMapList.size();i++){
						File moveFile = new File((String) checkedMapList.get(i).get("recordFileAbsolute"));
						// The encrypted copy is written to targetDir plus the original name; its
						// RecorderInf is then looked up by "recordFileName", and a missing entry
						// throws, which ends the loop with code 0.
						DESLocker.encryptFile("KpfpNA4ftro=",moveFile.getAbsolutePath(),targetDir + moveFile.getName());
						RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(checkedMapList.get(i).get("recordFileName"));
						//加密后的录音类型在原类型上加3
						recordInf.setRecorderType(recordInf.getRecorderType() + 3);
						recordInf.setRecordFileAbsolute(targetDir + moveFile.getName());
						// The source is deleted only after the encrypted copy is written and the
						// map entry points to the new path.
						if (moveFile.exists()){
							moveFile.delete();
						}
						handler.obtainMessage(2, checkedMapList.get(i)).sendToTarget();
						Thread.sleep(100);
					}
					RecordFileMapUtil.saveRecordFileMap(rfm);
					handler.sendEmptyMessage(1);
				}catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				timer.cancel();
			}
		};  
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * 该方法是文件解密
	 */
	private void fileDecrypt(final String targetDir){
		final ProgressDialog encrypt = ProgressDialog.show(context, CommonUtil.getStrRes(R.string.str_31), CommonUtil.getStrRes(R.string.str_35), true, true);
		encrypt.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		@SuppressWarnings("deprecation")
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2){//列表数据只在主线程中修改
					RecordList.data.remove(msg.obj);
					adapter.notifyDataSetChanged();
					return;
				}
				encrypt.cancel();
				if (msg.what == 1){
					adapter.notifyDataSetChanged();
					checkedMapList.clear();
					Toast.makeText(context, CommonUtil.getStrRes(R.string.str_33), Toast.LENGTH_SHORT).show();
				}else if (msg.what == 0){
					Toast.makeText(context, CommonUtil.getStrRes(R.string.str_34), Toast.LENGTH_SHORT).show();
				}
			}
		};
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				try{
					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					for (int i=0;i<checkedMapList.size();i++){
						File moveFile = new File((String) checkedMapList.get(i).get("recordFileAbsolute"));
						DESLocker.decryptFile("KpfpNA4ftro=",moveFile.getAbsolutePath(),targetDir + moveFile.getName());
						// Here the map entry is looked up by the file's name on disk, not by
						// "recordFileName", so for private records the key must equal that name.
						RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(moveFile.getName());
						//解密后的录音类型在原类型上减3
						recordInf.setRecorderType(recordInf.getRecorderType() - 3);
						recordInf.setRecordFileAbsolute(targetDir + moveFile.getName());
						// The row removal is posted before the source is deleted, the reverse of
						// the order in fileEncrypt.
						handler.obtainMessage(2, checkedMapList.get(i)).sendToTarget();
						//如果文件存在
						if (moveFile.exists()){
							moveFile.delete();
						}
						Thread.sleep(100);
					}
					// As in the other workers, the map is saved only when every record succeeded.
					RecordFileMapUtil.saveRecordFileMap(rfm);
					handler.sendEmptyMessage(1);
				}catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				timer.cancel();
			}
		};  
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView record_icon;// 录音图标
		public TextView record_name;// 录音名
		public ImageView check;// 是否选中
	}

	/**
	 * Always reads RecordList.data, so getCount changes as the handlers remove records.
	 */
	public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return RecordList.data.size();
        }

        /**
         * No item object or id is provided; rows are built by position from RecordList.data in
         * getView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view to reuse, and the holder is
            // then stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.batch_operate_item, null);
                holder.record_icon = (ImageView) convertView.findViewById(R.id.record_icon);
                holder.record_name = (TextView) convertView.findViewById(R.id.record_name);
                holder.check = (ImageView) convertView.findViewById(R.id.check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //给列表项设置图片、名称
            holder.record_icon.setImageResource((Integer) RecordList.data.get(position).get("record_icon"));
            // The text comes from "recordFileClipName", and the icon above comes from
            // "record_icon", which must be an Integer resource id or the cast fails.
            holder.record_name.setText((String)RecordList.data.get(position).get("recordFileClipName"));
            
            //给选中的/未选中的项设置图标
            if (RecordList.data.get(position).get("checkState") == ListViewConfig.BATCH_UNCHECKED){
            	// Any value other than BATCH_UNCHECKED, including a missing checkState, shows the
            	// checked icon.
            	holder.check.setImageResource(R.drawable.icon_batchlist_unchecked);
            }else{
            	holder.check.setImageResource(R.drawable.icon_batchlist_check);
            }
            
            // A new listener is set on every bind, so a recycled row always toggles the record at
            // its current position.
            final int index = position;
            
            //给未选中的选中/选中的取消选中 加一个事件监听
            holder.check.setOnClickListener(new View.OnClickListener() {
				
				// Checking appends the shared map to checkedMapList, and unchecking removes it and
				// also resets the select-all button. Checking the last unchecked row never turns
				// select-all on.
				@Override
				public void onClick(View v) {
					//选中  ----------------------->加入到被选中的集合中
					if (RecordList.data.get(index).get("checkState") == ListViewConfig.BATCH_UNCHECKED){
						//添加到被选中的集合中
						checkedMapList.add(RecordList.data.get(index));
						//将选中状态设置为已选中
						RecordList.data.get(index).put("checkState", ListViewConfig.BATCH_CHECKED);
					}else{//取消选中  --------------------->从被选中的集合中移除
						//从被选中的集合中移除
						checkedMapList.remove(RecordList.data.get(index));
						//将选中状态设置为未选中
						RecordList.data.get(index).put("checkState", ListViewConfig.BATCH_UNCHECKED);
						
						//如果checkedall已经被选中，那么取消全选
						if (context.checkedall.getTag() == ListViewConfig.BATCH_CHECKED){
							//设置checkedall显示图标
							context.checkedall.setImageResource(R.drawable.icon_batchlist_all_unchecked);
							//设置checkedall状态，将打钩去掉
							context.checkedall.setTag(ListViewConfig.BATCH_UNCHECKED);
						}						
					}
					//刷新列表
					adapter.notifyDataSetChanged();
				}
			});
            
            return convertView;
        }
	}
}
