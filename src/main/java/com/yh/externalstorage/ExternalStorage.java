/*
 * Reports free and total bytes of the data partition and of external storage through StatFs. The
 * external figures are 0 whenever that storage is not mounted, so callers need no separate check.
 */
package com.yh.externalstorage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 内部空间及外部存储的可用/总字节数; 外部存储不可用时为 0
 */
public class ExternalStorage {

	private static boolean isExternalAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long getAvailableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// Bytes are blocks times block size; for example, 1000 available blocks of 4096 bytes give
		// 4,096,000. The long variants keep large volumes from overflowing an int.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	private static long getTotalSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getInternalStorageAvailableSize() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	public static long getInternalStorageTotalSize() {
		return getTotalSize(Environment.getDataDirectory());
	}

	public static long getExternalStorageAvailableSize() {
		return isExternalAvailable() ? getAvailableSize(Environment.getExternalStorageDirectory()) : 0;
	}

	public static long getExternalStorageTotalSize() {
		return isExternalAvailable() ? getTotalSize(Environment.getExternalStorageDirectory()) : 0;
	}
}
