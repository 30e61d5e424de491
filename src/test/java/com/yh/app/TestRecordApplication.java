/*
 * Clears every recording directory and the record map file each time the application is created
 * after the first, so state written by earlier tests is gone.
 */
package com.yh.app;

import com.yh.config.DirecotoryConfig;
import com.yh.config.VersionsConfig;

import java.io.File;

/**
 * Robolectric uses this in place of RecordApplication. It keeps the app's statics from one test to
 * the next, so the directories stay those of the first test: each test starts with them empty, and with
 * the version type that an empty store gives.
 */
public class TestRecordApplication extends RecordApplication {
	private static boolean started = false;

	@Override
	public void onCreate() {
		if (started) {
			for (String dir : DirecotoryConfig.NOW_FILE_DIR_ARR) {
				File[] files = new File(dir).listFiles();
				if (files != null) for (File f : files) f.delete();
			}
			new File(DirecotoryConfig.NOW_RECORDFILEMAP_DIR).delete();
			VersionsConfig.VERSION_TYPE = 0;
		}
		started = true;
		// The clearing runs before super.onCreate(), so the real startup already sees the emptied
		// store.
		super.onCreate();
	}
}
