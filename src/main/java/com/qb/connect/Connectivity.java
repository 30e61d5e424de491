package com.qb.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qb.listener.Callback.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Connectivity {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 同步 POST: urlParams 作为查询串, body 以 UTF-8 发送.
	 * 返回 9999 (data 为应答文本) / 9998 (非 200) / 9997 (异常)
	 */
	public static Result connectServerByPost(String url, Map<String, String> urlParams, String body) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (urlParams != null && !urlParams.isEmpty()) {
				char sep = url.contains("?") ? '&' : '?';
				for (Map.Entry<String, String> e : urlParams.entrySet()) {
					sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					sep = '&';
				}
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			if (body != null) out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new Result(Result.FAIL, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			in.close();
			return new Result(Result.SUCCEED, buffer.toString("UTF-8"));
		} catch (Exception e) {
			return new Result(Result.ERROR, e.toString());
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
