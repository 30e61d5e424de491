/*
 * Chooses once, when the class loads, whether recordings live on external storage or in the app's
 * internal files directory. It exposes the resulting record, privacy and temp directory paths and
 * the record map file path.
 */
package com.yh.config;

import android.os.Environment;

import com.yh.app.RecordApplication;

import java.io.File;

/**
 * 录音文件目录: 外部存储可用时存放在 sdcard (NOW_STORE 0), 否则存放在内部空间 (NOW_STORE 1)
 */
public class DirecotoryConfig {
	/**
	 * These are indexes into NOW_FILE_DIR_ARR: 0 is record, 1 is privacy and 2 is temp, in the
	 * order getFileDir builds them.
	 */
	public static int NOW_FILES_NORMAL_INDEX = 0;
	public static int NOW_FILES_PRIVACY_INDEX = 1;
	public static int NOW_FILES_TEMP_INDEX = 2;

	/**
	 * Evaluated only at class load, so mounting or removing the card later does not change the
	 * chosen store.
	 */
	public static int NOW_STORE = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 0 : 1;
	public static String[] NOW_FILE_DIR_ARR = NOW_STORE == 0 ? getExternalFileDir() : getInternalFileDir();
	public static String NOW_RECORDFILEMAP_DIR = (NOW_STORE == 0 ? getExternalRoot() : getInternalRoot()) + "recordfilemap";

	private static String getExternalRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "recorder" + File.separator;
	}

	private static String getInternalRoot() {
		return RecordApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
	}

	private static String[] getFileDir(String root) {
		// Every path ends with a separator so a file name can be appended directly, as in root +
		// "record/" + name.
		return new String[] { root + "record" + File.separator, root + "privacy" + File.separator, root + "temp" + File.separator };
	}

	public static String[] getExternalFileDir() {
		return getFileDir(getExternalRoot());
	}

	public static String[] getInternalFileDir() {
		return getFileDir(getInternalRoot());
	}
}
