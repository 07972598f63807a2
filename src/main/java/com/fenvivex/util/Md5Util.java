/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, or null if the
 * digest or encoding is unavailable.
 */
package com.fenvivex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	// 将字符串生成32位MD5密文
	public static String md5(String str) {
		String hStr = null;
		byte[] utfBytes;
		try {
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			utfBytes = msgDigest.digest(str.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder(2 * utfBytes.length);
			for (byte b : utfBytes) {
				// Pads bytes below 0x10 with a leading zero, e.g. 0x0a becomes "0a", so every byte
				// gives two digits.
				if ((b & 0xff) < 0x10) {
					sb.append("0");
				}
				// & 0xFF turns negative bytes positive, e.g. -1 becomes "ff".
				sb.append(Integer.toHexString((b & 0xFF)));
			}
			hStr = sb.toString();
		} catch (NoSuchAlgorithmException e) {
            Logger.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
		}
		return hStr;
	}

}
