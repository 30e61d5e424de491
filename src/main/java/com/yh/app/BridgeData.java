package com.yh.app;

import com.yh.config.DirecotoryConfig;

public class BridgeData {
	public static boolean isMainActivityStop = false;
	/** 0 外部存储, 1 内部空间 */
	public static int storeMode;

	public static void setStoreMode() {
		storeMode = DirecotoryConfig.NOW_STORE;
	}
}
