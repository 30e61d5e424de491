/*
 * Encrypts or decrypts a whole file with DES in ECB mode with PKCS5 padding, streaming it through
 * a CipherOutputStream in 8 KB chunks.
 */
package com.yh.util;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 隐私文件的 DES 加密/解密, 密钥为 Base64 编码的 8 字节
 */
public class DESLocker {

	public static void encryptFile(String key, String srcPath, String dstPath) throws Exception {
		cryptFile(Cipher.ENCRYPT_MODE, key, srcPath, dstPath);
	}

	public static void decryptFile(String key, String srcPath, String dstPath) throws Exception {
		cryptFile(Cipher.DECRYPT_MODE, key, srcPath, dstPath);
	}

	private static void cryptFile(int mode, String key, String srcPath, String dstPath) throws Exception {
		// DESKeySpec uses the first 8 decoded bytes and throws if fewer are present.
		DESKeySpec keySpec = new DESKeySpec(Base64.decode(key, Base64.DEFAULT));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		InputStream in = new FileInputStream(srcPath);
		OutputStream out = new CipherOutputStream(new FileOutputStream(dstPath), cipher);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			// Closing the cipher stream writes the final padded block, so the output is complete
			// only after close. A 100-byte file encrypts to 104 bytes, and a 96-byte file also
			// gives 104 because a full padding block is added.
			out.close();
		}
	}
}
