/*
 * Formats a duration in milliseconds as a zero-padded "hh:mm:ss" string. Seconds are first split
 * into minutes and then into hours.
 */
package com.yh.dateformat;

public class AppDateFormat {
	
	/**
	 * 将毫秒数转换为“时:分:秒”形式的时间字符串，每部分不满10时补0。
	 * 负数返回“00:00:00”。
	 * @param l 毫秒数
	 * @return
	 */
	
	public static String formatLongToTimeStr(Long l) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// The argument is unboxed here, so it must not be null.
		if (l < 0) {
			timeStr = "00:00:00";
			return timeStr;
		}
		// Worked example: 3725000 ms gives 3725 s. That becomes 62 min and 5 s, then 1 h and 2
		// min, so the result is "01:02:05".
		second = l.intValue() / 1000;//换算成秒数。
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String strHour = alignToString(hour);
		String strminute = alignToString(minute);
		String strSecond = alignToString(second);
		timeStr = strHour + ":" + strminute + ":" + strSecond;
		return timeStr;
	}
	
	/**
	 * 对小于10的数字前面加0，并将其转换为字符串。
	 * @param index
	 * @return
	 */
	private static String alignToString(int index){
		// Only values below 10 get a leading zero; larger values, such as an hour count of 100,
		// print in full.
		if ( index < 10) {
			return "0" + index;
		} else {
			return index + "";
		}
	}
}
