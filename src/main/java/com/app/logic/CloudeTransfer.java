/*
 * Runs a screen for recordings stored on a server: it checks the network and the user's
 * authorisation, connects a socket, queries recordings for one day or for all dates, and lists
 * them. It can also ask the server to delete a recording, start a download service, and play a
 * downloaded file with MediaPlayer. Socket events arrive as notices in handlerNotice and are
 * mostly passed as messages to the private handler, which updates the dialogs and the list on the
 * thread that owns it. The static cloudList of maps is the single data source: loadingData
 * rebuilds it, and MyAdapter, the click logic and playback all read and change its entries.
 * Playback state lives in playState, selectedItemIndex and playFileNameNow, so stop() must run
 * before the list changes under a playing item.
 */
package com.app.logic;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.notice.INoticeHandler;
import com.notice.Notice;
import com.notice.NoticeManager;
import com.qb.connect.Connectivity;
import com.qb.model.User;
import com.qb.util.AuthHelper;
import com.qb.util.PriceHelper;
import com.yh.app.CloudeTransferView;
import com.yh.app.R;
import com.yh.app.RecordApplication;
import com.yh.config.DirecotoryConfig;
import com.yh.dateformat.AppDateFormat;
import com.yh.dialog.CustomDialog;
import com.yh.recorder.RecordFileMap;
import com.yh.service.CloudFetchService;
import com.yh.service.CloudTransferService;
import com.yh.util.CommonUtil;
import com.yh.util.RecordFileMapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import priradex.netrecorder.net.NetProtocol;
import priradex.netrecorder.net.SendPacker;
import priradex.netrecorder.net.SocketManager;
import priradex.netrecorder.vo.AuthResVO;
import priradex.netrecorder.vo.RecordDelVO;
import priradex.netrecorder.vo.RecordQueryVO;
import priradex.netrecorder.vo.RecordVO;
import priradex.netrecorder.vo.VOCenter;

/**
 * 云服务<br/>
 * 
 */
public class CloudeTransfer implements INoticeHandler {

	public static boolean IS_IN_CLOUD_VIEW = false; // 标示云服务界面是否。（用来确定是否把下载的文件添加到列表中去）

	// 查询 用户认证结果
	public static final byte AUTH_SUCCESS = 0;
	public static final byte AUTH_FAIL = 1;
	/**
	 * The values 1, 100 and 101 equal the handler cases that show a login-failure text, because
	 * handlerNotice sends an auth result straight through as the message code.
	 */
	public static final byte AUTH_NOT_MATCH = 100;
	public static final byte AUTH_NOT_EXIST = 101;

	// Map的key
	public static List<Map<String, Object>> cloudList = new ArrayList<Map<String, Object>>();
	/**
	 * Points at the cloudList entry whose download was last confirmed, so that fetchHandler can
	 * mark that same entry as downloaded.
	 */
	public static Map<String, Object> fetchMap; // key:isDown->boolean

	/**
	 * Static so that the static fetchHandler can redraw the list; each new instance replaces it
	 * with an adapter built for its own view.
	 */
	public static MyAdapter adapter;

	// handler消息
	private static final int LOADING_TIMEOUT = -1;
	/**
	 * The internal handler codes are negative so they stay apart from the positive codes it also
	 * gets: 1, 2, 3, 8, 20, 100 and 101.
	 */
	private static final int DELFILE_TIMEOUT = -2;
	private static final int DELFILE_REUSLT = -3;

	private int flow = 0;

	/**
	 * The day currently shown and queried. Calendar months are 0-based, so every query and label
	 * adds 1 to MONTH.
	 */
	private Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	/**
	 * On message 10 it sets isDown on fetchMap and redraws the list, so the download icon
	 * disappears. It needs fetchMap and adapter to be set first; the download dialog and the
	 * constructor set them.
	 */
	public static Handler fetchHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				fetchMap.put("isDown", true);
				adapter.notifyDataSetChanged();
			}

		};
	};

	// 当前日期
	private int now_year = dateAndTime.get(Calendar.YEAR);
	/**
	 * Mirrors dateAndTime with a 0-based month. onDateSet compares against it to skip a query when
	 * the picked day did not change.
	 */
	private int now_month = dateAndTime.get(Calendar.MONTH); // YUEFEN WUCHA
	private int now_day = dateAndTime.get(Calendar.DAY_OF_MONTH);
	/** 数据加载提示框 */
	private ProgressDialog loadingDataPd = null;
	/**
	 * The progress dialog for a pending delete. DELFILE_TIMEOUT and DELFILE_REUSLT both act on it,
	 * and whichever arrives first cancels it.
	 */
	private ProgressDialog delFilePd = null;
	private ProgressDialog loginPd = null;
	CloudeTransferView context;

	/**
	 * Connects only when both the network and the authorisation check pass; each failing check
	 * shows its own dialog. The adapter is created and attached in either case, so the list stays
	 * bound to cloudList even when no query is sent.
	 */
	public CloudeTransfer(CloudeTransferView context) {
		IS_IN_CLOUD_VIEW = true;
		this.context = context;
		// 判断网络，判断用户是否认证
		if (checkNetWork() && authLogin()) {
			connectServer();
		}
		adapter = new MyAdapter(context);
		this.context.filelist.setAdapter(adapter);
	}

	/**
	 * Returns 0 when transfer can go ahead, otherwise the first failing check: 1 for no network, 2
	 * for no second user, 3 while CloudTransferService reports a transfer in progress.
	 */
	public static int isCloudTransferAvailable() {
		if (!Connectivity.isNetworkAvailable(RecordApplication.getInstance())) {
			return 1;
		}
		if (RecordApplication.getUser_2() == null) {
			return 2;
		}
		if (CloudTransferService.IS_TRANSFER) {
			return 3;
		}
		return 0;
	}

	/**
	 * Fires through DELFILE_TIMEOUT 10 s after a delete request. If handleDelReuslt has already
	 * cancelled the dialog, isShowing is false and nothing happens; otherwise the wait is treated
	 * as a timeout and the str_07 dialog replaces the spinner.
	 */
	private void checkDelFileTimeOut(final ProgressDialog Pd) {
		if (Pd != null) {
			if (Pd.isShowing()) {
				Pd.cancel();
				// 等待超时
				final CustomDialog confirmDialog = new CustomDialog(context,
						R.layout.confirm_dialog_single_v2, R.style.Theme_dialog); // 网络超时对话框
				confirmDialog.setTitle(CommonUtil.getStrRes(R.string.prompt));
				confirmDialog.setContent(CommonUtil.getStrRes(R.string.str_07));
				confirmDialog
						.setPositiveListener(new View.OnClickListener() {
							public void onClick(View v) {
								confirmDialog.cancel();
							}
						});
				// Each dialog here takes 90% of the screen width and wraps its height; on a
				// 1080-pixel-wide screen, (int)(1080 * 0.9) gives 972.
				WindowManager.LayoutParams params = confirmDialog.getWindow()
						.getAttributes();
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				params.width = (int) (metric.widthPixels * 0.9);
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				confirmDialog.getWindow().setAttributes(params);
			}
		}
	}

	// 检查网络是否超时
	private void checkLoadingTimeout(final ProgressDialog Pd) {
		// Same guard as checkDelFileTimeOut, for the loading dialog. A query reply that arrives
		// within 10 s closes the dialog through handler case 8, so only a reply that never arrives
		// leads to the str_04 dialog.
		if (Pd != null) {
			if (Pd.isShowing()) {
				Pd.cancel();
				// 等待超时
				final CustomDialog confirmDialog = new CustomDialog(context,
						R.layout.confirm_dialog_single_v2, R.style.Theme_dialog); // 网络超时对话框
				confirmDialog.setTitle(CommonUtil.getStrRes(R.string.prompt));
				confirmDialog.setContent(CommonUtil.getStrRes(R.string.str_04));
				confirmDialog
						.setPositiveListener(new Listener(Listener.CANCEL));
				WindowManager.LayoutParams params = confirmDialog.getWindow()
						.getAttributes();
				DisplayMetrics metric = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				params.width = (int) (metric.widthPixels * 0.9);
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				confirmDialog.getWindow().setAttributes(params);
			}
		}
	}

	/**
	 * Closes the loading spinner whatever its state and shows failInf. Connection-loss notices and
	 * login-failure codes reach it through the handler.
	 */
	private void socketConnectionFail(String failInf) {
		CommonUtil.cancelProgressDialog(loadingDataPd);
		final CustomDialog confirmDialog = new CustomDialog(context,
				R.layout.confirm_dialog_single_v2, R.style.Theme_dialog); // 网络超时对话框
		confirmDialog.setTitle(CommonUtil.getStrRes(R.string.prompt));
		confirmDialog.setContent(failInf);
		confirmDialog.setPositiveListener(new Listener(Listener.CANCEL));
		WindowManager.LayoutParams params = confirmDialog.getWindow()
				.getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		confirmDialog.getWindow().setAttributes(params);
	}

	/**
	 * Shows the loading spinner, then starts a 10 s LOADING_TIMEOUT timer, so a stalled connection
	 * or query ends in a timeout dialog instead of an endless spinner.
	 */
	private void connectServer() {
		loadingDataPd = ProgressDialog.show(context,
				CommonUtil.getStrRes(R.string.str_08),
				CommonUtil.getStrRes(R.string.str_09), true);
		CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
		// 开启通知管理
		if (!NoticeManager.isStartUp()) {
			NoticeManager.startup();
		}
		// Listeners and notice subscriptions are added before the socket starts, so notices that
		// startup raises reach this object.
		addListener();
		initSocket();
	}

	private void initSocket() {
		SocketManager.getInstance().startup(this);
		// 判断用户是否登录
		if (SocketManager.getInstance().state == SocketManager.State.LOGIN) {
			// Queries right away only if the socket is already logged in. Otherwise the query
			// waits for the LOGIN_SUCCESS notice, which handlerNotice turns into the same
			// queryData call.
			queryData(dateAndTime.get(Calendar.YEAR), dateAndTime
					.get(Calendar.MONTH) + 1, dateAndTime
					.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Returns false and shows a no-network dialog when the platform reports no connection. The
	 * constructor relies on this to skip connectServer.
	 */
	public boolean checkNetWork() {
		if (!Connectivity.isNetworkAvailable(RecordApplication.getInstance())) {
			final CustomDialog confirmDialog = new CustomDialog(context,
					R.layout.confirm_dialog_single_v2, R.style.Theme_dialog);
			confirmDialog.setTitle(CommonUtil.getStrRes(R.string.prompt));
			confirmDialog.setContent(CommonUtil
					.getStrRes(R.string.prompt_nonetwork));
			confirmDialog.setPositiveListener(new Listener(Listener.CANCEL));
			WindowManager.LayoutParams params = confirmDialog.getWindow()
					.getAttributes();
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			params.width = (int) (metric.widthPixels * 0.9);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			confirmDialog.getWindow().setAttributes(params);
			return false;
		}
		return true;
	}

	/**
	 * Generic one-button dialog. The Listener(CANCEL) on its button makes a press call BACK, which
	 * leaves the screen, rather than just closing the dialog.
	 */
	public void showAlertDialog(String title, String content) {
		final CustomDialog confirmDialog = new CustomDialog(context,
				R.layout.confirm_dialog_single_v2, R.style.Theme_dialog);
		confirmDialog.setTitle(title);
		confirmDialog.setContent(content);
		confirmDialog.setPositiveListener(new Listener(Listener.CANCEL));
		WindowManager.LayoutParams params = confirmDialog.getWindow()
				.getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		confirmDialog.getWindow().setAttributes(params);
	}

	/** 添加监听 */
	private void addListener() {
		// 选择日期
		this.context.choose_time.setOnClickListener(new Listener(
				Listener.SHOW_DATEPICKERDIALOG));

		// 设置日期显示
		this.context.choose_time.setText(getDateString(dateAndTime
				.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH) + 1,
				dateAndTime.get(Calendar.DAY_OF_MONTH)));

		// 返回
		this.context.back.setOnClickListener(new Listener(Listener.CANCEL));

		// 向前选择时间
		this.context.iv_time_back.setOnClickListener(new Listener(
				Listener.TIME_BACK));
		this.context.iv_time_forward.setOnClickListener(new Listener(
				Listener.TIME_FORWARD));
		// 获取所有文件
		this.context.query_all.setOnCheckedChangeListener(new Listener(Listener.QUERY_ALL));

		this.context.buy_flow.setOnClickListener(new Listener(
				Listener.BUY_FLOW));

		this.context.play_model.setOnClickListener(new Listener(
				Listener.CHANGE_MODEL));

		// Subscribes to each socket event handled in handlerNotice. removeListener must remove
		// this same set, or this object keeps receiving notices after the screen closes.
		NoticeManager.addNotice("CONNECTION_LOST", this);
		NoticeManager.addNotice("TIMEOUT", this);
		NoticeManager.addNotice("UNKNOW_HOST", this);
		NoticeManager.addNotice("IO_ERROR", this);
		NoticeManager.addNotice("LOGIN_SUCCESS", this);
		NoticeManager.addNotice("LOGIN_FAIL", this);
		NoticeManager.addNotice("RECORD_QUERY", this);
		NoticeManager.addNotice("RECORD_DEL", this);
	}

	/** 清除监听 */
	private void removeListener() {
		// Mirrors the subscriptions in addListener one for one; BACK calls it before the activity
		// finishes.
		NoticeManager.removeNotice("CONNECTION_LOST", this);
		NoticeManager.removeNotice("TIMEOUT", this);
		NoticeManager.removeNotice("UNKNOW_HOST", this);
		NoticeManager.removeNotice("IO_ERROR", this);
		NoticeManager.removeNotice("LOGIN_SUCCESS", this);
		NoticeManager.removeNotice("LOGIN_FAIL", this);
		NoticeManager.removeNotice("RECORD_QUERY", this);
		NoticeManager.removeNotice("RECORD_DEL", this);
	}

	@Override
	public void handlerNotice(Notice notice) {
		// Network failures, LOGIN_FAIL and RECORD_DEL go through the handler as messages.
		// LOGIN_SUCCESS and RECORD_QUERY are acted on directly within this call.
		String type = notice.getType();
		if (type == "CONNECTION_LOST" || type == "TIMEOUT"
				|| type == "UNKNOW_HOST" || type == "IO_ERROR") {
			handler.sendEmptyMessage(20);
		} else if (type == "LOGIN_FAIL") {
			AuthResVO authResVO = VOCenter.authResVO;
			// The auth result code becomes the message code. 100 and 101 show str_05 and str_06,
			// and 1 reaches case 1, which shows the timeout text str_04.
			handler.sendEmptyMessage(authResVO.result);
		} else if (type == "LOGIN_SUCCESS") {
			queryData(dateAndTime.get(Calendar.YEAR), dateAndTime
					.get(Calendar.MONTH) + 1, dateAndTime
					.get(Calendar.DAY_OF_MONTH));
		} else if (type == "RECORD_QUERY") {
			RecordQueryVO recordQueryVO = (RecordQueryVO) notice.getData();
			loadingData(recordQueryVO);
		} else if (type == "RECORD_DEL") {
			Message msg = new Message();
			msg.what = CloudeTransfer.DELFILE_REUSLT;
			msg.obj = (RecordDelVO) notice.getData();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Closes the delete spinner before acting on the result. Result 1 shows the str_11 toast,
	 * result 0 removes the record locally, and any other value only closes the spinner.
	 */
	private void handleDelReuslt(RecordDelVO recordDelVO, ProgressDialog pd) {
		Log.v("record del file reuslt", "response " + recordDelVO.date + " "
				+ recordDelVO.id + "  reuslt" + recordDelVO.result);
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
		// Cancelling the spinner here also makes the later DELFILE_TIMEOUT check find it hidden,
		// so no timeout dialog follows a reply.
		if (recordDelVO.result == 1) { // 失败
			Toast.makeText(context,
					CommonUtil.getStrRes(R.string.str_11),
					Toast.LENGTH_SHORT).show();
		} else if (recordDelVO.result == 0) { // 成功
			delRecordFile(recordDelVO.date, recordDelVO.id);
		}
	}

	/**
	 * Rebuilds the same recordKey and storeName that loadingData made; for date 20130405 and id 7
	 * the key is "201304057" and the file is that key plus ".ogg" in the normal files directory.
	 */
	private void delRecordFile(int date, int id) {
		String recordKey = new StringBuilder().append(date).append(id)
				.toString();
		String storeName = new StringBuilder()
				.append(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX])
				.append(date).append(id).append(".ogg").toString();
		// Only the first entry with a matching key is removed, and the loop ends right after,
		// since removing while iterating further would shift the indices.
		for (int i = 0; i < cloudList.size(); i++) {
			Map<String, Object> map = cloudList.get(i);
			if (map.get("recordKey").toString().equals(recordKey)) {
				cloudList.remove(map);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// 停止播放
		if (playFileNameNow.equals(storeName)) {
			stop();
		}
		// Playback of this same file was stopped just above, so MediaPlayer no longer holds the
		// file when it is deleted here; the toast shows even when no local copy existed.
		File file = new File(storeName);
		if (file.exists()) {
			file.delete();
		}
		Toast.makeText(context,
				CommonUtil.getStrRes(R.string.str_24),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Passes only when getUser_2() is non-null and reports hasAuthed(); in every other case the
	 * str_13 dialog appears and the constructor skips connecting.
	 */
	private boolean authLogin() {
		if (RecordApplication.getUser_2() != null) {
			if (RecordApplication.getUser_2().hasAuthed()) {
				return true;
			}
		}
		showAlertDialog(CommonUtil.getStrRes(R.string.prompt),
				CommonUtil.getStrRes(R.string.str_13));
		return false;
	}

	/** 加载数据 */
	private void loadingData(RecordQueryVO recordQueryVO) {
		// The list is cleared first, so a reply with recordsNum 0 leaves an empty list. Message 8
		// (Listener.CANCEL) is still sent, so the spinner closes and the empty list is drawn.
		cloudList.clear();
		if (recordQueryVO.recordsNum != 0) {
			ArrayList<RecordVO> recordList = recordQueryVO.records;
			for (int i = 0; i < recordList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				RecordVO recordVO = recordList.get(i);
				map.put("record_icon",
						R.drawable.icon_listview_item_cloud_v2);
				map.put("record_name", CommonUtil.getRecordName(recordVO));
				// storeName is the local path a downloaded copy would have; checking it now sets
				// isDown, which decides whether the row shows a download icon or can be played.
				String storeName = new StringBuilder()
						.append(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_NORMAL_INDEX])
						.append(recordVO.date).append(recordVO.id).append(
								".ogg").toString();
				map.put("storeName", storeName);
				if (new File(storeName).exists()) // 文件存在
				{
					map.put("isDown", true);
				} else {
					map.put("isDown", false);
				}
				map.put("down_icon",
						R.drawable.icon_down_file);
				map.put("recordVO", recordVO);
				map.put("record_bg", context.getResources().getColor(
						R.color.listview_item_unselected_bg));
				// recordKey is date followed by id and identifies the row when a delete reply
				// arrives.
				map.put("recordKey", new StringBuilder().append(recordVO.date)
						.append(recordVO.id).toString());
				cloudList.add(map);
			}
		}
		// Code 8 is handled as "data loaded": it refreshes the flow labels, redraws the adapter
		// and closes the loading spinner.
		handler.sendEmptyMessage(Listener.CANCEL);
	}

	/**
	 * Reads the stored credentials; with no user name it only warns with str_14. Otherwise it
	 * shows loginPd and authenticates, and the callback sends 2 on result code 9999 or 3 on
	 * anything else.
	 */
	private void login() {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		String username = rfm.getUserName();
		String userpwd = rfm.getUserPassWord();
		if (username == null) {
			showAlertDialog(CommonUtil.getStrRes(R.string.prompt),
					CommonUtil.getStrRes(R.string.str_14));
		} else {
			loginPd = ProgressDialog.show(context,
					CommonUtil.getStrRes(R.string.str_08),
					CommonUtil.getStrRes(R.string.str_15), true);
			User user = new User(username, userpwd);
			com.qb.listener.Callback callBack = new com.qb.listener.Callback() {

				@Override
				public void onResult(com.qb.listener.Callback.Result result) {
					if (result.resultCode == 9999) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
						Message msg = new Message();
						msg.what = 3;
						msg.arg1 = result.resultCode;
					}
				}
			};
			AuthHelper.auth(user, callBack);
		}
	}

	/**
	 * Runs every UI change that socket notices, timers and callbacks ask for, so work arriving
	 * from other threads touches views on the thread that owns this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Case 1 is reached when an auth result of 1 arrives from handlerNotice; it shows the
			// timeout text str_04.
			case 1: // 网络连接超时
				socketConnectionFail(CommonUtil.getStrRes(
						R.string.str_04));
				break;
			// Login succeeded (result code 9999): close the login spinner and start the socket
			// connection with a fresh loading spinner.
			case 2:
				cancelProgressDialog(loginPd);
				connectServer();
				break;
			case 3: // 计费登录失败
				cancelProgressDialog(loginPd);
				showAlertDialog(CommonUtil.getStrRes(R.string.prompt),
						CommonUtil.getStrRes(R.string.str_01));
				break;
			case LOADING_TIMEOUT: // 等待超时后发生
				checkLoadingTimeout(loadingDataPd);
				break;
			case DELFILE_TIMEOUT: // 删除文件超时后发生
				checkDelFileTimeOut(delFilePd);
				break;
			case DELFILE_REUSLT:// 删除文件反馈结果
				handleDelReuslt((RecordDelVO) msg.obj, delFilePd);
				break;
			case 20:
				socketConnectionFail(CommonUtil.getStrRes(
						R.string.str_04));
				break;
			case 100:
				socketConnectionFail(CommonUtil.getStrRes(
						R.string.str_05));
				break;
			case 101:
				socketConnectionFail(CommonUtil.getStrRes(
						R.string.str_06));
				break;
			case Listener.CANCEL:
				// flow is divided by 1024 twice with integer division, so 5,500,000 becomes 5371
				// and then 5, shown as "5M".
				context.flow_tv.setText(CommonUtil.getStrRes(
						R.string.str_02)
						+ VOCenter.authResVO.flow / 1024 / 1024 + "M");
				// Every "x" in str_03 is replaced by CommonUtil.getRecordTime, given the saved
				// record_quality (1 when unset) and the same whole-megabyte figure.
				String explainContent = CommonUtil
						.getStrRes(R.string.str_03).replace(
								"x",
								CommonUtil.getRecordTime(RecordApplication.getUserInfo().getInt("record_quality", 1), VOCenter.authResVO.flow / 1024 / 1024)
										+ "");
				context.flow_explain.setText(explainContent);
				adapter.notifyDataSetChanged();
				if (loadingDataPd != null) {
					if (loadingDataPd.isShowing()) {
						loadingDataPd.cancel();
					}
				}
				PriceHelper.getPrice(2, 1, null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancels only a non-null dialog that is still showing, so it can be called for dialogs that
	 * were never created or are already closed.
	 */
	private void cancelProgressDialog(ProgressDialog pd) {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	/**
	 * One class serves as click, check-change and date-set listener; the eventCode given to the
	 * constructor chooses the action in each callback.
	 */
	class Listener implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener,
			RadioGroup.OnCheckedChangeListener {
		/** 查询日期 */
		static final int SHOW_DATEPICKERDIALOG = 1;

		/** 查询全部日期 */
		static final int QUERY_ALL = 2;

		/** 返回 */
		static final int CANCEL = 8;

		/** 流量充值 */
		static final int BUY_FLOW = 4;

		/**
		 * Codes only need to differ within the switches below. CANCEL's value 8 is also what
		 * loadingData sends to the handler, where it means the data has loaded, not "go back".
		 */
		static final int TIME_BACK = 21;

		static final int TIME_FORWARD = 22;

		static final int CHANGE_MODEL = 19;

		static final int STOP = 18;

		// 响应ID
		private int eventCode;

		public Listener(int eventCode) {
			this.eventCode = eventCode;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			// Each code calls the private method of the same name in the outer class; STOP ends
			// playback and CANCEL leaves the screen.
			switch (eventCode) {
			case SHOW_DATEPICKERDIALOG:// 选择时间
				SHOW_DATEPICKERDIALOG();
				break;
			case TIME_BACK:
				TIME_BACK();
				break;
			case TIME_FORWARD:
				TIME_FORWARD();
				break;
			case CHANGE_MODEL:
				CHANGE_MODEL();
				break;
			case BUY_FLOW:
				BUY_FLOW();
				break;
			case STOP:
				stop();
				break;
			case CANCEL:// 返回
				BACK();
				break;
			default:
				break;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
		 * (android.widget.CompoundButton, boolean)
		 */
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only checking the box starts a query, with a spinner and a 10 s timeout. Unchecking,
			// including the setChecked(false) calls in the date handlers, does nothing here.
			switch (eventCode) {
			case QUERY_ALL: // 全部时间
				if (isChecked) {
					loadingDataPd = ProgressDialog.show(context,
							CommonUtil.getStrRes(R.string.str_08),
							CommonUtil.getStrRes(R.string.str_09), true);
					CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
					queryData(-1, -1, -1);
				}
				break;
			default:
				break;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(
		 * android.widget.DatePicker, int, int, int)
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear from the picker is 0-based, the same as Calendar, so it is stored as is
			// and 1 is added only for the label and the query.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (!context.query_all.isChecked()) {
				if (now_year != year || now_month != monthOfYear
						|| now_day != dayOfMonth) { // 日期改变
					// The day is queried only if it differs from the one already shown; picking
					// the same day again sends nothing.
					context.choose_time.setText(getDateString(year,
							monthOfYear + 1, dayOfMonth));
					now_year = year;
					now_month = monthOfYear;
					now_day = dayOfMonth;
					loadingDataPd = ProgressDialog.show(context,
							CommonUtil.getStrRes(R.string.str_08),
							CommonUtil.getStrRes(R.string.str_09), true);
					CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
					queryData(year, monthOfYear + 1, dayOfMonth);
				}
			} else if (context.query_all.isChecked()) {
				// When "all" is checked, any picked day, even the current one, unchecks it and
				// queries that day, because the list currently shows every date.
				context.query_all.setChecked(false);
				context.choose_time.setText(getDateString(year,
						monthOfYear + 1, dayOfMonth));
				now_year = year;
				now_month = monthOfYear;
				now_day = dayOfMonth;
				loadingDataPd = ProgressDialog.show(context,
						CommonUtil.getStrRes(R.string.str_08),
						CommonUtil.getStrRes(R.string.str_09), true);
				CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
				queryData(year, monthOfYear + 1, dayOfMonth);
			}
		}

		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	}

	/**
	 * Opens at dateAndTime, and the result goes to onDateSet of a new Listener.
	 */
	private void SHOW_DATEPICKERDIALOG() {
		new DatePickerDialog(context, new Listener(Listener.SHOW_DATEPICKERDIALOG), dateAndTime.get(Calendar.YEAR),
								dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Order matters: the socket is shut down and notices are removed before the activity finishes,
	 * and exit then closes any open spinners and stops playback.
	 */
	public void BACK() {
		// 断开连接
		SocketManager.getInstance().shutdown(this);
		removeListener();
		context.finish();
		exit();
	}

	/**
	 * Builds the flow purchase dialog from buy_flow_view_v2 and sizes it to 90% of the screen
	 * width; no listeners are attached here.
	 */
	private void BUY_FLOW() {
		final CustomDialog buyFlowDialog = new CustomDialog(context,
				R.layout.buy_flow_view_v2, R.style.Theme_dialog);
		WindowManager.LayoutParams params = buyFlowDialog.getWindow()
				.getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		buyFlowDialog.getWindow().setAttributes(params);
	}

	private void queryData(int year, int monthOfYear, int dayOfMonth) {
		// A negative year asks for every record from 2012-1-1 to today. Otherwise month is
		// 1-based. Both queries use RECORD_QUERY.
		if (year < 0) {
			int queryStartDate = CommonUtil.changeDate(2012, 1, 1);
			Calendar nowC = Calendar.getInstance(Locale.CHINA);
			int queryEndDate = CommonUtil.changeDate(nowC.get(Calendar.YEAR),
					nowC.get(Calendar.MONTH) + 1, nowC
							.get(Calendar.DAY_OF_MONTH));
			SocketManager.getInstance().connection.send(NetProtocol.RECORD_QUERY,
					SendPacker.getQueryAllPack(queryStartDate, queryEndDate));
		} else {
			// monthOfYear must already be 1-based; each caller adds 1 to Calendar.MONTH or to the
			// picker's month before calling.
			int queryDate = CommonUtil.changeDate(year, monthOfYear, dayOfMonth);
			SocketManager.getInstance().connection.send(NetProtocol.RECORD_QUERY,
					SendPacker.getQueryPack(queryDate));
		}
	}

	/**
	 * Moves one day forward. Calendar.add rolls over the month and year, so from 31 Dec 2013 it
	 * goes to 1 Jan 2014.
	 */
	private void TIME_FORWARD() {
		context.query_all.setChecked(false);
		dateAndTime.add(Calendar.DAY_OF_MONTH, 1);
		int year = dateAndTime.get(Calendar.YEAR);
		int monthOfYear = dateAndTime.get(Calendar.MONTH) + 1;
		int dayOfMonth = dateAndTime.get(Calendar.DAY_OF_MONTH);
		now_year = year;
		// now_month keeps Calendar's 0-based month, so the 1-based value is reduced by 1 again.
		now_month = monthOfYear - 1;
		now_day = dayOfMonth;

		Calendar nowC = Calendar.getInstance(Locale.CHINA);
		// Reaching today hides the forward arrow, so the user cannot step into future dates;
		// TIME_BACK shows it again.
		if (year == nowC.get(Calendar.YEAR)
				&& monthOfYear == nowC.get(Calendar.MONTH) + 1
				&& dayOfMonth == nowC.get(Calendar.DAY_OF_MONTH)) {
			context.iv_time_forward.setVisibility(View.INVISIBLE);
		}
		context.choose_time.setText(getDateString(year, monthOfYear,
				dayOfMonth));

		loadingDataPd = ProgressDialog.show(context,
				CommonUtil.getStrRes(R.string.str_08),
				CommonUtil.getStrRes(R.string.str_09), true);
		CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
		queryData(year, monthOfYear, dayOfMonth);
		System.out.printf(context.getClass().toString(), "forward :" + year
				+ "-" + monthOfYear + "-" + dayOfMonth);
	}

	/**
	 * Moves one day back, unchecks "all", and queries the new day with a spinner and a 10 s
	 * timeout.
	 */
	private void TIME_BACK() {
		context.query_all.setChecked(false);
		dateAndTime.add(Calendar.DAY_OF_MONTH, -1);
		int year = dateAndTime.get(Calendar.YEAR);
		int monthOfYear = dateAndTime.get(Calendar.MONTH) + 1;
		int dayOfMonth = dateAndTime.get(Calendar.DAY_OF_MONTH);
		now_year = year;
		now_month = monthOfYear - 1;
		now_day = dayOfMonth;

		// After stepping back the shown day is before today, so the forward arrow is always made
		// visible again.
		context.iv_time_forward.setVisibility(View.VISIBLE);
		context.choose_time.setText(getDateString(year, monthOfYear,
				dayOfMonth));

		loadingDataPd = ProgressDialog.show(context,
				CommonUtil.getStrRes(R.string.str_08),
				CommonUtil.getStrRes(R.string.str_09), true);
		CommonUtil.startTimer(LOADING_TIMEOUT, 10 * 1000, handler);
		queryData(year, monthOfYear, dayOfMonth);
		System.out.printf(context.getClass().toString(), "back   " + year + "-"
				+ monthOfYear + "-" + dayOfMonth);
	}

	/**
	 * Replaces the first "x" in str_17 with the row's name. Confirming starts the download service
	 * and records the row in fetchMap for fetchHandler.
	 */
	private void showDownFileConfirmDialog(final int indexItem) {
		final CustomDialog customDialogF = new CustomDialog(
				context, R.layout.confirm_dialog_v2,
				R.style.Theme_dialog);
		customDialogF.setTitle(CommonUtil
				.getStrRes(R.string.prompt));
		String str = CommonUtil.getStrRes(
				R.string.str_17).replaceFirst(
				"x",
				cloudList.get(indexItem).get("record_name")
						.toString());
		customDialogF.setContent(str);
		customDialogF
				.setPositiveListener(new View.OnClickListener() {
					public void onClick(View v) {
						downFile(indexItem);
						fetchMap = cloudList.get(indexItem);
						Log.v("justrecord_fetchfile", "start fetch");
						customDialogF.cancel();
					}
				});
		customDialogF
				.setNegativeListener(customDialogF);
		WindowManager.LayoutParams params = customDialogF
				.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		customDialogF.getWindow().setAttributes(params);
	}

	/**
	 * Replaces the first "x" in str_18 with the row's name. Confirming shows delFilePd, starts a
	 * 10 s DELFILE_TIMEOUT timer, then sends the delete request.
	 */
	private void showDelFileConfirmDialog(final int indexItem) {
		final CustomDialog customDialogF = new CustomDialog(
				context, R.layout.confirm_dialog_v2,
				R.style.Theme_dialog);
		customDialogF.setTitle(CommonUtil
				.getStrRes(R.string.prompt));
		String str = CommonUtil.getStrRes(
				R.string.str_18).replaceFirst(
				"x",
				cloudList.get(indexItem).get("record_name")
						.toString());
		customDialogF.setContent(str);
		customDialogF
				.setPositiveListener(new View.OnClickListener() {
					public void onClick(View v) {
						delFilePd = ProgressDialog
								.show(
										context,
										CommonUtil
												.getStrRes(R.string.str_08),
										CommonUtil
												.getStrRes(R.string.str_19),
										true);
						// The timer starts before the request is sent, so even a request that gets
						// no reply ends in checkDelFileTimeOut.
						CommonUtil.startTimer(
								DELFILE_TIMEOUT, 10 * 1000,
								handler);
						// 删除其中一个文件
						RecordVO recordVO = (RecordVO) cloudList
								.get(indexItem).get("recordVO");
						Log.v("record del file", "request del"
								+ recordVO.date + " " + recordVO.id
								+ "  Protocol10010");
						// RECORD_DEL deletes one record. The reply comes back as a RECORD_DEL
						// notice and is handled on the handler.
						SocketManager.getInstance().connection
								.send(
										NetProtocol.RECORD_DEL,
										SendPacker
												.getDelPack(
														recordVO.date,
														recordVO.id));
						customDialogF.cancel();
					}
				});
		customDialogF
				.setNegativeListener(customDialogF);
		WindowManager.LayoutParams params = customDialogF
				.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		params.width = (int) (metric.widthPixels * 0.9);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		customDialogF.getWindow().setAttributes(params);
	}

	/**
	 * The service gets the record's date, id and totalSN as extras; it is not started for rows
	 * that are already downloaded, because the caller checks isDown.
	 */
	private void downFile(int index) {
		RecordVO recordVO = (RecordVO) cloudList.get(index).get("recordVO");
		Intent intent = new Intent(context, CloudFetchService.class);
		intent.putExtra("date", recordVO.date);
		intent.putExtra("id", recordVO.id);
		intent.putExtra("totalSN", recordVO.totalSN);
		context.startService(intent);
	}

	/**
	 * -1 means no row is selected yet; otherwise it is a position in cloudList, checked against
	 * the list size in cancelSelectedItem and onCompletion since the list can shrink.
	 */
	private int selectedItemIndex = -1; // 当前点击的item

	/**
	 * The first click selects a row. A click on another row stops playback and moves the
	 * selection. A second click on the selected, downloaded row cycles through playing, pausing
	 * and resuming.
	 */
	private void onClickItem(int index) {
		if (selectedItemIndex < 0) { // 没有选中item
			selectedItem(index);
			selectedItemIndex = index;
		} else {
			if (selectedItemIndex != index) { // 选中的item不是当前item
				stop(); // 停止播放
				cancelSelectedItem(selectedItemIndex);
				selectedItem(index);
				selectedItemIndex = index;
			} else if (selectedItemIndex == index) {
				// 点击同一条记录时，转变播放状态
				Boolean isDown = (Boolean) cloudList.get(index).get("isDown");
				// playState 0 starts a new player, 2 resumes, 1 pauses; the row icon is switched
				// to match before the redraw below.
				if (isDown) {
					if (playState == 0) { // 未播放
						play(index);
						cloudList.get(index).put("record_icon",
								R.drawable.icon_listview_item_play_v2);
					} else if (playState == 2) { // 暂停播放
						resume();
						cloudList.get(index).put("record_icon",
								R.drawable.icon_listview_item_play_v2);
					} else if (playState == 1) { // 播放中
						pause();
						cloudList.get(index).put("record_icon",
								R.drawable.icon_listview_item_pause_v2);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Highlights the row; a downloaded row also gets the pause-style icon to show it can be
	 * played.
	 */
	private void selectedItem(int index) {
		cloudList.get(index).put("record_bg",
				context.getResources().getColor(R.color.listview_item_selected_bg));
		Boolean isDown = (Boolean) cloudList.get(index).get("isDown");
		if (isDown) { // 文件已经下载
			cloudList.get(index).put("record_icon", R.drawable.icon_listview_item_pause_v2);
		}
	}

	private void cancelSelectedItem(int selectedItemIndex) {
		// Skips an index left beyond the end of a list that was rebuilt or shortened since it was
		// selected.
		if (selectedItemIndex < cloudList.size()) {
			cloudList.get(selectedItemIndex).put("record_bg",
					context.getResources().getColor(R.color.listview_item_unselected_bg));
			cloudList.get(selectedItemIndex).put("record_icon",
					R.drawable.icon_listview_item_cloud_v2);
		}
	}

	private MediaPlayer mediaPlayer = null;
	private FileInputStream fileInputStream;
	/**
	 * 1 and 2 mean a MediaPlayer, timer and playHandler exist; stop() releases them only in those
	 * states.
	 */
	private int playState = 0; // 0不播放；1播放；2暂停
	private Handler playHandler;
	private Timer timer;
	private String playFileNameNow = "";

	/**
	 * playFileNameNow is set before opening, so delRecordFile can tell whether the file being
	 * deleted is in use.
	 */
	private void play(int index) {
		String fileDir = (String) cloudList.get(index).get("storeName");
		playFileNameNow = fileDir;
		try {
			fileInputStream = new FileInputStream(fileDir);
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setDataSource(fileInputStream.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();
			showPlayView();
			playState = 1;
		} catch (Exception e) {
			// Any failure to open, prepare or start treats the local copy as bad: it is deleted
			// and the row goes back to showing the download icon.
			File file = new File(fileDir);
			if (file.exists()) {
				file.delete();
			}
			cloudList.get(index).put("isDown", false);
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when paused and does nothing in the other states, so it needs no check for a
	 * missing player.
	 */
	private void resume() {
		if (playState == 2) { // 暂停播放
			mediaPlayer.start();
			playState = 1;
		}
	}

	public void pause() {
		if (playState == 1) { // 播放中
			mediaPlayer.pause();
			playState = 2;
		}
	}

	/**
	 * playFileNameNow is cleared in every case. The timer, handler messages, player and stream are
	 * released only when playback had started, because before that they may not exist.
	 */
	public void stop() {
		playFileNameNow = "";
		if (playState == 2 || playState == 1) // 暂停播放或者播放中
		{
			// The timer is cancelled and queued progress messages removed before the player is
			// released, so playHandler never reads a released player.
			timer.cancel();
			playHandler.removeMessages(0);
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			context.play_view.setVisibility(View.INVISIBLE);

			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			playState = 0;
		}

	}

	/**
	 * Fills the play bar from the prepared player: duration label, seek range in milliseconds, and
	 * the name of the selected row.
	 */
	private void showPlayView() {
		context.play_view.setVisibility(View.VISIBLE);
		// The seek bar's tag is a Boolean "user is dragging" flag; it must be set here because
		// playHandler casts it on every tick.
		context.seekBar.setTag(false);
		context.play_recordTime.setText(AppDateFormat.formatLongToTimeStr(Long.valueOf(mediaPlayer.getDuration())));
		context.play_recordName.setText((CharSequence) cloudList.get(selectedItemIndex).get("record_name"));
		context.seekBar.setMax(mediaPlayer.getDuration());
		context.play_stop.setOnClickListener(new Listener(Listener.STOP));
		context.play_model.setOnClickListener(new Listener(Listener.CHANGE_MODEL));
		// 进度条监听
		context.seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {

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
				// The position is applied only when the drag ends, and the flag is cleared so the
				// timer resumes moving the bar.
				mediaPlayer.seekTo(context.seekBar.getProgress());
				context.seekBar.setTag(false);
			}
		});
		// 播放完毕
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			// Switches the row icon from playing to the paused-style icon, hides the play bar, and
			// calls stop() to release the player and reset playState to 0.
			public void onCompletion(MediaPlayer mp) {
				timer.cancel();
				if (selectedItemIndex != -1 && selectedItemIndex < cloudList.size()) {
					int icon = (Integer) cloudList.get(selectedItemIndex).get("record_icon");
					if (icon == R.drawable.icon_listview_item_play_v2) { // 播放状态
						cloudList.get(selectedItemIndex).put("record_icon",
								R.drawable.icon_listview_item_pause_v2);
					}
				}
				adapter.notifyDataSetChanged();
				context.play_view.setVisibility(View.INVISIBLE);
				stop();
			}
		});

		// Updates the elapsed-time label every tick, but leaves the seek bar alone while the user
		// drags it.
		playHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				context.play_playTime.setText(AppDateFormat.formatLongToTimeStr(Long.valueOf(mediaPlayer.getCurrentPosition())));
				if ((Boolean) context.seekBar.getTag() == false) {
					context.seekBar.setProgress(mediaPlayer.getCurrentPosition());
				}
			};
		};

		// The TimerTask runs on the timer's own thread, so it only posts message 0 and leaves the
		// view updates to playHandler. It posts every 8 ms, and only while the player is playing.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				if (mediaPlayer.isPlaying()) {
					playHandler.sendEmptyMessage(0);
				}
			}
		};
		timer.schedule(timerTask, 0, 8);
	}

	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView record_icon;
		public TextView record_name;
		public ImageView down_icon;
		public RelativeLayout itemLayout;
	}

	/**
	 * Draws each cloudList map; the row count comes straight from cloudList.size(), so
	 * notifyDataSetChanged must follow each change to the list.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return cloudList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * All fields and listeners are set again on every bind, because recycled views still carry
		 * the values and the captured index of the row they showed before.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int index = position;
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloudetransfer_item,
						null);
				holder.record_icon = (ImageView) convertView
						.findViewById(R.id.record_icon);
				holder.record_name = (TextView) convertView
						.findViewById(R.id.record_name);
				holder.down_icon = (ImageView) convertView
						.findViewById(R.id.down_icon);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.record_icon
					.setImageResource((Integer) cloudList.get(position).get(
							"record_icon"));
			holder.record_name.setText((String) cloudList.get(position).get(
					"record_name"));
			Boolean isDown = (Boolean) cloudList.get(position).get("isDown");
			if (!isDown) { // 没在本地，显示下载icon
				holder.down_icon
						.setImageResource((Integer) cloudList.get(position)
								.get("down_icon"));
			} else { // 下载完成
				holder.down_icon.setImageBitmap(null);
			}

			holder.itemLayout.setBackgroundColor((Integer) cloudList.get(
					position).get("record_bg"));

			// A click passes the captured position to onClickItem, which holds the selection and
			// play-state logic.
			holder.itemLayout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickItem(index);
				}
			});

			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long click only offers delete on the row that is already selected; on
					// other rows it is consumed without effect.
					if (index == selectedItemIndex) {
						showDelFileConfirmDialog(index);
					}
					return true;
				}
			});

			holder.down_icon
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Boolean isDown = (Boolean) cloudList.get(index)
									.get("isDown");
							// A download dialog opens only for a row not yet downloaded while no
							// fetch is running. While a fetch runs, every tap shows the str_16
							// toast instead.
							if (!isDown && !CloudFetchService.isFetching) {
								showDownFileConfirmDialog(index);
							}
							if (CloudFetchService.isFetching) {
								Toast
										.makeText(
												context,
												CommonUtil
														.getStrRes(R.string.str_16),
												Toast.LENGTH_SHORT).show();
							}
						}
					});

			return convertView;
		}
	}

	/**
	 * No zero padding: (2013, 4, 5) gives "2013-4-5". The month must be passed already 1-based.
	 */
	public static String getDateString(int year, int month, int day) {
		return new StringBuilder().append(year).append("-").append(month)
				.append("-").append(day).toString();
	}

	private CustomDialog customDialogF = null;

	// 播放模式设置
	private void CHANGE_MODEL() {
		// Switches between in-call and normal audio modes, using the button's tag string as the
		// current mode; the tag must be set before the first tap or getTag().equals fails.
		if (context.play_model.getTag().equals("MODE_IN_CALL")) { // 当前转变为normal模式
			context.audioManager.setMode(AudioManager.MODE_NORMAL);
			context.play_model
					.setTag("MODE_IN_NORMAL");
			context.play_model.setImageResource(R.drawable.mode_in_normal);
		} else {
			context.audioManager.setMode(AudioManager.MODE_IN_CALL);
			context.play_model.setTag("MODE_IN_CALL");
			context.play_model.setImageResource(R.drawable.mode_in_call);
		}
	}

	/**
	 * Closes all three progress dialogs and stops playback; safe to call with nothing open, since
	 * both helpers check state first.
	 */
	public void exit() {
		cancelProgressDialog(loadingDataPd);
		cancelProgressDialog(delFilePd);
		cancelProgressDialog(loginPd);
		stop();
	}
}
