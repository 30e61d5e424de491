/*
 * Decides whether the app may still run: while the CRACK switch is on, appIsAvailable compares the
 * current clock with a fixed expiry instant built from YEAR, MONTH and DAY.
 */
package com.yh.util;

import java.util.Date;

/**
 * 权限使用类
 */
public class CheckPermission {

	/**
	 * 此字段来检测，是否需要验证软件有效性
	 * 此字段为true时，软件检测有效时间，当时间大于最大有效时间时，软件不可用
	 */
	public static final boolean CRACK = true;
	
	/**
	 * 软件到期时间——年
	 */
	public static final int YEAR = 1122;
	
	/**
	 * 软件到期时间——月
	 */
	public static final int MONTH = 12;
	
	/**
	 * 软件到期时间——日
	 */
	public static final int DAY = 1;
	
    public static boolean appIsAvailable() {
        boolean result = true;
        if (CRACK) {
	        long nowTime = System.currentTimeMillis();
	        // The deprecated Date(int,int,int) constructor counts the year from 1900 and the month
	        // from zero, in local time.
	        long limitTime = new Date(YEAR, MONTH, DAY).getTime();
	        if (nowTime > limitTime) {
	        	result = false;
	        }
        }
        return result;
    }
}
