/*
 * Checks the storage helpers. The record map must survive a save and read-back with its file
 * entry, user fields and privacy password. DES file encryption must round-trip only with the right
 * key, and MD5 password hashing must give lowercase hex.
 */
package com.yh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qb.model.User;
import com.qb.util.MD5Util;
import com.yh.recorder.RecordFileMap;
import com.yh.recorder.RecorderInf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@SuppressWarnings("unchecked")
	@Test
	public void recordFileMapIsSavedAndReadBack() {
		RecordFileMap rfm = RecordFileMapUtil.getRecordFileMap();
		// A fresh map has no user and no privacy password, since every test starts with the map
		// file removed.
		assertNull(rfm.getUser());
		assertNull(rfm.getPrivacyFilePassword());
		RecorderInf inf = new RecorderInf();
		inf.setRecordFileName("a.ogg");
		inf.setRecorderTime(1500);
		rfm.getFilemap().put("a.ogg", inf);
		rfm.setUserName("zhang");
		rfm.setUserPassWord(MD5Util.encryptPwd("secret"));
		rfm.setNowVersion(2);
		rfm.setPrivacyFilePassword("123456");
		RecordFileMapUtil.saveRecordFileMap(rfm);

		RecordFileMap read = RecordFileMapUtil.getRecordFileMap();
		assertEquals(1500, ((RecorderInf) read.getFilemap().get("a.ogg")).getRecorderTime());
		// getUser builds the user from the saved name, hash and version; a read-back user is not
		// authenticated.
		User user = read.getUser();
		assertEquals("zhang", user.getName());
		assertEquals(MD5Util.encryptPwd("secret"), user.getPwd());
		assertEquals(2, user.getVersionType());
		assertFalse(user.hasAuthed());
		assertEquals("123456", read.getPrivacyFilePassword());
	}

	@Test
	public void desRoundTripGivesTheFileBackOnlyWithTheKey() throws Exception {
		File dir = Files.createTempDirectory("des").toFile();
		byte[] plain = new byte[10000];
		// Pattern bytes (byte)(i*7); for example index 40 gives 280, stored as 24.
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 7);
		File src = new File(dir, "plain.ogg");
		Files.write(src.toPath(), plain);
		String enc = new File(dir, "enc").getPath();
		DESLocker.encryptFile("KpfpNA4ftro=", src.getPath(), enc);
		assertFalse(Arrays.equals(plain, Files.readAllBytes(new File(enc).toPath())));

		String dec = new File(dir, "dec").getPath();
		DESLocker.decryptFile("KpfpNA4ftro=", enc, dec);
		assertArrayEquals(plain, Files.readAllBytes(new File(dec).toPath()));

		String wrong = new File(dir, "wrong").getPath();
		// Whether the wrong key throws or writes wrong bytes, the output file must not equal the
		// plain bytes.
		try {
			DESLocker.decryptFile("AAAAAAAAAAA=", enc, wrong);
		} catch (Exception e) {
			// a wrong key may also fail on the padding
		}
		assertFalse(Arrays.equals(plain, Files.readAllBytes(new File(wrong).toPath())));
	}

	@Test
	public void md5OfPasswordIsLowercaseHex() {
		// The MD5 of abc as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encryptPwd("abc"));
	}
}
