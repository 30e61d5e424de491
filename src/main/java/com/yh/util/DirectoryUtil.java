/*
 * Creates the app's working directories: the external set only when DirecotoryConfig.NOW_STORE is
 * 0, and the internal set every time.
 */
package com.yh.util;

import com.yh.config.DirecotoryConfig;

import java.io.File;

public class DirectoryUtil {

	/**
	 * 创建应用使用地址
	 */
	public static void createAppDirectory() {
		// 存放在sdcard
		if (DirecotoryConfig.NOW_STORE == 0) {
			createAppExternalDir();
		}
		// 存放在内存空间
		createAppInternalDir();
	}

	/**
	 * 创建应用使用的外部地址
	 */
	private static void createAppExternalDir() {
		String[] temp_dir = DirecotoryConfig.getExternalFileDir();
		for (int i = 0; i < temp_dir.length; i++) {
			File fileDir = new File(temp_dir[i]);
			if (!fileDir.exists()) {
				// mkdirs also creates missing parent directories. Its result is ignored, so a
				// failure is not reported here.
				fileDir.mkdirs();
			}
		}
	}

	/**
	 * 创建应用使用的内部地址
	 */
	private static void createAppInternalDir() {
		String[] temp_dir = DirecotoryConfig.getInternalFileDir();
		for (int i = 0; i < temp_dir.length; i++) {
			File fileDir = new File(temp_dir[i]);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
	}
}
