/*
 * Lists the plain files of a directory, oldest first, and counts the files in the current privacy
 * directory.
 */
package com.yh.file;

import com.yh.config.DirecotoryConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppFile {

	/**
	 * 目录中的文件, 按修改时间从旧到新
	 */
	public static List<File> getFileList(File dir) {
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		// listFiles returns null for a missing path or for something that is not a directory, and
		// an empty list is returned then.
		if (files == null) return list;
		for (File file : files) {
			if (file.isFile()) list.add(file);
		}
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				int c = Long.compare(a.lastModified(), b.lastModified());
				// Files with the same modification time are ordered by name, so the order is
				// stable.
				return c != 0 ? c : a.getName().compareTo(b.getName());
			}
		});
		return list;
	}

	/**
	 * 隐私目录中的文件数
	 */
	public static int getPrivacyfileNum() {
		return getFileList(new File(DirecotoryConfig.NOW_FILE_DIR_ARR[DirecotoryConfig.NOW_FILES_PRIVACY_INDEX])).size();
	}
}
