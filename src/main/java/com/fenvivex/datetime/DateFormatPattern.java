/*
 * Formats a millisecond timestamp as text whose layout is spelled out by the name of a
 * DateFormatPattern constant. getDesc splits that name on underscores and walks the tokens left to
 * right. Field tokens append a calendar value, and separator tokens append a literal. CN appends
 * the unit character of the most recently written field, which is carried in a local variable
 * between iterations. padTwoDigits and weekdayToChinese serve the field tokens, so a new layout
 * needs only a constant whose tokens the loop already recognises; any other token is skipped
 * silently.
 */
package com.fenvivex.datetime;

import java.util.Calendar;
import java.util.Locale;

/**
 * Each constant's name is its layout, read token by token by getDesc, so renaming a constant
 * changes its output. A field ending in 2 means two digits, the last two year digits, or the short
 * weekday prefix. One ending in 1 means unpadded, and WEEK3 means the long weekday prefix.
 */
public enum DateFormatPattern {
	YEAR4_DASH_MONTH2_DASH_DAY2,
	YEAR4_DASH_MONTH2,
	
	YEAR4_DASH_MONTH1,
	
	MONTH2_DASH_DAY2,
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_DASH_DAY2_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_DASH_DAY2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK2,
	MONTH2_DASH_DAY2_BLANK_WEEK2,
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_DASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_DASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2,
	YEAR4_BACKSLASH_MONTH1,
	YEAR4_BACKSLASH_MONTH2,
	YEAR4_BACKSLASH_MONTH1_BACKSLASH_DAY1,
	MONTH2_BACKSLASH_DAY2,
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_BACKSLASH_DAY2_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_BACKSLASH_DAY2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK2,
	YEAR4_BACKSLASH_MONTH1_BACKSLASH_DAY1_BLANK_WEEK2,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK2,
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK2_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	/**
	 * CN groups put a unit character after each number: YEAR4_CN_MONTH1_CN_DAY1_CN for 5 March
	 * 2024 gives 2024年3月5日, while the MONTH2/DAY2 form gives 2024年03月05日.
	 */
	YEAR4_CN_MONTH2_CN_DAY2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN,
	YEAR4_CN_MONTH2_CN,
	YEAR4_CN_MONTH1_CN,
	MONTH2_CN_DAY2_CN,
	YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN,
	MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN,
	YEAR4_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2,
	YEAR4_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2,
	MONTH2_CN_DAY2_CN_BLANK_WEEK2,	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN,
	MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN,	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	
	/**
	 * YEAR2 keeps only the year's digits after the first two, so 2024 prints as 24.
	 */
	YEAR2_CN_MONTH1_CN_DAY1_CN,
	YEAR2_CN_MONTH1_CN,
	MONTH1_CN_DAY1_CN,
	YEAR2_CN_MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN,
	MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN,
	
	YEAR2_CN_MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	MONTH1_CN_DAY1_CN_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2,
	MONTH1_CN_DAY1_CN_BLANK_WEEK2,
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN,
	MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN,
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	MONTH1_CN_DAY1_CN_BLANK_WEEK2_BLANK_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	
	YEAR2_CN_MONTH2_CN_DAY2_CN,
	YEAR2_CN_MONTH2_CN,
	YEAR2_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN,
	YEAR2_CN_MONTH2_CN_DAY2_CN_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	YEAR2_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2,
	YEAR2_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN,
	YEAR2_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK2_BLANK_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	
	/**
	 * WEEK3 groups repeat the WEEK2 layouts but with the longer weekday prefix.
	 */
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK3,
	MONTH2_DASH_DAY2_BLANK_WEEK3,
		
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_DASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_DASH_MONTH2_DASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_DASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK3,
	YEAR4_BACKSLASH_MONTH1_BACKSLASH_DAY1_BLANK_WEEK3,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK3,
	
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2,
	YEAR4_BACKSLASH_MONTH2_BACKSLASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	MONTH2_BACKSLASH_DAY2_BLANK_WEEK3_BLANK_HOUR2_COLON_MINUTE2_COLON_SECOND2,
	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK3,
	YEAR4_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK3,
	MONTH2_CN_DAY2_CN_BLANK_WEEK3,	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK3_BLANK_HOUR2_CN_MINUTE2_CN,
	YEAR4_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK3_BLANK_HOUR1_CN_MINUTE1_CN,
	MONTH2_CN_DAY2_CN_BLANK_WEEK3_BLANK_HOUR2_CN_MINUTE2_CN,	
	YEAR4_CN_MONTH2_CN_DAY2_CN_BLANK_WEEK3_BLANK_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	MONTH2_CN_DAY2_CN_BLANK_WEEK3_BLANK_HOUR2_CN_MINUTE2_CN_SECOND2_CN,
	
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK3,
	MONTH1_CN_DAY1_CN_BLANK_WEEK3,
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK3_BLANK_HOUR1_CN_MINUTE1_CN,
	MONTH1_CN_DAY1_CN_BLANK_WEEK3_BLANK_HOUR1_CN_MINUTE1_CN,
	YEAR2_CN_MONTH1_CN_DAY1_CN_BLANK_WEEK3_BLANK_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	MONTH1_CN_DAY1_CN_BLANK_WEEK3_BLANK_HOUR1_CN_MINUTE1_CN_SECOND1_CN,
	;
	
	/**
	 * Builds the text in one pass over the tokens of pattern's name; the calendar values are all
	 * read up front, so a token's position only affects where its value lands in the output.
	 */
	public static String getDesc(long timeInMillis, DateFormatPattern pattern)
	{
		// Calendar.getInstance uses the JVM default time zone, so the same millis can print
		// differently on hosts in other zones; none of the fields read here depend on the locale's
		// week settings.
		Calendar cal = Calendar.getInstance(Locale.CHINESE);
		cal.setTimeInMillis(timeInMillis);
		int[] yearMonthDayHourMinuteSecond = new int[6];
		yearMonthDayHourMinuteSecond[0] = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January is stored as 1.
		yearMonthDayHourMinuteSecond[1] = cal.get(Calendar.MONTH)+1;
		yearMonthDayHourMinuteSecond[2] = cal.get(Calendar.DAY_OF_MONTH);
		yearMonthDayHourMinuteSecond[3] = cal.get(Calendar.HOUR_OF_DAY);
		yearMonthDayHourMinuteSecond[4] = cal.get(Calendar.MINUTE);
		yearMonthDayHourMinuteSecond[5] = cal.get(Calendar.SECOND);
		// The weekday is computed even for patterns with no WEEK token.
		String dayOfWeek = weekdayToChinese(cal.get(Calendar.DAY_OF_WEEK));

		String formatPatternString = pattern.toString();
		StringBuilder desc = new StringBuilder();
		// unit suffix of the last field, written out by a following CN token
		String time = "";
		// For example, YEAR4_DASH_MONTH2 splits into YEAR4, DASH and MONTH2, which gives 2024-03.
		String[] tokens = formatPatternString.split("_");
		for(int i = 0 ; i < tokens.length ; i++){
			if(tokens[i].startsWith("YEAR")){
				if(tokens[i].endsWith("2")){
					// substring(2) drops the first two characters of the year's decimal text, so
					// 2024 becomes 24.
					desc.append(new StringBuilder().append(yearMonthDayHourMinuteSecond[0]).toString().substring(2));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[0]);
				}
				// Fields never write their own unit; they only remember it here so that a
				// following CN token can write it.
				time = "年";
				continue;
			}else if(tokens[i].startsWith("MONTH")){
				if(tokens[i].endsWith("2")){
					desc.append(padTwoDigits(yearMonthDayHourMinuteSecond[1]));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[1]);
				}
				time = "月";
				continue;	
				
			}else if(tokens[i].startsWith("WEEK")){
				// Like the numeric fields, this checks only the last character, so any WEEK token
				// not ending in 2 gets the long prefix.
				if(tokens[i].endsWith("2")){
					desc.append("周");
				}else{
					desc.append("星期");
				}
				desc.append(dayOfWeek);
				// Cleared so that a CN right after a weekday adds nothing.
				time = "";
				
				continue;				
				
			}else if(tokens[i].startsWith("DAY")){
				if(tokens[i].endsWith("2")){
					desc.append(padTwoDigits(yearMonthDayHourMinuteSecond[2]));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[2]);
				}
				time = "日";
				continue;						
				
			}else if(tokens[i].startsWith("HOUR")){
				if(tokens[i].endsWith("2")){
					desc.append(padTwoDigits(yearMonthDayHourMinuteSecond[3]));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[3]);
				}
				time = "时";				
				continue;							
				
			}else if(tokens[i].startsWith("MINUTE")){
				if(tokens[i].endsWith("2")){
					desc.append(padTwoDigits(yearMonthDayHourMinuteSecond[4]));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[4]);
				}
				time = "分";					
				
				continue;								
			}else if(tokens[i].startsWith("SECOND")){
				if(tokens[i].endsWith("2")){
					desc.append(padTwoDigits(yearMonthDayHourMinuteSecond[5]));
				}else{
					desc.append(yearMonthDayHourMinuteSecond[5]);
				}
				time = "秒";					
				
				continue;												
			}else if(tokens[i].equals("CN")){				
				desc.append(time);
				continue;
			}else if(tokens[i].equals("BACKSLASH")){
				desc.append("/");
				continue;
			}else if(tokens[i].equals("DASH")){
				desc.append("-");
				continue;
			}else if(tokens[i].equals("COLON")){
				desc.append(":");
				continue;
			}else if(tokens[i].equals("BLANK")){				
				desc.append(" ");				
				continue;												
			}
		}
		return desc.toString();
	}
	/**
	 * For non-negative input, always returns two characters: 7 gives 07, 45 is unchanged, and 123
	 * keeps its last two digits, 23.
	 */
	private static String padTwoDigits(int val)
	{
		String text = new StringBuilder().append(val).toString();
		if(text.length()>2){
			text = text.substring(text.length()-2,text.length());
		}else if(text.length()<2){
			text = new StringBuilder().append(0).append(text).toString();
		}
		
		return text;
	}
    /**
     * Maps Calendar's DAY_OF_WEEK constants to the character getDesc writes after the weekday
     * prefix; Sunday's character is the same one used as the day unit.
     */
    private static String weekdayToChinese(int day)
    {
		switch (day) {
		case Calendar.SUNDAY:
			return "日";
		case Calendar.MONDAY:
			return "一";
		case Calendar.TUESDAY:
			return "二";
		case Calendar.WEDNESDAY:
			return "三";
		case Calendar.THURSDAY:
			return "四";
		case Calendar.FRIDAY:
			return "五";
		// Saturday, and any value outside SUNDAY through FRIDAY, lands here.
		default:
			return "六";
		}
    }

}
