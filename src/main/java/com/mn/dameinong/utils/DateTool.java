/*
 * Parses server times, either date and time or date only, choosing the pattern by string length.
 * It turns them into epoch seconds, a plain date, or a relative label such as minutes or days ago.
 * Two helpers parse or format with any pattern the caller supplies.
 */
package com.mn.dameinong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间的格式为 yyyy-MM-dd HH:mm:ss:SSS 或 yyyy-MM-dd
 */
public class DateTool {

	/**
	 * 解析服务器时间，只读到秒，后面的毫秒忽略
	 */
	private static Date parse(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("时间为空", 0);
		}
		// A full date and time up to the seconds is exactly 19 characters. The parse stops there
		// and ignores the trailing milliseconds. Shorter strings are read as a date at midnight.
		String pattern = time.length() >= 19 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
	}

	/**
	 * 服务器时间转成日期 yyyy-MM-dd
	 */
	public static String dateToString(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parse(time));
	}

	/**
	 * 服务器时间转成秒数
	 */
	public static long stringToLong(String time) throws ParseException {
		// Milliseconds become seconds, truncated.
		return parse(time).getTime() / 1000;
	}

	public static Date stringTodate(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
	}

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/**
	 * 相对时间，参数单位都是秒，如“5分钟前”
	 */
	public static String timeComments(long now, long time) {
		// Both inputs are in seconds; for example, a diff of 7500 passes the 3600 check and gives
		// 7500/3600 = 2 hours. A time in the future has a negative diff and gives the just-now
		// label.
		long diff = now - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 24 * 3600) {
			return diff / (24 * 3600) + "天前";
		}
		// Thirty days or more shows the calendar date of time, converted back to milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
	}
}
