/*
 * Builds QR link URLs for users and pets from the configured host, pulls a numeric ID out of a
 * scanned URL, and reduces a URL to its host or its registrable domain.
 */
package com.fenvivex.util;

import android.annotation.SuppressLint;

import com.fenvivex.database.Properties;
import com.fenvivex.json.JsonConverter;

public class QrUtils {

	/**
	 * 获取个人二维码
	 * 
	 * @param userId
	 * @return
	 */
	public static String getUserQrUrl(long userId) {
		return new StringBuilder(String.valueOf(Properties.getHost()))
								.append("/qr")
								.append("/user")
								.append("/")
								.append(userId)
								.toString();
	}
	
	/**
	 * 获取宠物二维码
	 * 
	 * @param petId
	 * @return
	 */
	public static String getPetQrUrl(long petId) {
		return new StringBuilder(String.valueOf(Properties.getHost()))
								.append("/qr")
								.append("/pet")
								.append("/")
								.append(petId)
								.toString();
	}

	/**
	 * 从个人二维码URL提取用户ID
	 * 
	 * @param url
	 * @return 返回值为-1则说明该串不能解析出用户ID。
	 */
	public static long parseUserId(String url) {
		// Any URL that is null or lacks "personfile" gives -1 without looking for the key.
		if (url != null && url.contains("personfile")) {
			int start = url.indexOf("targetUserId=");
			// start > 0 rejects a URL that begins with the key, and the length check needs at
			// least one character after the key.
			if (start > 0 && start < url.length() - "targetUserId=".length()) {
				// The ID runs from just after the key to the first & or / after it, whichever
				// comes first, or to the end; ...personfile?targetUserId=42&x=1 yields "42".
				int end = url.indexOf("&", start + "targetUserId=".length());
				end = end < 0 ? url.length() : end;
				int end2 = url.indexOf("/", start + "targetUserId=".length());
				end2 = end2 < 0 ? url.length() : end2;
				end = Math.min(end, end2);
				// -1L is passed as the default for text that does not parse as a long.
				return JsonConverter.parseOrDefault(long.class, url.substring(start + "targetUserId=".length(), end), -1L).longValue();
			}else{
				return -1L;
			}
		} else {
			return -1L;
		}
	}
	
	/**
	 * 从宠物二维码URL提取宠物ID
	 * 
	 * @param url
	 * @return 返回值为-1则说明该串不能解析出宠物ID。
	 */
	public static long parsePetId(String url) {
		// Same scan as parseUserId, keyed on "petfile" and "petId="; ...petfile?petId=7/ yields 7.
		if (url != null && url.contains("petfile")) {
			int start = url.indexOf("petId=");
			if (start > 0 && start < url.length() - "petId=".length()) {
				int end = url.indexOf("&", start + "petId=".length());
				end = end < 0 ? url.length() : end;
				int end2 = url.indexOf("/", start + "petId=".length());
				end2 = end2 < 0 ? url.length() : end2;
				end = Math.min(end, end2);
				return JsonConverter.parseOrDefault(long.class, url.substring(start + "petId=".length(), end), -1L).longValue();
			}else{
				return -1L;
			}
		} else {
			return -1L;
		}
	}


	/**
	 * 获取网址的根网址，取出包含中文域名的网址
	 * 例如就可以分别得出如下结果
	 * www.baidu.com
	 * baidu.com
	 * www.baidu.hk
	 * baidu.hk
	 * www.baidu.net
	 * baidu.net
	 * www.baidu.cn
	 * baidu.cn
	 * www.baidu.org
	 * baidu.org
	 * 中国.中国
	 * 
	 * //----------------------
	 * 如果网址未设置根域名，则返回自身，否则返回带根域名的网址字符串,注意匹配域名的前提是该字符串包含// 
	 * //----------------------
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getDomain(String url) {
		String result;
		try {
			// With no "//", begin becomes -2, so begin + 2 is 0 and the host is read from the
			// start of the string.
			int begin = url.indexOf("//");
			begin = begin < 0 ? -2 : begin;
			int end = url.indexOf("/", begin + 2);
			end = end < 0 ? url.length() : end;
			String startStr = url.substring(begin + 2, end);
			String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)(.*\\d+)";//匹配ip的正则表达式
			if(startStr.matches(regex)){
				result = startStr;
			}else{
				int end2 = url.lastIndexOf(".", end);
				String endStr = url.substring(begin + 2, end2);
				// One remaining label means a two-part host such as baidu.com, which is returned
				// lowercased.
				if (!endStr.contains(".")) {
					result = startStr.toLowerCase();
				} else {
					int end3 = endStr.lastIndexOf(".", end2);
					String end4 = endStr.substring(end3 + 1);
					if (end4.equalsIgnoreCase("cn") || end4.equals("net") || end4.equalsIgnoreCase("com") || end4.equalsIgnoreCase("org")
							|| end4.equalsIgnoreCase("tw") || end4.equalsIgnoreCase("hk")) {
						if (endStr.substring(0,end3).contains(".")) {
							result = startStr.substring(startStr.indexOf(".") + 1).toLowerCase();
						} else {
							result = startStr.toLowerCase();
						}
					} else {
						int end5 = endStr.indexOf(".");
						result = url.substring(end5 + begin + 3, end).toLowerCase();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null url or a host with no dot, yields the empty string.
			result = "";
		}
		return result;
	}
}
