/*
 * Wraps account operations against one server endpoint: registration, field availability checks,
 * login, password change and password reset. Each call builds a JSON body plus a cmd URL
 * parameter, posts it with Connectivity.connectServerByPost on a new thread, and passes the Result
 * to the callback on that thread, not on the caller's. analyseResult rewrites a Result in place: a
 * body whose success field is nonzero replaces resultCode with that value and data with the parsed
 * JSON, and unparseable JSON becomes code 9997. A successful register, auth or modifyPassword also
 * stores the user through RecordApplication.setUser.
 */
package com.qb.util;

import com.qb.connect.Connectivity;
import com.qb.listener.Callback;
import com.qb.model.User;
import com.yh.app.RecordApplication;
import com.yh.config.VersionsConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {

	private static final String AUTH_URL = "https://mobile.vendor.example/apps/justrecord/register";

	/**
	 * Name, password and email are required and the mobile number is optional; if a required field
	 * is empty, code 9998 is reported synchronously and no request is made.
	 */
	public static void register(String user_name, String user_pwd,
			String mail_address, String mobile_no, final Callback callback) {
		if (!StringUtil.isEmpty(user_name) && !StringUtil.isEmpty(user_pwd)
				&& !StringUtil.isEmpty(mail_address)) {
			final HashMap<String, String> url_params = new HashMap<String, String>();
			url_params.put("cmd", "r");
			final JSONObject json = new JSONObject();
			// The lower-cased name and the encoded password sent here are the same values saved in
			// User on success.
			final String name = user_name.toLowerCase();
			// The value returned by MD5Util.encryptPwd, not the raw password, is what is sent and
			// kept.
			final String pwd = MD5Util.encryptPwd(user_pwd);
			try {
				json.put("name", name);
				json.put("pwd", pwd);
				json.put("email", mail_address);
				if (!StringUtil.isEmpty(mobile_no)) {
					json.put("mobile_no", mobile_no);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onResult(new Callback.Result(
							9997, e.getMessage()));
				}
				// Stops here so no request is sent after the callback has received the error.
				return;
			}
			new Thread() {
				@Override
				public void run() {
					Callback.Result result = Connectivity
							.connectServerByPost(AUTH_URL, url_params,
									json.toString());
					if (analyseResult(result)) {
						RecordApplication.setUser(new User(name, pwd));
					}
					if (callback != null) {
						callback.onResult(result);
					}
				}
			}.start();
		} else if (callback != null) {
			callback.onResult(new Callback.Result(
					9998, null));
		}
	}

	/**
	 * Sends whichever of key and value are non-empty; there is no up-front check, so empty inputs
	 * still produce a request with fewer fields.
	 */
	public static void isAvailable(String field_name, String field_value,
			final Callback callback) {
		final HashMap<String, String> url_params = new HashMap<String, String>();
		url_params.put("cmd", "c");
		final JSONObject json = new JSONObject();
		try {
			if (!StringUtil.isEmpty(field_name)) {
				json.put("key", field_name);
			}
			if (!StringUtil.isEmpty(field_value)) {
				json.put("value", field_value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(new Callback.Result(
						9997, e.getMessage()));
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Callback.Result result = Connectivity.connectServerByPost(
						AUTH_URL, url_params, json.toString());
				analyseResult(result);
				if (callback != null) {
					callback.onResult(result);
				}
			}
		}.start();
	}

	/**
	 * The user must not be null, and its getPwd value is sent unchanged, so it must already be in
	 * the encoded form. On success the user is marked authenticated, active_level becomes the
	 * version type of both the user and VersionsConfig, and result.data is replaced by that level.
	 */
	public static void auth(final User user, final Callback callback) {
		final HashMap<String, String> url_params = new HashMap<String, String>();
		url_params.put("cmd", "a");
		final JSONObject json = new JSONObject();
		try {
			json.put("name", user.getName());
			json.put("pwd", user.getPwd());
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(new Callback.Result(
						9997, e.getMessage()));
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Callback.Result result = Connectivity.connectServerByPost(
						AUTH_URL, url_params, json.toString());
				// Parses the body itself instead of calling analyseResult, because it also needs
				// active_level.
				if (result.resultCode == 9999) {
					try {
						JSONObject jo = new JSONObject((String) result.data);
						int resultCode = jo.getInt("success");
						if (resultCode == 0) {
							user.setAuth(true);
							int level = jo.getInt("active_level");
							user.setVersionType(level);
							RecordApplication.setUser(user);
							VersionsConfig.setVersionType(level);
							result.data = level;
						} else {
							// A nonzero success value becomes the result code, with the parsed
							// JSON as data, as analyseResult does.
							result.resultCode = resultCode;
							result.data = jo;
						}
					} catch (JSONException e) {
						result.resultCode = 9997;
						result.data = e.getMessage();
					}
				}
				if (callback != null) {
					callback.onResult(result);
				}
			}
		}.start();
	}

	/**
	 * Both passwords are encoded the same way as in register; only the new one is stored on the
	 * user, and only after the server confirms.
	 */
	public static void modifyPassword(final User user, String pwd_former,
			String pwd_new, final Callback callback) {
		if (user != null && !StringUtil.isEmpty(pwd_former) && !StringUtil.isEmpty(pwd_new)) {
			final HashMap<String, String> url_params = new HashMap<String, String>();
			url_params.put("cmd", "p");
			final JSONObject json = new JSONObject();
			String s = MD5Util.encryptPwd(pwd_former);
			final String pwd = MD5Util.encryptPwd(pwd_new);
			try {
				json.put("name", user.getName());
				json.put("opwd", s);
				json.put("npwd", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onResult(new Callback.Result(
							9997, e.getMessage()));
				}
				return;
			}
			new Thread() {
				@Override
				public void run() {
					Callback.Result result = Connectivity
							.connectServerByPost(AUTH_URL, url_params,
									json.toString());
					if (analyseResult(result)) {
						user.setPwd(pwd);
						RecordApplication.setUser(user);
					}
					if (callback != null) {
						callback.onResult(result);
					}
				}
			}.start();
		} else if (callback != null) {
			callback.onResult(new Callback.Result(
					9998, null));
		}
	}

	public static void resetPassword(String name, String email, final Callback callback) {
		if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(email)) {
			final HashMap<String, String> url_params = new HashMap<String, String>();
			url_params.put("cmd", "e");
			final JSONObject json = new JSONObject();
			try {
				json.put("name", name);
				json.put("email", email);
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onResult(new Callback.Result(
							9997,
							e.getMessage()));
				}
				return;
			}
			new Thread() {
				@Override
				public void run() {
					Callback.Result result = Connectivity
							.connectServerByPost(AUTH_URL, url_params,
									json.toString());
					// Normalises the result in place; the boolean it returns is not needed here.
					analyseResult(result);
					if (callback != null) {
						callback.onResult(result);
					}
				}
			}.start();
		} else if (callback != null) {
			callback.onResult(new Callback.Result(
					9998, null));
		}
	}

	/**
	 * Returns true only when resultCode is 9999 and the body has success 0. Example: the body
	 * {"success":3} sets resultCode to 3 and data to that JSONObject and returns false; a body
	 * without success throws and becomes 9997 with the message. Any other incoming resultCode is
	 * left as it is.
	 */
	private static boolean analyseResult(Callback.Result result) {
		int success = -1;
		if (result.resultCode == 9999) {
			try {
				JSONObject jo = new JSONObject((String) result.data);
				success = jo.getInt("success");
				if (success != 0) {
					result.resultCode = success;
					result.data = jo;
				}
			} catch (JSONException e) {
				result.resultCode = 9997;
				result.data = e.getMessage();
			}
		}
		return success == 0;
	}
}
