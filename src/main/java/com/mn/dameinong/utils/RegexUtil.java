/*
 * Checks phone number and password formats; a null input fails both checks.
 */
package com.mn.dameinong.utils;

public class RegexUtil {
	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean checkCellPhone(String phone) {
		// matches needs the whole string to fit, so spaces or a country prefix fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 密码：6-16位字母或数字
	 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}
}
