/*
 * Static facade over one DatabaseHelper, created on first use with the application instance as
 * context, so callers reach the operation table without holding a helper themselves.
 */
package com.qb.util;

import com.yh.app.RecordApplication;

import java.util.ArrayList;

public class FuncInfoUtil {
	private static DatabaseHelper database;

	private static DatabaseHelper getDatabaseHelper() {
		if (database == null) {
			database = new DatabaseHelper(RecordApplication.getInstance());
		}
		return database;
	}

	public static void addOperationInfo(FuncInfo funcInfo) {
		getDatabaseHelper().insertOperationInfo(funcInfo);
	}

	public static ArrayList<FuncInfo> listAllOperationInfo() {
		return getDatabaseHelper().listAllOperationInfo();
	}

	public static void removeAllOperationInfo() {
		getDatabaseHelper().removeAllOperationInfo();
	}

	public static void removeOperationInfo(int id) {
		getDatabaseHelper().removeOperationInfo(id);
	}

	/**
	 * Collects the id of each FuncInfo and deletes them all in one pass; a null or empty list does
	 * nothing.
	 */
	public static void removeOperationInfo(ArrayList<FuncInfo> funcInfos) {
		if (funcInfos != null && funcInfos.size() > 0) {
			int[] ids = new int[funcInfos.size()];
			int index = 0;
			for (FuncInfo pi : funcInfos) {
				ids[index++] = pi.getId();
			}
			getDatabaseHelper().removeOperationInfo(ids);
		}
	}
}
