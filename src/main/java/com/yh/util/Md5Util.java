/*
 * Computes MD5 digests of strings and byte arrays with one shared MessageDigest and formats them
 * as lowercase hex. Every method resets the digest first. Because the instance is shared,
 * concurrent calls from several threads can mix their input.
 */
package com.yh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5的算法在RFC1321 中定义
 * 在RFC 1321中，给出了Test suite用来检验你的实现是否正确：<br>
 * MD5 ("") = d41d8cd98f00b204e9800998ecf8427e<br>
 * MD5 ("a") = 0cc175b9c0f1b6a831c399e269772661<br>
 * MD5 ("abc") = 900150983cd24fb0d6963f7d28e17f72<br>
 * MD5 ("message digest") = f96b697d7cb7938d525a2f31aaf161d0<br>
 * MD5 ("abcdefghijklmnopqrstuvwxyz") =c3fcd3d76192e4007dfb496cca67e13b
 *
 */
public class Md5Util {
	/**
	 * Stays null if the platform has no MD5, and every method then throws NullPointerException.
	 */
	private static MessageDigest md = null;
	static {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public static String getMd5Result(String origin) {
		md.reset();
		// getBytes() uses the platform default charset, so the same non-ASCII text can hash
		// differently under different charsets.
		return byteArrayToHexString(md.digest(origin.getBytes()));
	}
	
	/**
	 * 计算两个byte[]依次拼接后经MD5算法之后的结果<br>
	 * E = md5(firstSrc + secondSrc)
	 * @param byte[] firstSrc
	 * @param byte[] secondSrc
	 * @return byte[]
	 */
	public static byte[] getDoubleMd5Result(byte[] firstSrc, byte[] secondSrc) {
		md.reset();
		md.update(firstSrc);
		md.update(secondSrc);
		return md.digest();
	}
	
	/**
	 * 计算数组在经由MD5之后的结果
	 * @param byte[] src
	 * @return byte[]
	 */
	public static byte[] getMd5Result(byte[] src) {
		md.reset();
		return md.digest(src);
	}
	
	public static String byteArrayToHexString(byte[] srcObj) {
		StringBuilder destObj = new StringBuilder();
		for (byte b : srcObj) {
			// Masking with 0xff keeps negative bytes positive, and %02x pads to two digits, e.g.
			// byte -1 gives ff and 10 gives 0a.
			destObj.append(String.format("%02x", b & 0xff));
		}
		return destObj.toString();
	}
}
