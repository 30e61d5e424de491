/*
 * Small static helpers shared across the app: regex input checks, packing and formatting record
 * dates and durations, and mapping a recording quality to a sample rate or to how long the
 * available flow lasts. It also has a polling timeout timer that reports through a Handler, plus
 * dialog and string-resource shortcuts. None of the methods keep state.
 */
package com.yh.util;

import android.app.ProgressDialog;
import android.os.Handler;

import com.yh.app.RecordApplication;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priradex.netrecorder.vo.RecordVO;

/**
 * 一些常用的工具方法类
 *
 */
public class CommonUtil {

	/**
	 * matches() requires the whole string to be digits, so an empty string passes and a sign or
	 * decimal point fails; null throws.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 将年月日转换为数据库中存的格式信息 默认都是零散数据
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static int changeDate(int year, int month, int day) {
		// Packs the parts as decimal digits, e.g. year 12, month 3, day 4 gives 120304. Month and
		// day must stay below 100 to keep their two-digit slots.
		return (year * 10000) + (month * 100) + day;
	}

	/**
	 * 根据正则表达式来验证,
	 * 例如要验证邮箱则传入\\w+@\\w+\\.\\w+1{0,3}
	 * @param texts 传入要验证的文本信息
	 * @param regex 传入正则表达式
	 * @return boolean
	 */
	public static boolean regexMatch(String texts, String regex) {
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(texts.toString());
		// find() succeeds on a match anywhere in the text, not only on the whole string.
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Polls every 100 ms on a Timer thread. Once at least timeout milliseconds have passed since
	 * the task was created, it sends resultCode once (if a handler is given) and stops the timer.
	 */
	public static void startTimer(final int resultCode, final int timeout, final Handler handler) {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			long nowsecond = System.currentTimeMillis();
			@Override
			public void run() {
				if (System.currentTimeMillis() - nowsecond >= timeout) {
					if (handler != null)
						handler.sendEmptyMessage(resultCode);
					timer.cancel();
				}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 100);
	}
	
	/**
	 * 根据录音信息，返回录音名称信息
	 * @param recordVO 传入录音信息
	 * @return String
	 */
	public static String getRecordName(RecordVO recordVO) {
		// Expects the eight-digit packed form that changeDate produces; a shorter value throws
		// StringIndexOutOfBoundsException.
		String date = String.valueOf(recordVO.date);
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		// The result is year-month-day, four spaces, then recordVO.id formatted as hours and
		// minutes by getRecordTime.
		return new StringBuilder(String.valueOf(year)).append("-")
								.append(month).append("-")
								.append(day).append("    ")
								.append(getRecordTime(recordVO.id)).toString();
	}
	
	/**
	 * 录音时间类型转换方法
	 * @param time 传递录音时间
	 * @return String
	 */
	public static String getRecordTime(int time) {
		// Splits seconds into hours and minutes and drops the leftover seconds. For example, 3725
		// gives 1 hour and 2 minutes, shown as 01:02; 100 hours or more give three hour digits.
		int hourInt = time / 3600;
		String hourStr = "";
		if (hourInt < 10) {
			hourStr = "0" + hourInt;
		} else {
			hourStr += hourInt;
		}
		int minuteInt = time % 3600 / 60;
		return new StringBuilder(String.valueOf(hourStr)).append(":").append(minuteInt < 10 ? "0" + minuteInt : String.valueOf(minuteInt)).toString();
	}
	
	/**
	 * 根据录音质量高低返回采样率
	 * @param quality 录音质量
	 * @return
	 */
	public static int getRecordRate(int quality) {
		// Quality 0 selects 8000 and quality 1 selects 16000; quality 2 and any other value keep
		// 44100.
		int rate = 44100;
		switch (quality) {
		case 0:
			rate = 8000;
			break;
		case 1:
			rate = 16000;
			break;
		case 2:
			rate = 44100;
			break;
		}
		return rate;
	}
	
	/**
	 * 根据录音质量大小，返回这段文件最小能录多长时间
	 * @param quality 录音质量
	 * @param availableFlow int 此时可用流量
	 * @return float
	 */
	public static float getRecordTime(int quality, int availableFlow) {
		// The multiplication is done in int arithmetic, so an availableFlow above 2097151
		// overflows before the value becomes a float.
		float flowKb = availableFlow * 1024;
		float canRecordTime = 0;
		// Each quality divides by its own rate, and an unknown quality leaves 0. For example,
		// quality 0 with a flow of 1 gives 1024 / 260 = 3.938…, which is rounded below to 3.94.
		switch (quality) {
		case 0:
			canRecordTime = flowKb / 260.0F;
			break;
		case 1:
			canRecordTime = flowKb / 525.0F;
			break;
		case 2:
			canRecordTime = flowKb / 1760.0F;
			break;
		}
		return new BigDecimal(canRecordTime).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	/**
	 * 取消对话框
	 * @param progressDialog
	 */
	public static void cancelProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * 获取字符串资源
	 * @param resId 传递R.string
	 * @return String
	 */
	public static String getStrRes(int resId) {
		// Looks the text up through RecordApplication.getInstance() rather than a caller's
		// Context.
		return RecordApplication.getInstance().getResources().getString(resId);
	}
}
