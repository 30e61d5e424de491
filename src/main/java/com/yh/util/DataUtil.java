/*
 * Converts between ints or shorts and big-endian byte arrays (most significant byte first) and
 * copies slices between byte arrays.
 */
package com.yh.util;

public class DataUtil {

	/**
	 * 将 int 转为 4byte[]
	 * 
	 * @param i
	 * @return
	 */
	public static byte[] intToByteArray(final int i) {
		byte[] result = new byte[4];
		// For example, 0x01020304 gives {1, 2, 3, 4}; negative values keep their two's-complement
		// bytes.
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * 将 bytes[] 转为 int
	 * 
	 * @param bytes
	 * @return
	 */
	public static int byteArrayToInt(byte[] bytes) {
		int result = 0;

		for (int i = 0; i < bytes.length; i++) {
			// 先与0xFF运算，避免byte转int时的符号扩展
			result += (bytes[i] & 0xFF) << (((bytes.length - 1) - i) * 8);
		}

		return result;
	}

	/**
	 * 将 byte[] 转换为 short
	 * 
	 * @param bytes
	 * @return short
	 */
	public static short byteArrayToShort(byte[] bytes) {
		short result = 0;

		for (int i = 0; i < bytes.length; i++) {
			// 先与0xFF运算，避免byte转short时的符号扩展
			result = (short) (((short) (bytes[i] & 0xFF) << (((bytes.length - 1) - i) * 8)) + result);
		}

		return result;
	}

	/**
	 * 将一个short转为2byte[]
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] shortToByteArray(short s) {

		byte[] result = new byte[2];
		result[0] = (byte) ((s >> 8) & 0xFF);
		result[1] = (byte) (s & 0xFF);

		return result;
	}

	/**
	 * 将一个byte[]赋值给另一个byte[]
	 * @param toByteArr byte[] 需要赋值的byte[]
	 * @param fromByteArr byte[] 赋值给toByteArr的Arr
	 * @param start int 起始坐标
	 * @param end int 结束坐标
	 * @return byte[]
	 * @throws Error
	 */
	public static byte[] cloneByteArray(byte[] toByteArr, byte[] fromByteArr,
			int start, int end) {
		// Copies min(end - start, toByteArr.length) bytes from fromByteArr, starting at start,
		// into toByteArr from index 0. An end past fromByteArr's length throws
		// ArrayIndexOutOfBoundsException.
		if (start > end)
			throw new Error();
		int copyNum = 0; // 需要赋值的数目
		if (toByteArr.length > (end - start)) {
			copyNum = (end - start);
		} else {
			copyNum = toByteArr.length;
		}

		for (int i = start, j = 0; i < (start + copyNum); i++, j++) {
			toByteArr[j] = fromByteArr[i];
		}

		return toByteArr;
	}

	/**
	 * 不做任何复制，原样返回toByteArr
	 * 
	 * @param toByteArr
	 * @param startTo
	 * @param endTo
	 * @param fromByteArr
	 * @param startFrom
	 * @param endFrom
	 * @return
	 */
	public static byte[] cloneByteArray(byte[] toByteArr, int startTo,
			int endTo, byte[] fromByteArr, int startFrom, int endFrom) {
		for (; startFrom < endFrom; startFrom++)
			;
		return toByteArr;
	}

}
