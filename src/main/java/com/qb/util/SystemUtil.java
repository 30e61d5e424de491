package com.qb.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yh.app.R;

import java.util.List;
import java.util.Locale;

public class SystemUtil {

	/**
	 * 可录时长: size 字节, rate 每分钟 KB
	 */
	public static String calculateAvailableTime(Context context, long size, int rate) {
		long minutes = size / 1024 / rate;
		return minutes / 60 + context.getString(R.string.hour) + minutes % 60 + context.getString(R.string.minute);
	}

	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "3fade2", "#ffaf23" 或 "#b442b4e8"
	 */
	public static int getColorInt(String color) {
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}

	public static String getContactName(Context context, String number) {
		String name = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) name = cursor.getString(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	public static String getDeviceId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMobileNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 整数版本号, 用于比较: 1.3.9 < 1.4.0 < 2.0.0
	 */
	public static int getIntVersionNo(int high, int mid, int low) {
		return high * 10000 + mid * 100 + low;
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0.0.0";
		}
	}

	public static void hideSoftInputFromWindow(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) return true;
		}
		return false;
	}

	public static boolean isSupportSensor(Context context, int sensorType) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(sensorType) != null;
	}

	public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 字节数显示为 M 或 G
	 */
	public static String spaceFormat(long size) {
		double mb = size / 1024.0 / 1024.0;
		if (mb >= 1024) return String.format(Locale.US, "%.2fG", mb / 1024);
		return String.format(Locale.US, "%.1fM", mb);
	}
}
