package com.qb.util;

import com.yh.util.Md5Util;

public class MD5Util {

	/**
	 * 密码的 MD5 (小写十六进制)
	 */
	public static String encryptPwd(String pwd) {
		return Md5Util.getMd5Result(pwd);
	}
}
