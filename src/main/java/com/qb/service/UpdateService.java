/*
 * Checks a remote XML manifest for a newer app version and, when one exists, posts a notification
 * whose tap starts this same service again with the parsed VersionInfo attached. The service
 * therefore runs in two modes, chosen in onStartCommand: a plain start fetches and parses the
 * manifest on a background thread, while a start carrying the display flag shows a centered
 * overlay window with the version's description and remark. The overlay's Update button opens the
 * download URL, cancels the notification and stops the service, while Cancel only closes the
 * overlay. The static isVerInfoOpened flag keeps at most one overlay added at a time, and
 * onDestroy removes it.
 */
package com.qb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.qb.model.VersionInfo;
import com.qb.util.SystemUtil;
import com.yh.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateService extends Service {

	/**
	 * Shared by showNotification and update, so update cancels the same notification that was
	 * posted.
	 */
	private static final int NOTIFICATION_ID = 88;
	/**
	 * Static, so its value outlives any one instance of the service; it decides whether addView
	 * and removeView run, so the overlay is added once and removed only after it was added.
	 */
	private static boolean isVerInfoOpened;
	/**
	 * Extra keys for the intent that showNotification builds and onStartCommand reads back.
	 */
	private static final String VER_INFO = "ver_info";
	private static final String DISPLAY_VERINFO = "display_verinfo";

	/**
	 * Set by the background check, or replaced from the intent extra when the notification is
	 * tapped; read by the overlay and by update.
	 */
	private VersionInfo verInfo;
	/**
	 * Created by initVerInfoToolbar on the first display and reused after that; wm stays null
	 * until then.
	 */
	private LayoutParams wmParams;
	private WindowManager wm = null;
	private View update_view;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; all work arrives through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without the display flag, takes the update-check path.
		if (intent != null
				&& intent.getBooleanExtra(DISPLAY_VERINFO, false)) {
			verInfo = (VersionInfo) intent
					.getSerializableExtra(VER_INFO);
			showNewVerInfo();
		} else {
			// The check does network I/O, which must stay off the main thread where onStartCommand
			// runs.
			new Thread() {
				@Override
				public void run() {
					checkUpdate();
				}
			}.start();
		}
		// The superclass's return value decides how the system restarts the service if it is
		// killed.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Removes the overlay if it is showing, so the window does not outlive the service.
		closeNewVerInfo();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread. The service stops itself when the manifest shows no newer version
	 * or when the request throws; when a newer version exists it keeps running, so the
	 * notification tap reaches it.
	 */
	private void checkUpdate() {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			URL url = new URL("https://mobile.vendor.example/justrecord/update.xml");
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// Up to 30 seconds to connect and 5 seconds for each read.
			con.setConnectTimeout(30 * 1000);
			con.setReadTimeout(5000);
			con.connect();
			is = con.getInputStream();
			if (is != null) {
				verInfo = domXmlParse(is);
				if (verInfo != null) {
					if (verInfo.isNewVer()) {
						showNotification();
					} else {
						stopSelf();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		} finally {
			// Closes the stream before disconnecting, whichever branch ran.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Reads the high, mid and low attributes of the first version element, combines them through
	 * SystemUtil.getIntVersionNo, and takes the text of the first url, remark and description
	 * elements. A missing element, an element without text or a non-numeric attribute is caught,
	 * and null is returned.
	 */
	private VersionInfo domXmlParse(InputStream is) {
		// new和工厂方式创建DocumentBuilderFactory
		DocumentBuilderFactory docFactory = DocumentBuilderFactory
				.newInstance();
		// 禁止DTD，防止外部实体注入
		try {
			// If the parser does not recognise this feature, the exception is only logged and
			// parsing continues without it.
			docFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = null;
		try {
			// 创建DocumentBuilder
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// 通过DocumentBuilder对象的parse()方法，将XML文件载人到内存中，生成XML file
			InputStream inStream = is;
			doc = docBuilder.parse(inStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Element rootEle = doc.getDocumentElement();
		NodeList version = rootEle.getElementsByTagName("version");
		Element vsersionEle = (Element) version.item(0);
		VersionInfo info = null;
		try {
			int high = Integer.parseInt(vsersionEle.getAttribute("high"));
			int mid = Integer.parseInt(vsersionEle.getAttribute("mid"));
			int low = Integer.parseInt(vsersionEle.getAttribute("low"));
			int ver = SystemUtil.getIntVersionNo(high, mid, low);
			String url = rootEle.getElementsByTagName("url").item(0)
					.getFirstChild().getNodeValue();
			String remark = rootEle.getElementsByTagName("remark").item(0)
					.getFirstChild().getNodeValue();
			String description = rootEle.getElementsByTagName("description")
					.item(0).getFirstChild().getNodeValue();
			info = new VersionInfo(ver, url, remark, description);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Uses the older Notification fields and setLatestEventInfo, which is why the deprecation
	 * warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification() {
		NotificationManager mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = getString(R.string.prompt_update);
		notification.when = System.currentTimeMillis();
		// The tap target is this service, carrying the display flag and the VersionInfo;
		// VersionInfo must be Serializable both for putExtra to take it and for the cast in
		// onStartCommand.
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra(DISPLAY_VERINFO, true);
		intent.putExtra(VER_INFO, verInfo);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and refreshes its
		// extras, so a later check replaces the version data instead of adding a second intent.
		PendingIntent pi = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, verInfo.getDescription(),
				verInfo.getRemark(), pi);
		// 刷新通知状态
		mNotification.notify(NOTIFICATION_ID, notification);
	}

	private void showNewVerInfo() {
		// Needs verInfo from the intent; while the overlay is showing, the static flag turns
		// another tap into a no-op.
		if (verInfo != null && !isVerInfoOpened) {
			isVerInfoOpened = true;
			// Must run before the findViewById calls, because update_view is created there on
			// first use.
			initVerInfoToolbar();
			TextView title = (TextView) update_view
					.findViewById(R.id.update_title);
			title.setText(verInfo.getDescription());
			TextView msg = (TextView) update_view.findViewById(R.id.update_msg);
			msg.setText(verInfo.getRemark());
			wm.addView(update_view, wmParams);
		}
	}

	private void closeNewVerInfo() {
		if (isVerInfoOpened) {
			isVerInfoOpened = false;
			// Guarded by the flag because removing a view that is not attached to the window
			// manager throws.
			wm.removeView(update_view);
		}
	}

	private void initVerInfoToolbar() {
		// Builds the window parameters and inflates the view only once; later displays reuse them.
		if (wm == null) {
			wm = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			wmParams = new LayoutParams();
			// 系统提示类型(非应用程序窗体)
			wmParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			// 窗体不获取焦点
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.CENTER;
			// 窗体的起始位置
			wmParams.x = 0;
			wmParams.y = 0;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 85% of the screen width; for example, a screen 1080 pixels wide gives 1080 × 0.85 =
			// 918 pixels.
			wmParams.width = (int) (dm.widthPixels * 0.85);
			wmParams.height = LayoutParams.WRAP_CONTENT;
			// A pixel format with alpha, so translucent parts of the layout render as translucent.
			wmParams.format = PixelFormat.RGBA_8888;

			// Inflated with the application context and no parent, since the view goes straight to
			// the window manager and not into an activity's hierarchy.
			update_view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.view_update, null);

			// One listener serves both buttons and branches on the clicked view's id.
			View.OnClickListener listener = createOnClickListener();
			update_view.findViewById(R.id.update)
					.setOnClickListener(listener);
			update_view.findViewById(R.id.cancel)
					.setOnClickListener(listener);
		}
	}

	private View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.update:
					closeNewVerInfo();
					update();
					break;
				case R.id.cancel:
					closeNewVerInfo();
					break;
				}
			}
		};
	}

	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(verInfo.getUrl()));
		// Needed because the activity is started from a service context, which has no task of its
		// own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		NotificationManager mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted by showNotification and ends the service; only a new
		// start runs the check again.
		mNotification.cancel(NOTIFICATION_ID);
		stopSelf();
	}
}
