/*
 * Backs a recordings list screen: it builds one row map per recording file that has an entry in
 * the shared record file map, shows the rows through an adapter, and plays, renames, deletes,
 * mails or moves the selected recording. A tap on a row selects it, and further taps on the same
 * row play, pause and resume it. Selection, play state, the media player, the progress timer and
 * the one open custom dialog are instance fields that every handler reads. Click listeners are a
 * single Listener class switched on an integer code, and each confirm dialog passes the next
 * step's code on to its positive button. Moving a file to or from the private area, and playing a
 * private file, run on a one-shot Timer thread, and a Handler created on the UI thread updates the
 * list afterwards.
 */
package com.app.logic;

import static com.yh.util.CommonUtil.getStrRes;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.qb.service.BackgroundRecordService;
import com.yh.app.MailSettingActivity;
import com.yh.app.MoreInfActivity;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.app.RecordBatchView;
import com.yh.app.RecordListView;
import com.yh.config.DirecotoryConfig;
import com.yh.config.ListViewConfig;
import com.yh.config.RecordConfig;
import com.yh.config.VersionsConfig;
import com.yh.dateformat.AppDateFormat;
import com.yh.dialog.CustomDialog;
import com.yh.file.AppFile;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;
import com.yh.util.DESLocker;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordList {

	/**
	 * Registered only for the background list, on the "fetch_result" action; STOP_BG_RECORD sends
	 * that broadcast itself, so stopping a background recording also rebuilds the list.
	 */
	public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			stop();

			// Playback is stopped first because the rebuilt list may put other rows at the old
			// indexes, so the selection is cleared too.
			selectedItemIndex = -1;
			data = getData(recordFileType);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Progress timer created by showPlayView and cancelled by stop and by completion; stop only
	 * touches it while playState is 1 or 2, after showPlayView has run.
	 */
	private Timer timer;

	/**
	 * Receives the progress ticks from timer on the UI thread; it is replaced every time the play
	 * view is shown.
	 */
	private Handler handler;

	public RecordListAdapter adapter;

	/**
	 * Static and public, so the row list is shared by every instance and is the list that the
	 * index passed to MoreInfActivity points into; each row is a map keyed by the strings put in
	 * getData.
	 */
	public static List<Map<String, Object>> data;

	/**
	 * -1 means no row is selected; every action on "the selected row" indexes data with this
	 * value.
	 */
	private int selectedItemIndex = -1;
	/**
	 * Icon the selected row had before checkItem replaced it with the pause icon, restored when
	 * the row is deselected.
	 */
	private int selectedItemTypeIcon = -1;

	// 0 停止 1 播放 2暂停
	private int playState = 0;

	/*
	 * 播放组件
	 */
	private FileInputStream fileInputStream;
	/**
	 * A new player is created for each play call and stays in the field for pause, resume, stop
	 * and the progress timer.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * The single current custom dialog; each SHOW_* method replaces it, and the Listener codes
	 * fired from its buttons read and cancel whatever it holds at that moment.
	 */
	private CustomDialog customDialogF = null;

	RecordListView context;

	/**
	 * Static, so the receiver and the Listener handlers see the type of the most recently built
	 * list.
	 */
	public static int recordFileType = 0;

	/**
	 * The context must be a RecordListView, because it is cast and its views are used directly;
	 * the receiver registered here is unregistered by BACK or by the background start actions.
	 */
	public RecordList(Context context, int recordFileType) {
		
		if (recordFileType == RecordConfig.BACKGROUND_RECORD_TYPE) {
			IntentFilter intentFilter = new IntentFilter("fetch_result");
			context.registerReceiver(myBroadcastReceiver, intentFilter);
		} 

		// Must come before getData, which reads the intent and the resources through this.context.
		this.context = (RecordListView) context;
		RecordList.recordFileType = recordFileType;
		ListViewConfig.NOW_RECORDFILETYPE = recordFileType;
		// Data is built before the adapter is attached, so the first getCount call never sees a
		// null list.
		data = getData(recordFileType);
		adapter = new RecordListAdapter(context);
		this.context.listView.setAdapter(adapter);

		addListener(recordFileType);
	}

	/**
	 * 增加事件监听器
	 * 
	 * @param recordFileType
	 */
	private void addListener(int recordFileType) {

		/*
		 * 事件监听器
		 */
		this.context.batch.setOnClickListener(new Listener(4));
		// Each code given to a Listener selects a branch in Listener.onClick, for example 7 opens
		// the delete confirm dialog and 4 opens batch mode.
		this.context.del_file.setOnClickListener(new Listener(7));
		this.context.send_mail.setOnClickListener(new Listener(5));

		this.context.move_file.setOnClickListener(new Listener(6));
		this.context.back.setOnClickListener(new Listener(8));

		this.context.play_stop.setOnClickListener(new Listener(10));
		this.context.play_model.setOnClickListener(new Listener(11));
		this.context.play_view.setOnClickListener(new Listener(
				19));

		// The background record buttons are wired only for the background list, matching the
		// receiver registration in the constructor.
		if (recordFileType == RecordConfig.BACKGROUND_RECORD_TYPE) {
			this.context.stop_bg_record.setOnClickListener(new Listener(
					24));
			this.context.start_bg_record.setOnClickListener(new Listener(
					21));
			this.context.start_bg_cloud_record
					.setOnClickListener(new Listener(23));

		}

	}

	/**
	 * Returns an empty list when the private list is opened without the matching password or when
	 * the record file map has no entries, and otherwise one row per file that the map knows about.
	 */
	public List<Map<String, Object>> getData(int recordFileType) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<File> filelist = null;

		// 隐私文件需要密码
		if (recordFileType == RecordConfig.FILE_LIST_PRIVATE) {
			// The password arrives as the "pwd" extra of the launching intent and must equal the
			// stored privacy password; a missing value on either side also yields an empty list.
			Intent intent = this.context.getIntent();
			String password = intent.getStringExtra("pwd");
			String ssfPassword = RecordFileMapUtil.getRecordFileMap()
					.getPrivacyFilePassword();
			if (password == null || ssfPassword == null
					|| !ssfPassword.equals(password)) {
				// 没有密码或者密码错误
				return list;
			}
		}

		// File names in the directory are looked up in this map, so a file without a map entry is
		// never shown.
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		if (rfm.getFilemap().isEmpty()) {
			return list;
		}

		// Normal, call, background and public lists read the normal directory; every other list
		// type reads the privacy directory.
		if (recordFileType == RecordConfig.NORMAL_RECORD_TYPE
				|| recordFileType == RecordConfig.CALL_RECORD_TYPE
				|| recordFileType == RecordConfig.BACKGROUND_RECORD_TYPE
				|| recordFileType == RecordConfig.FILE_LIST_PUBLIC) {
			filelist = AppFile
					.getFileList(new File(
							DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX]));
		} else {

			filelist = AppFile
					.getFileList(new File(
							DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX]));
		}

		// Walks the file list from its last element to its first, so rows appear in the reverse of
		// getFileList's order.
		for (int i = filelist.size() - 1; i >= 0; i--) {

			Map<String, Object> map = new HashMap<String, Object>();
			File file = filelist.get(i);
			String fileName = file.getName();

			/*
			 * 获取文件信息
			 */
			RecorderInf rif = (RecorderInf) rfm.getFilemap().get(fileName);
			if (rif == null) {
				continue;
			}

			// Types other than the three named in the check below are never filtered out, so every
			// mapped file in the privacy directory shows in the list that reads it.
			int fileType = rif.getRecorderType();

			// 类型 2、3、4 的录音只在同类型列表或类型 8 的列表中显示
			if ((fileType == RecordConfig.NORMAL_RECORD_TYPE
					|| fileType == RecordConfig.BACKGROUND_RECORD_TYPE
					|| fileType == RecordConfig.CALL_RECORD_TYPE)
					&& recordFileType != fileType
					&& recordFileType != RecordConfig.FILE_LIST_PUBLIC) {
				continue;
			}

			String recorderStartTime = rif.getRecorderStartTime();// 录音开始时间
			long recorderTime = rif.getRecorderTime();// 录音时长
			String cantactName = rif.getCantactName();
			String localMessage = rif.getLocalMessage();// 联系人信息
			String note = rif.getNote();// 文件备注
			String recordFileClipName = rif.getRecordFileClipName();// 文件剪影名称
			String recordFileName = rif.getRecordFileName();// 文件名
			int callMode = rif.getCallMode();

			map.put("recordFileClipName", recordFileClipName);// 文件剪影名称
			map.put("recordFileName", recordFileName);// 文件名
			map.put("localMessage", localMessage);// 联系人信息
			map.put("note", note);// 文件的note
			map.put("filetype", fileType);
			// Integer division by 1024, so a 1536-byte file shows as "1kb" and a file under 1024
			// bytes as "0kb".
			map.put("filesize", file.length() / 1024 + "kb");
			map.put("recordFileAbsolute", file.getAbsolutePath());
			map.put("file", file);
			map.put("callMode", callMode);

			map.put("more", R.drawable.filelistview_item_more_icon);
			map.put("recordStartTime", recorderStartTime);// 录音开始时间
			map.put("recordTime", AppDateFormat.formatLongToTimeStr(recorderTime));// 录音时长
			// Stores the colour value itself, which the adapter applies with setBackgroundColor.
			map.put("record_bg",
					context.getResources().getColor(
							R.color.listview_item_unselected_bg));
			map.put("cantactName", cantactName);
			map.put("checkState", ListViewConfig.BATCH_UNCHECKED);

			// Private types are the plain type plus 3 (fileEncrypt adds 3 and fileDecrypt
			// subtracts it), so type 2 moved to the private area becomes 5 and gets the private
			// variant of type 2's icon.
			switch (fileType) {
			case 2:
				map.put("record_icon", R.drawable.icon_listview_item_normal_v2);
				break;
			case 5:
				map.put("record_icon",
						R.drawable.icon_listview_item_normal_pvt_v2);
				break;
			case 3:
				map.put("record_icon", R.drawable.icon_listview_item_bg_v2);
				break;
			case 6:
				map.put("record_icon", R.drawable.icon_listview_item_bg_pvt_v2);
				break;
			case 4:
				map.put("record_icon", R.drawable.icon_listview_item_call_v2);
				break;
			case 7:
				map.put("record_icon",
						R.drawable.icon_listview_item_call_pvt_v2);
				break;
			default:
				map.put("record_icon", R.drawable.icon_listview_item_normal_v2);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Runs the transfer off the UI thread, and only after success updates the record, saves the
	 * map, drops the row and deletes the source file, so a failure leaves the source file and the
	 * map as they were.
	 */
	public void fileEncrypt(final File moveFile, final String targetDir) {
		// 处理期间选中项可能变化，按开始时的行处理
		final Map<String, Object> row = data.get(selectedItemIndex);

		// 显示正在加密的Dialog
		final ProgressDialog encrypt = ProgressDialog.show(context,
				getStrRes(R.string.str_31), getStrRes(R.string.str_32), true,
				true);
		// Returning true consumes every key, so the back key cannot dismiss the progress dialog
		// while the work runs.
		encrypt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		// Created on the calling UI thread, so handleMessage runs there and can touch views;
		// message 1 means success and 0 means failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				encrypt.cancel();
				if (msg.what == 1) {

					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(
							row.get("recordFileName"));
					// targetDir is the full target path (directory plus file name), and it is
					// stored as the record's absolute path.
					recordInf.setRecorderType(recordInf.getRecorderType() + 3);
					recordInf.setRecordFileAbsolute(targetDir);

					RecordFileMapUtil.saveRecordFileMap(rfm);

					// 更新列表
					data.remove(row);
					// Removal goes by the row object captured at the start, because the index may
					// point elsewhere by now; cancelCheckedState then stops any playback and
					// clears the selection.
					cancelCheckedState();

					// The source is deleted only after the map has been saved with the new type
					// and path.
					moveFile.delete();
					adapter.notifyDataSetChanged();

					Toast.makeText(context,
							getStrRes(R.string.str_33),
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					Toast.makeText(context,
							getStrRes(R.string.str_34),
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		// This local timer is separate from the playback timer field.
		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					DESLocker.encryptFile("KpfpNA4ftro=",
							moveFile.getAbsolutePath(), targetDir);
					// The two-second pause keeps the progress dialog on screen even when the
					// transfer finishes at once.
					Thread.sleep(2000);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				// Cancelling inside the task stops the one-second repeat after the first run, so
				// the transfer runs only once.
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 0, DateUtils.SECOND_IN_MILLIS);
	}

	/**
	 * Mirror of fileEncrypt: the file goes back to the normal directory and the record type is
	 * lowered by 3, for example from 5 to 2.
	 */
	private void fileDecrypt(final File moveFile, final String targetDir) {
		// 处理期间选中项可能变化，按开始时的行处理
		final Map<String, Object> row = data.get(selectedItemIndex);

		// 显示正在解密的Dialog
		final ProgressDialog encrypt = ProgressDialog.show(context,
				getStrRes(R.string.str_31), getStrRes(R.string.str_35), true,
				true);
		encrypt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				encrypt.cancel();
				if (msg.what == 1) {

					RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
					RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(
							row.get("recordFileName"));
					// Assumes the stored type is one of the private types; subtracting 3 gives
					// back the matching plain type.
					recordInf.setRecorderType(recordInf.getRecorderType() - 3);
					recordInf.setRecordFileAbsolute(targetDir);

					RecordFileMapUtil.saveRecordFileMap(rfm);

					// 更新列表
					data.remove(row);
					cancelCheckedState();

					moveFile.delete();
					adapter.notifyDataSetChanged();

					Toast.makeText(context,
							getStrRes(R.string.str_33),
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					Toast.makeText(context,
							getStrRes(R.string.str_34),
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				try {
					DESLocker.decryptFile("KpfpNA4ftro=",
							moveFile.getAbsolutePath(), targetDir);
					Thread.sleep(2000);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 0, DateUtils.SECOND_IN_MILLIS);
	}

	/**
	 * Presents the static data list; rows are looked up by position in data, so getItem and
	 * getItemId are not used for lookups here.
	 */
	public class RecordListAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public RecordListAdapter(Context context) {
			mInflater = LayoutInflater.from(RecordList.this.context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The holder is kept in an adapter field and reassigned on every getView call.
		 */
		ViewHolder holder = null;

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row view is inflated only when there is none to recycle; its child views are
			// found once and kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.file_list_item_v2, null);
				holder.recordType = (ImageView) convertView
						.findViewById(R.id.recordType);
				holder.recordName = (TextView) convertView
						.findViewById(R.id.recordName);
				holder.recordTime = (TextView) convertView
						.findViewById(R.id.recordTime);
				holder.recordStartTime = (TextView) convertView
						.findViewById(R.id.recordStartTime);
				holder.more = (ImageView) convertView
						.findViewById(R.id.more);
				holder.callMode = (ImageView) convertView
						.findViewById(R.id.callMode);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.recordType.setImageResource((Integer) data.get(position)
					.get("record_icon"));
			holder.recordName.setText((String) data.get(position).get(
					"recordFileClipName"));
			holder.recordTime.setText((String) data.get(position).get("recordTime"));
			holder.recordStartTime.setText((String) data.get(position).get(
					"recordStartTime"));
			// callMode 0 shows the outgoing icon and 1 the incoming icon; any other value clears
			// the image, so a recycled view never keeps an old icon.
			if((Integer)data.get(position).get("callMode") == 0){
				holder.callMode.setImageResource(R.drawable.icon_call_out_v2);  
			}else if((Integer)data.get(position).get("callMode") == 1){
				holder.callMode.setImageResource(R.drawable.icon_call_in_v2);  
			}else {
				holder.callMode.setImageBitmap(null);
			}
			holder.itemLayout.setBackgroundColor((Integer) data.get(position)
					.get("record_bg"));
			holder.more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping "more" on the selected row opens the detail screen; on any other row
					// it selects that row first.
					if (selectedItemIndex == position) {
						showMoreInfView();
					} else {
						itemClick(position);
						RecordList.this.adapter.notifyDataSetChanged();
					}
				}
			});

			holder.itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The first tap selects a row, and the next taps on the same row play, pause
					// and resume it through itemClick.
					itemClick(position);

					adapter.notifyDataSetChanged();
				}
			});

			holder.itemLayout
					.setOnLongClickListener(new OnLongClickListener() {

						// The long press is handled (returns true) only on the selected row, where
						// it opens the action menu.
						@Override
						public boolean onLongClick(View v) {
							// 长按弹出选择列表
							if (position == selectedItemIndex) {
								showDialogList();
								return true;
							}
							return false;
						}
					});
			return convertView;
		}
	}

	class ViewHolder {
		public ImageView recordType;
		public TextView recordName;
		public TextView recordTime;
		public TextView recordStartTime;
		public ImageView more;
		public RelativeLayout itemLayout;
		public ImageView callMode;
	}

	class Listener implements OnClickListener {
		private int eventCode;

		public Listener(int eventCode) {
			this.eventCode = eventCode;
		}

		@Override
		public void onClick(View v) {

			// Codes 5 to 19 come from the screen's buttons, 13 to 20 from the long-press menu, 1
			// to 3 and 22 from confirm dialogs, and 21 to 24 from the background record buttons;
			// an unknown code does nothing.
			switch (eventCode) {
			// TOP NORMAL
			case 5:
				Toast.makeText(context, getStrRes(R.string.str_125),
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				SHOW_MOVE_FILE_DIALOG();
				break;
			case 7:
				SHOW_DEL_FILE_DIALOG();
				break;
			case 8:
				BACK();
				break;
			case 4:
				BATCH();
				break;
			case 10:
				PLAY_STOP();
				break;
			case 11:
				CHANGE_MODEL();
				break;
			case 19:
				PLAY_VIEW_CLICK();
				break;
			// DIALOGLIST
			case 13:
				DIALOG_LIST_SEND();
				break;
			case 14:
				DIALOG_LIST_MOVE();
				break;
			case 15:
				DIALOG_LIST_DEL();
				break;
			case 16:
				DIALOG_LIST_RENAME();
				break;
			case 17:
				DIALOG_LIST_CANCEL();
				break;

			case 20:
				SHOW_RENAME_FILE_DIALOG();
				break;

			// OTHER
			case 1:
				SEND_FILE();
				break;
			case 2:
				MOVE_FILE();
				break;
			case 3:
				DEL_FILE();
				break;
			case 22:
				SETTING_MAIL();
				break;
			case 23:
				START_BG_CLOUD_RECORD();
				break;
			case 24:
				STOP_BG_RECORD();
				break;
			case 21:
				START_BG_RECORD();
				break;

			default:
			}

		}

		/**
		 * Only result 0 from CloudeTransfer.isCloudTransferAvailable starts the service; 1, 2 and
		 * 3 each show their own toast, and any other value does nothing.
		 */
		private void START_BG_CLOUD_RECORD() {

			switch (CloudeTransfer.isCloudTransferAvailable()) {
			case 0: {
				// 显示停止键
				context.stop_layout.setVisibility(View.VISIBLE);
				Intent startIntent = new Intent(context,
						BackgroundRecordService.class); // 启动服务
				startIntent.putExtra("cloud_record", true);
				// The service is started before the receiver is unregistered and the application
				// exits, so recording continues after this screen is gone.
				context.startService(startIntent);

				// 避免 收到广播通知
				context.unregisterReceiver(RecordList.this.myBroadcastReceiver);

				// 退出应用程序
				RecordApplication.getInstance().exit();
				break;
			}
			case 1:
				Toast.makeText(context,
						R.string.prompt_nonetwork,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, R.string.str_14,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context,
						R.string.prompt_transfer_running,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		/**
		 * Same sequence as the cloud start but with the "cloud_record" extra set to false; it is
		 * wired only on the background list, where the receiver was registered, so the unregister
		 * call has a matching registration.
		 */
		private void START_BG_RECORD() {

			// 显示停止键
			context.stop_layout.setVisibility(View.VISIBLE);
			Intent startIntent = new Intent(context,
					BackgroundRecordService.class); // 启动服务
			startIntent.putExtra("cloud_record", false);
			context.startService(startIntent);

			// 避免 收到广播通知
			context.unregisterReceiver(RecordList.this.myBroadcastReceiver);

			// 退出应用程序
			RecordApplication.getInstance().exit();
		}

		/**
		 * Sending "fetch_result" after stopping the service makes this class's own receiver
		 * rebuild the background list.
		 */
		private void STOP_BG_RECORD() {

			Intent stopIntent = new Intent(context,
					BackgroundRecordService.class);
			context.stopService(stopIntent);
			context.stop_layout.setVisibility(View.INVISIBLE);
			context.sendBroadcast(new Intent("fetch_result"));
		}

		/**
		 * The current dialog is closed first so it does not stay on screen under the settings
		 * activity.
		 */
		private void SETTING_MAIL() {
			// 如果有自定义 Dialog 是时候就就将他取消掉
			if (customDialogF != null && customDialogF.isShowing()) {
				customDialogF.cancel();
			}

			Intent setting_m = new Intent(context,
					MailSettingActivity.class);
			context.startActivity(setting_m);
		}

		/**
		 * Reached from the long-press menu, so customDialogF holds the menu here and is cancelled
		 * before the rename dialog replaces it.
		 */
		private void SHOW_RENAME_FILE_DIALOG() {

			customDialogF.cancel();

			customDialogF = new CustomDialog(context,
					R.layout.confirm_dialog_rename_v2,
					R.style.Theme_dialog);
			customDialogF
					.setTitle(getStrRes(R.string.str_40));
			
			String oldName = data.get(selectedItemIndex).get(
					"recordFileClipName").toString();
			// The old clip name is stored as the edit field's tag so DIALOG_LIST_RENAME can tell
			// whether the name changed.
			customDialogF.newFileName.setTag(oldName);
			customDialogF.newFileName.setText((CharSequence) data.get(selectedItemIndex).get(
					"recordFileClipName"));
			customDialogF.setPositiveListener(new Listener(
					16));
			customDialogF.setNegativeListener(customDialogF);

			// 设置Dialog 的宽和高
			LayoutParams params = customDialogF.getWindow().getAttributes();
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The dialog is 90 percent of the screen width, for example 648 px on a 720 px wide
			// display, and as tall as its content.
			params.width = (int) (metric.widthPixels * 0.9);
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			customDialogF.getWindow().setAttributes(params);
		}

		/**
		 * 播放窗口点击事件
		 */
		private void PLAY_VIEW_CLICK() {

		}

		private void DIALOG_LIST_CANCEL() {
			customDialogF.cancel();
		}

		/**
		 * An empty or unchanged name does nothing and leaves the dialog open.
		 */
		private void DIALOG_LIST_RENAME() {
			String newName = customDialogF.newFileName.getText().toString().trim();
			String oldName = customDialogF.newFileName.getTag().toString();
			if (newName.equals("") || newName.equals(oldName)) {

			} else {
				
				// 修改文件名称
				// 修改存储结构
				Map<String, Object> map = data.get(selectedItemIndex);
				
				RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
				RecorderInf recordInf = (RecorderInf) rfm.getFilemap().get(
						map.get("recordFileName"));
				
				int newNameLength = newName.length();
				String oldFileName = map.get("recordFileName").toString();
				// Characters 1 and 2 of the stored file name are taken as the clip name's length
				// written with two digits.
				String oldNameLengthStr = oldFileName.substring(1, 3);
				
				String newNameLengthStr = null;
				// A name of 7 characters gives "07" and a name of 12 gives "12"; if the old clip
				// "memo" sits behind "04", the part "04memo" becomes "07meeting" and the rest of
				// the file name is kept.
				if(newNameLength < 10){
					newNameLengthStr = "0"+newNameLength;
				}else{
					newNameLengthStr = String.valueOf(newNameLength);
				}
				// 文件名中的名称部分按原文替换
				String newFileName = map.get("recordFileName").toString()
						.replaceFirst(Pattern.quote(oldNameLengthStr +map.get("recordFileClipName").toString()),
								Matcher.quoteReplacement(newNameLengthStr+newName));
				File oldFile = new File(map.get("recordFileAbsolute")
						.toString());
				// The new file sits in the same directory as the old one.
				File newFile = new File(oldFile.getParent() + "/"
						+ newFileName);
				// 新名称已被占用或无法改名时不保存
				if (newFile.exists() || !oldFile.renameTo(newFile)) {
					return;
				}
				
				// 保存记录数据
				recordInf.setRecordFileName(newFileName);
				recordInf.setRecordFileClipName(newName);
				recordInf.setRecordFileAbsolute(newFile.getAbsolutePath());
				
				map.put("recordFileClipName", newName);
				map.put("recordFileName", newFileName);
				map.put("recordFileAbsolute", newFile.getAbsolutePath());
				
				// The record map is keyed by file name, so the entry is moved from the old key to
				// the new one before saving.
				rfm.getFilemap().remove(oldFileName);
				rfm.getFilemap().put(recordInf.getRecordFileName(), recordInf);
				// The open play view shows the clip name, so it is refreshed if it is visible.
				RecordFileMapUtil.saveRecordFileMap(rfm);
				
				// 刷新视图
				if(context.play_view.getVisibility() == View.VISIBLE){
					context.play_recordName.setText(newName);
				}
				
				DIALOG_LIST_CANCEL();
			}
		}

		/**
		 * The menu dialog is cancelled first, then the confirm dialog takes its place in
		 * customDialogF; the move and send entries below work the same way.
		 */
		private void DIALOG_LIST_DEL() {
			DIALOG_LIST_CANCEL();
			SHOW_DEL_FILE_DIALOG();
		}

		private void DIALOG_LIST_MOVE() {
			DIALOG_LIST_CANCEL();
			SHOW_MOVE_FILE_DIALOG();
		}

		private void DIALOG_LIST_SEND() {

			DIALOG_LIST_CANCEL();
			SHOW_SEND_FILE_DIALOG();
		}

		private void CHANGE_MODEL() {

			// 在通时
			if (context.play_model.getTag().equals("MODE_IN_CALL")) {
				// The button's tag holds the current audio mode name; each click switches between
				// MODE_IN_CALL and MODE_NORMAL and swaps the icon to match.
				context.audioManager.setMode(AudioManager.MODE_NORMAL);
				context.play_model.setTag("MODE_IN_NORMAL");
				context.play_model
						.setImageResource(R.drawable.mode_in_normal);
			} else {
				context.audioManager.setMode(AudioManager.MODE_IN_CALL);
				context.play_model.setTag("MODE_IN_CALL");
				context.play_model.setImageResource(R.drawable.mode_in_call);
			}
		}

		/**
		 * Needs a selected row, because the pause icon is set on data at selectedItemIndex.
		 */
		private void PLAY_STOP() {
			stop();
			data.get(selectedItemIndex).put("record_icon",
					R.drawable.icon_listview_item_pause_v2);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Unregisters only for the background list, as the constructor registers only there; exit
		 * restores the selected row before the activity finishes.
		 */
		private void BACK() {

			if (recordFileType == RecordConfig.BACKGROUND_RECORD_TYPE) {
				context.unregisterReceiver(RecordList.this.myBroadcastReceiver);

			}

			exit();
			context.finish();
		}

		/**
		 * Batch mode opens only while the play view is hidden; the selection is cleared first.
		 */
		private void BATCH() {
			if (context.play_view.getVisibility() != View.VISIBLE) {
				exit();
				Intent batchIntent = new Intent(context,
						RecordBatchView.class);
				context.startActivity(batchIntent);
			}
		}

		/**
		 * With no row selected it only shows a toast; otherwise the confirm button sends code 3,
		 * which runs DEL_FILE.
		 */
		private void SHOW_DEL_FILE_DIALOG() {
			if (selectedItemIndex == -1) {
				Toast.makeText(context,
						getStrRes(R.string.str_20),
						Toast.LENGTH_SHORT).show();
			} else {

				customDialogF = new CustomDialog(context,
						R.layout.confirm_dialog_v2, R.style.Theme_dialog);
				customDialogF
						.setTitle(getStrRes(R.string.prompt));
				// The first "x" in the message is replaced by the clip name, and quoteReplacement
				// keeps any "$" or "\" in the name literal.
				customDialogF.setContent(getStrRes(R.string.str_18)
						.replaceFirst(
								"x",
								Matcher.quoteReplacement((String) data.get(selectedItemIndex).get(
										"recordFileClipName"))));
				customDialogF.setPositiveListener(new Listener(3));
				customDialogF.setNegativeListener(customDialogF);

				// 设置Dialog 的宽和高
				LayoutParams params = customDialogF.getWindow()
						.getAttributes();
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				params.width = (int) (metric.widthPixels * 0.9);
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				customDialogF.getWindow().setAttributes(params);
			}
		}

		/**
		 * 具体删除动作
		 */
		private void DEL_FILE() {

			// 单个删除文件
			File delFile = new File((String) data.get(selectedItemIndex).get(
					"recordFileAbsolute"));
			// A missing file is skipped, but its map entry and row are still removed.
			if (delFile.exists()) {
				delFile.delete();
			}

			RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
			rfm.getFilemap().remove(
					data.get(selectedItemIndex).get("recordFileName"));

			RecordFileMapUtil.saveRecordFileMap(rfm);

			// The row is removed by index before cancelCheckedState, because that call resets
			// selectedItemIndex to -1.
			data.remove(selectedItemIndex);
			cancelCheckedState();

			adapter.notifyDataSetChanged();
			customDialogF.cancel();
			Toast.makeText(context, getStrRes(R.string.str_24), Toast.LENGTH_SHORT)
					.show();
		}

		/**
		 * With no row selected it only shows a toast; the confirm button sends code 2, which runs
		 * MOVE_FILE.
		 */
		private void SHOW_MOVE_FILE_DIALOG() {

			if (selectedItemIndex == -1) {
				Toast.makeText(context,
						getStrRes(R.string.str_20), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// When the list type is not 9, VERSION_TYPE is 0 and the privacy directory already
			// holds 5 or more files, the move is refused with a toast that puts "5" into the
			// message.
			if (recordFileType != 9
					&& AppFile.getPrivacyfileNum() >= 5
					&& VersionsConfig.VERSION_TYPE == 0) {
				Toast.makeText(
						context,
						getStrRes(R.string.str_26).replaceFirst(
								"x", "5"), Toast.LENGTH_SHORT).show();

			} else {
				customDialogF = new CustomDialog(context,
						R.layout.confirm_dialog_v2, R.style.Theme_dialog);
				customDialogF
						.setTitle(getStrRes(R.string.prompt));

				String dialogContent = null;

				if (recordFileType == RecordConfig.FILE_LIST_PRIVATE) {
					dialogContent = getStrRes(R.string.str_27);
				} else {
					dialogContent = getStrRes(R.string.str_28);
				}
				customDialogF.setContent(dialogContent);
				customDialogF.setPositiveListener(new Listener(2));
				customDialogF.setNegativeListener(customDialogF);

				// 设置Dialog 的宽和高
				LayoutParams params = customDialogF.getWindow()
						.getAttributes();
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				params.width = (int) (metric.widthPixels * 0.9);
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				customDialogF.getWindow().setAttributes(params);
			}
		}

		/**
		 * 移动文件逻辑
		 */
		public void MOVE_FILE() {

			// Called from the confirm dialog, so the row chosen when that dialog opened is still
			// selected here.
			File moveFile = new File((String) data.get(selectedItemIndex).get(
					"recordFileAbsolute"));

			// 手动录音 通话录音 后台录音
			if (recordFileType == RecordConfig.FILE_LIST_PRIVATE) {
				// The target path is the directory string with the file name appended directly, no
				// separator added here; from the private list the file goes back to the normal
				// directory, from any other list into the privacy directory.
				fileDecrypt(moveFile,
						DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX]
								+ moveFile.getName());
			} else {
				fileEncrypt(moveFile,
						DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX]
								+ moveFile.getName());
			}

			// The dialog closes at once, while the transfer keeps running behind its own progress
			// dialog.
			customDialogF.cancel();
		}

		/**
		 * 显示发送录音的 Dialog
		 */
		public void SHOW_SEND_FILE_DIALOG() {

			// With no row selected it only shows a toast.
			if (selectedItemIndex == -1) {
				Toast.makeText(context,
						getStrRes(R.string.str_20), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Without a stored mail address the user is offered the mail settings (code 22)
			// instead of the send dialog.
			if (RecordFileMapUtil.getRecordFileMap().getMail_address() == null) {
				SHOW_SETTING_MAIL_CONFIRM_DIALOG();
			} else {
				customDialogF = new CustomDialog(context,
						R.layout.confirm_dialog_mai_v2, R.style.Theme_dialog);
				customDialogF
						.setTitle(getStrRes(R.string.prompt));
				customDialogF.setContent(getStrRes(R.string.str_29));
				customDialogF.setPositiveListener(new Listener(1));
				customDialogF.setNegativeListener(customDialogF);

				// 设置Dialog 的宽和高
				LayoutParams params = customDialogF.getWindow()
						.getAttributes();
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				params.width = (int) (metric.widthPixels * 0.9);
				params.height = LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				customDialogF.getWindow().setAttributes(params);
			}
		}

		public void SHOW_SETTING_MAIL_CONFIRM_DIALOG() {

			customDialogF = new CustomDialog(context,
					R.layout.confirm_dialog_v2, R.style.Theme_dialog);
			customDialogF
					.setTitle(getStrRes(R.string.prompt));
			customDialogF.setContent(getStrRes(R.string.str_30));
			customDialogF.setPositiveListener(new Listener(22));
			customDialogF.setNegativeListener(customDialogF);

			// 设置Dialog 的宽和高
			LayoutParams params = customDialogF.getWindow().getAttributes();
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			params.width = (int) (metric.widthPixels * 0.9);
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			customDialogF.getWindow().setAttributes(params);
		}

		/**
		 * Sends only the selected file; the file list and the receive address taken from the
		 * dialog are put into static ListViewConfig fields before the service is started by its
		 * action string.
		 */
		public void SEND_FILE() {

			File sendFile = new File((String) data.get(selectedItemIndex).get(
					"recordFileAbsolute"));

			List<File> mailFileList = new ArrayList<File>();
			mailFileList.add(sendFile);

			ListViewConfig.mailFileList = mailFileList;
			ListViewConfig.receive_email = customDialogF.getReceiveEmail();

			Intent intent = new Intent("com.yh.service.SendMailService");
			context.startService(intent);

			customDialogF.cancel();
		}

	}

	/**
	 * Builds the long-press menu; its five entries map to codes 13 (send), 14 (move), 15 (delete),
	 * 20 (rename) and 17 (close).
	 */
	private void showDialogList() {

		customDialogF = new CustomDialog(context,
				R.layout.recordlistview_dialog_list_v2,
				R.style.Theme_dialog);

		// 设置Dialog 的宽和高
		LayoutParams params = customDialogF.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		customDialogF.getWindow().setAttributes(params);

		customDialogF.dialoglist_sendFile.setOnClickListener(new Listener(
				13));
		customDialogF.dialoglist_moveFile.setOnClickListener(new Listener(
				14));
		customDialogF.dialoglist_delFile.setOnClickListener(new Listener(
				15));
		customDialogF.dialoglist_renameFile.setOnClickListener(new Listener(
				20));
		customDialogF.dialoglist_cancel.setOnClickListener(new Listener(
				17));
	}

	/**
	 * Tapping the selected row cycles stop to play, play to pause and pause to play; tapping
	 * another row restores the old row's look, stops its playback and selects the new row.
	 */
	private void itemClick(int index) {

		if (index == selectedItemIndex) {
			if (playState == 0) {

				// Private files are played through a temporary decrypted copy, so the icon and the
				// play view are updated later in tempDecryptPlay's handler.
				if (recordFileType == RecordConfig.FILE_LIST_PRIVATE) {
					tempDecryptPlay((String) data.get(index).get("recordFileAbsolute"));
				} else {
					play((String) data.get(index).get("recordFileAbsolute"));
					// play leaves playState at 0 when it fails, so the icon and the play view
					// change only after a successful start.
					if (playState == 1) {
						data.get(index).put("record_icon",
								R.drawable.icon_listview_item_play_v2);
						showPlayView();
					}
				}

			} else if (playState == 2) {
				resume();
				data.get(index).put("record_icon",
						R.drawable.icon_listview_item_play_v2);
			} else if (playState == 1) {
				pause();
				data.get(index).put("record_icon",
						R.drawable.icon_listview_item_pause_v2);
			}
		} else {
			// The previous row's background and saved icon are put back before its selection is
			// cleared.
			if (selectedItemIndex != -1) {

				data.get(selectedItemIndex).put(
						"record_bg",
						context.getResources().getColor(
								R.color.listview_item_unselected_bg));
				data.get(selectedItemIndex).put("record_icon",
						selectedItemTypeIcon);
				cancelCheckedState();
			}

			checkItem(index);
		}
	}

	/**
	 * Stops playback only when something is playing or paused; with no row selected it does
	 * nothing.
	 */
	private void cancelCheckedState() {

		if (selectedItemIndex != -1) {
			if (playState == 1 || playState == 2) {
				stop();
			}
			cancelCheckedItem(selectedItemIndex);
		}

	}

	/**
	 * On any failure the exception is printed and playState stays 0, which itemClick checks.
	 */
	private void play(String fileDir) {

		try {
			// The stream is kept in a field so stop can close it after the player is reset.
			fileInputStream = new FileInputStream(fileDir);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();
			context.play_view.setVisibility(View.VISIBLE);
			playState = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 显示进度条 临时解密播放
	 * 
	 * @param fileDir
	 *            要播放的录音文件
	 */
	private void tempDecryptPlay(final String fileDir) {

		// 显示正在解密的Dialog
		final ProgressDialog encrypt = ProgressDialog.show(context,
				getStrRes(R.string.str_41), getStrRes(R.string.str_08), true,
				true);
		// Swallows every key so the decrypt dialog cannot be dismissed with the back key.
		encrypt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});

		// Only message 1 starts playback; on message 0 the dialog is dismissed and nothing else
		// happens.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				encrypt.cancel();
				if (msg.what == 1) {
					try {
						// Every private playback uses the same temporary file name in the temp
						// directory, and stop deletes that file.
						play(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_TEMP_INDEX]
								+ "temp_play_file.ogg");
						/*
						 * 更新显示
						 */
						data.get(selectedItemIndex).put("record_icon",
								R.drawable.icon_listview_item_play_v2);
						adapter.notifyDataSetChanged();
						showPlayView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		final Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				try {
					// The selected file is decrypted into the temporary file, then a one-second
					// pause keeps the dialog visible before the handler plays it.
					DESLocker.decryptFile("KpfpNA4ftro=", fileDir,
							DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_TEMP_INDEX]
									+ "temp_play_file.ogg");
					Thread.sleep(1 * 1000);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 0, DateUtils.SECOND_IN_MILLIS);
	}

	/**
	 * Called only from itemClick when playState is 2.
	 */
	private void resume() {
		mediaPlayer.start();
		playState = 1;
	}

	/**
	 * Called only from itemClick when playState is 1.
	 */
	private void pause() {
		mediaPlayer.pause();
		playState = 2;
	}

	/**
	 * Does nothing when already stopped, so it can be called more than once, for example by the
	 * completion listener and then by cancelCheckedState.
	 */
	public void stop() {
		if (playState == 2 || playState == 1) {
			// Stops the progress ticks before the player is reset, so the tick handler does not
			// read a reset player.
			timer.cancel();
			mediaPlayer.stop();
			mediaPlayer.reset();
			context.play_view.setVisibility(View.INVISIBLE);
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The temporary decrypted copy exists only for private playback and is removed here.
			if (recordFileType == RecordConfig.FILE_LIST_PRIVATE) {
				File tempFile = new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_TEMP_INDEX]
						+ "temp_play_file.ogg");
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
			playState = 0;
		}
	}

	/**
	 * Only clears the selection; the index argument is not read.
	 */
	private void cancelCheckedItem(int checkedItemIndex) {
		selectedItemIndex = -1;
	}

	/**
	 * The row's current icon is saved before the pause icon replaces it, so exit and itemClick can
	 * restore it later.
	 */
	private void checkItem(int checkItemIndex) {
		selectedItemIndex = checkItemIndex;
		selectedItemTypeIcon = (Integer) data.get(checkItemIndex).get(
				"record_icon");
		data.get(checkItemIndex).put(
				"record_bg",
				context.getResources().getColor(
						R.color.listview_item_selected_bg));
		data.get(checkItemIndex).put("record_icon",
				R.drawable.icon_listview_item_pause_v2);
	}

	/**
	 * Restores the selected row's background and icon, then stops playback and clears the
	 * selection.
	 */
	public void exit() {
		if (selectedItemIndex != -1) {
			data.get(selectedItemIndex).put(
					"record_bg",
					context.getResources().getColor(
							R.color.listview_item_unselected_bg));
			data.get(selectedItemIndex).put("record_icon",
					selectedItemTypeIcon);
			cancelCheckedState();
		}

	}

	/**
	 * 显示播放界面
	 */

	private void showPlayView() {

		context.play_view.setVisibility(View.VISIBLE);

		// The seek bar's tag is true while the user drags it, and the progress ticks leave the bar
		// alone during a drag.
		context.seekBar.setTag(false);
		context.play_recordTime.setText(AppDateFormat
				.formatLongToTimeStr(Long.valueOf(mediaPlayer.getDuration())));
		context.play_recordName.setText((CharSequence) data.get(selectedItemIndex).get(
				"recordFileClipName"));
		// Duration and progress are both in milliseconds, so a 90-second recording gives a maximum
		// of 90000.
		context.seekBar.setMax(mediaPlayer.getDuration());

		context.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				context.seekBar.setTag(true);

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player jumps to the position where the drag ended, then automatic progress
				// updates resume.
				mediaPlayer.seekTo(context.seekBar.getProgress());
				context.seekBar.setTag(false);
			}
		});

		// On natural end the ticks stop, the selected row shows the pause icon and stop releases
		// the player.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				timer.cancel();

				if (selectedItemIndex != -1) {
					data.get(selectedItemIndex).put("record_icon",
							R.drawable.icon_listview_item_pause_v2);
				}

				adapter.notifyDataSetChanged();
				context.play_view.setVisibility(View.INVISIBLE);
				stop();
			}
		});

		// Runs on the UI thread, so the timer thread only sends empty messages and all view
		// updates happen here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				context.play_playTime
						.setText(AppDateFormat.formatLongToTimeStr(Long.valueOf(mediaPlayer
								.getCurrentPosition())));

				if (!(Boolean) context.seekBar.getTag()) {
					context.seekBar.setProgress(mediaPlayer
							.getCurrentPosition());
				}
			}
		};

		timer = new Timer();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				// Ticks while paused send nothing, so the display stays on the paused position.
				if (mediaPlayer.isPlaying()) {
					handler.sendEmptyMessage(0);
				}
			}
		};

		// Ticks every 8 ms from the start; the period is fixed and does not depend on the
		// recording.
		timer.schedule(timerTask, 0, 8);

	}

	/**
	 * 浏览更多信息
	 */
	private void showMoreInfView() {
		// Passes only the row index, which points into the static data list.
		Intent infIntent = new Intent(context, MoreInfActivity.class);
		infIntent.putExtra("selectedItemIndex", selectedItemIndex);
		context.startActivity(infIntent);
	}
}
