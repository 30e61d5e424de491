package com.yh.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qb.util.SystemUtil;
import com.yh.config.VersionsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordApplicationTest {

	@Test
	public void firstOpenUntilSplashHasRunAndAgainAfterAVersionChange() {
		assertTrue(RecordApplication.isFirstOpen());
		RecordApplication.getUserInfo().putBoolean("first_open", false);
		RecordApplication.getUserInfo().putInt("soft_version", VersionsConfig.getIntVersionNo());
		assertFalse(RecordApplication.isFirstOpen());
		RecordApplication.getUserInfo().putInt("soft_version", SystemUtil.getIntVersionNo(1, 3, 9));
		assertTrue(RecordApplication.isFirstOpen());
	}

	@Test
	public void versionNumbersOrder() {
		assertTrue(SystemUtil.getIntVersionNo(1, 3, 9) < SystemUtil.getIntVersionNo(1, 4, 0));
		assertTrue(SystemUtil.getIntVersionNo(1, 4, 0) < SystemUtil.getIntVersionNo(2, 0, 0));
		assertTrue(SystemUtil.getIntVersionNo(1, 9, 99) < SystemUtil.getIntVersionNo(2, 0, 0));
	}
}
