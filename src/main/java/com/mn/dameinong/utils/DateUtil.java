/*
 * Formats a server time as date plus hours and minutes for display, and falls back to the raw
 * string when it cannot be parsed.
 */
package com.mn.dameinong.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * 服务器时间转成 yyyy-MM-dd HH:mm 显示，不能解析时原样返回（null返回空串）
	 */
	public static String parseDateString(String time) {
		try {
			// Goes through whole seconds, so any milliseconds are dropped.
			Date date = new Date(DateTool.stringToLong(time) * 1000);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time == null ? "" : time;
		}
	}
}
