/*
 * Checks a remote XML file for a newer app version and offers a download dialog.
 * checkVersionUpdate starts a one-shot Timer task that fetches and parses the file through
 * getXmlInf and domXmlParse, stores six strings in the shared static xmlInf, then posts message 1
 * to a Handler. The Handler compares the server version with the installed one via
 * isNewestVersion. It shows the dialog only if the server build is newer and
 * BridgeData.isMainActivityStop is still false. The Handler is built with no Looper argument, so
 * the caller must be on a thread that has one, normally the UI thread.
 */
package com.yh.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qb.connect.Connectivity;
import com.qb.util.SystemUtil;
import com.yh.app.BridgeData;
import com.yh.config.VersionsConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 版本更新检测类
 *
 */
public class CheckVersionUpdate {
	
	/**
	 * Written by the Timer thread and read by the Handler. Indexes 0 to 2 hold the high, mid and
	 * low version numbers, 3 the dialog title, 4 the message and 5 the download address. It is
	 * null when the fetch or parse failed.
	 */
	static String[] xmlInf;	//用于存放xml版本信息
	
	public static void checkVersionUpdate(final Context context) {
		// Cleared on each check, so only a stop signalled after this call can suppress the dialog.
		BridgeData.isMainActivityStop = false;
		if (Connectivity.isNetworkAvailable(context)) {	//判断是否有网络
			/**线程通信的handler*/
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:		//如果有网络以及能解析xml，则进行对比版本并利用对话框提示用户
						// getXmlInf turns every failure into null, so a failed check still arrives
						// here as message 1 and ends silently.
						if (xmlInf == null) return;
						// getAttribute yields an empty string for a missing attribute, and
						// parseInt then throws NumberFormatException on the Handler's thread.
						boolean bool = isNewestVersion(Integer.parseInt(xmlInf[0]), Integer.parseInt(xmlInf[1]), Integer.parseInt(xmlInf[2]));
						if (!bool && !BridgeData.isMainActivityStop) {
							new AlertDialog.Builder(context).setTitle(xmlInf[3])
									.setMessage(xmlInf[4])
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse(xmlInf[5]);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									context.startActivity(it);
								}
							}).create().show();
						}
						break;
					case 0:		//没网络或获取失败
						break;
					}
				}
			};
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// Runs on the Timer's background thread, since Android does not allow
						// network access on the UI thread.
						xmlInf = getXmlInf("https://mobile.example/justrecord/update.xml");	//此处返回xml版本信息
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
					}
					// Cancelling at the end of the first run means the task runs exactly once, 500
					// ms after scheduling, despite the 1000 ms period passed below.
					timer.cancel();
				}
			};
			timer.schedule(timerTask, 500, 1000);
		}
	}
	
	/**
	 * 对比版本，如果服务器版本大于现有版本提示更新
	 * @return boolean
	 */
	static boolean isNewestVersion(int high, int mid, int low) {
		int nowVersion = VersionsConfig.getIntVersionNo();
		int downVersion = SystemUtil.getIntVersionNo(high, mid, low);
		// True means the installed build is the same as or newer than the server's, so no prompt
		// is shown.
		if (nowVersion >= downVersion) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取xml的方法，返回解析后的版本信息
	 * @param xmlAddress 可传一个路径Url
	 * @return String[]
	 */
	private static String[] getXmlInf(final String xmlAddress) {
		InputStream is = null;
		String[] xmlInf = null;
		try {
			URL url = new URL(xmlAddress);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			// A 5 s read timeout bounds the wait for data. Any exception, including one from
			// parsing, is printed and leaves the result null.
			con.setReadTimeout(5000);
			is = con.getInputStream();
			
			if (is != null) {
				xmlInf = domXmlParse(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return xmlInf;
	}
	
	/**
	 * 利用DOM解析器解析xml
	 * @param is 传递要解析xml的输入流
	 * @return String[]
	 */
	private static String[] domXmlParse(InputStream is) {
		String[] AttributeValue = new String[6];
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE及外部实体
		try {
			// Refusing any DOCTYPE also keeps external entities out. If the parser lacks this
			// feature the error is printed and parsing goes on with only entity expansion turned
			// off.
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		docFactory.setExpandEntityReferences(false);
		Document doc = null;
		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			InputStream inStream = is;
			doc = docBuilder.parse(inStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If parsing failed, doc is null and this line throws; getXmlInf's catch turns that into a
		// null result.
		Element rootEle = doc.getDocumentElement();
		
		NodeList version = rootEle.getElementsByTagName("version");
		// Only the first matching element anywhere under the root is read. A missing element
		// throws and again ends as a null result.
		Element vsersionEle = (Element) version.item(0);
		AttributeValue[0] = vsersionEle.getAttribute("high");
		AttributeValue[1] = vsersionEle.getAttribute("mid");
		AttributeValue[2] = vsersionEle.getAttribute("low");
		
		// Each text value is the element's first child node, so the element must begin with text
		// and must not be empty.
		AttributeValue[3] = rootEle.getElementsByTagName("description").item(0).getFirstChild().getNodeValue();
		AttributeValue[4] = rootEle.getElementsByTagName("remark").item(0).getFirstChild().getNodeValue();
		AttributeValue[5] = rootEle.getElementsByTagName("url").item(0).getFirstChild().getNodeValue();
		
		for (int i = 0; i < AttributeValue.length; i++) {
			Log.d("----------------", AttributeValue[i]);
		}
		return AttributeValue;
	}
	
	/**
	 * Reads the stream to its end into memory in 1 KB chunks and closes it afterwards. A read
	 * error propagates before the close.
	 */
	public static byte[] readinputstream(InputStream is) throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		
		while ((len = is.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		is.close();
		return outstream.toByteArray();
	}
}
