/*
 * Thin wrappers over one private preferences file, and each write is committed before the call
 * returns. Missing keys read as null, as the given default, or as false.
 */
package com.mn.dameinong.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息等的SharedPreferences，所有调用共用同一个文件
 */
public class PreferencesUtil {
	private static final String PREFS_NAME = "dameinong_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过或保存的是null时返回null
	 */
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	/**
	 * value为null时删除该项（退出登录时使用）
	 */
	public static void putString(Context context, String key, String value) {
		// commit blocks the calling thread until the value is written, unlike apply.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A key that was never saved reads as false.
		return getPrefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
