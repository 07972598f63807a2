/*
 * Checks and formats strings: a loose email check, a mobile number check with optional 86 prefix,
 * blank checks and null-safe trimming, money text with two decimals, and a month-resolution age
 * label in Chinese, optionally followed by a breed name. Both age methods compare only the
 * calendar year and month of now and of the birth timestamp, as SimpleDateFormat renders them in
 * the default time zone.
 */
package com.fenvivex.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {
	
	public static boolean isEmail(String email){
		if(isBlank(email)){
			return false;
		}
		// Needs one @ with a letter or digit starting each side and no whitespace or further @
		// anywhere; the domain needs no dot, so a@b passes.
		String reg = "^[a-z0-9A-Z][^\\s@]*@[a-z0-9A-Z][^\\s@]*$";
		  Pattern pattern = Pattern.compile(reg);
		  Matcher matcher = pattern.matcher(email); 
		  return matcher.matches();
	}
	
	public static boolean isPhoneNumber(String phoneNumber){
		if(isBlank(phoneNumber)){
			return false;
		}
		// Accepts 11 digits starting with 1, optionally after 86 or +86; +8613912345678 matches,
		// 12345678901 does not.
		Pattern p=Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");
		return p.matcher(phoneNumber).matches();
	}
	
	/**
	 * 判断某个字符串是否为空，如果字符串为null或者去除首尾空白后为空，那么就返回true，否则返回false
	 *
	 * @param value
	 *            需要判断的字符串
	 * @return 只要字符串为null或者去除首尾空白后为空，那么就返回true，否则返回false
	 */
	public static boolean isBlank(String value) {
		if (value == null || "".equals(value.toString().trim())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 去除字符串首尾空白，如果字符串为null则返回空字符串
	 *
	 * @param value
	 *            需要处理的字符串
	 * @return 去除首尾空白后的字符串，字符串为null时返回空字符串
	 */
	public static String trimNullable(String value) {
		if (value == null) {
			return "";
		}
		return value.trim();
	}
	
	/**
	 * 格式化金钱，保留两位小数
	 *
	 * @param value
	 *            需要格式化的金额
	 * @return 格式化后的金额字符串
	 */
	public static String formatMoney(double value) {
		// The pattern groups thousands and gives two decimals, so 1234.5 becomes 1,234.50; the
		// padding or cutting below acts only when the digits after the dot are fewer or more than
		// two.
		String result = new DecimalFormat("#,##0.00").format(value);
		int offset = result.indexOf(".");
		int length = result.length() - offset - 1;
		if (length < 2) {
			while (length < 2) {
				result += "0";
				length++;
			}
		} else if (length > 2) {
			int size = offset + 3;
			result = result.substring(0, size);
		}
		return result;
	}
	
	  /** 
	    * 格式化日期成为年龄
	    * 
	    **/
    public static String formatAge(long birthTimestamp){
    	// Days are ignored: born in month 5 and checked in month 6 of the same year gives 1个月 even
    	// a day apart.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
    	String todayDate = sdf.format(new Date());
    	String currentYear = todayDate.split("/")[0];
    	String currentMonth = todayDate.split("/")[1];
    	
    	String birthText = sdf.format(new Date(birthTimestamp));
    	String birthYear = birthText.split("/")[0];
    	String birthMonth = birthText.split("/")[1];
    	
    	BigDecimal bigCurrentYear = new BigDecimal(currentYear);
    	BigDecimal bigCurrentMonth = new BigDecimal(currentMonth);
    	BigDecimal bigBirthYear = new BigDecimal(birthYear);
    	BigDecimal bigBirthMonth = new BigDecimal(birthMonth);
    	// Both are plain calendar differences; monthNum is negative when the birth month falls
    	// later in the year than the current month.
    	int yearNum = bigCurrentYear.subtract(bigBirthYear).intValue();
    	int monthNum = bigCurrentMonth.subtract(bigBirthMonth).intValue();
    	String age = "";
    	// A birth month later in the current year, or a birth year after it, leaves age empty.
    	if(yearNum == 0){//同年出生
    		if(monthNum >= 0){
    			age = monthNum == 0 ? "刚出生" : monthNum + "个月";
    		}
    	}else if(yearNum > 0){//已出生
    		if(yearNum == 1){//已出生一年
    			// Across one year boundary a negative month difference becomes months: born in
    			// month 10, now month 3 of the next year gives -7 + 12 = 5个月; otherwise it is 1岁.
    			if(monthNum < 0){
    				monthNum = monthNum + 12;
    				age = monthNum + "个月";
    			}else{
    				age = yearNum + "岁";
    			}
    		}else if(yearNum > 1){//已出生两年以上
    			// From two years on, a birth month not yet reached this year takes one year off:
    			// year difference 3 and month difference -2 give 2岁.
    			age = (monthNum < 0 ? yearNum - 1 : yearNum) + "岁";
    		}
    	}
    	return age;
    }
    
    public static String formatAgeWithBreed(long birthTimestamp, String breedName){
    	// Same calculation as formatAge with 的 added to each label; a blank breed becomes 未知品种.
    	String petBreedName = isBlank(breedName) ? "未知品种" : breedName;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
    	String todayDate = sdf.format(new Date());
    	String currentYear = todayDate.split("/")[0];
    	String currentMonth = todayDate.split("/")[1];
    	
    	String birthText = sdf.format(new Date(birthTimestamp));
    	String birthYear = birthText.split("/")[0];
    	String birthMonth = birthText.split("/")[1];
    	
    	BigDecimal bigCurrentYear = new BigDecimal(currentYear);
    	BigDecimal bigCurrentMonth = new BigDecimal(currentMonth);
    	BigDecimal bigBirthYear = new BigDecimal(birthYear);
    	BigDecimal bigBirthMonth = new BigDecimal(birthMonth);
    	int yearNum = bigCurrentYear.subtract(bigBirthYear).intValue();
    	int monthNum = bigCurrentMonth.subtract(bigBirthMonth).intValue();
    	String age = "";
    	if(yearNum == 0){//同年出生
    		if(monthNum >= 0){
    			age = monthNum == 0 ? "刚出生的" : monthNum + "个月的";
    		}
    	}else if(yearNum > 0){//已出生
    		if(yearNum == 1){//已出生一年
    			if(monthNum < 0){
    				monthNum = monthNum + 12;
    				age = monthNum + "个月的";
    			}else{
    				age = yearNum + "岁的";
    			}
    		}else if(yearNum > 1){//已出生两年以上
    			age = (monthNum < 0 ? yearNum - 1 : yearNum) + "岁的";
    		}
    	}
    	// When no age label applies, only the breed name is returned.
    	return age + petBreedName;
    }
}
