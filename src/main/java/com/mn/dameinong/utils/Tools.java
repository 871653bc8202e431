/*
 * Returns the app's version name by delegating to DeviceInfo.
 */
package com.mn.dameinong.utils;

import android.content.Context;

public class Tools {
	/**
	 * 应用的版本名，版本变化时重新拷贝地区库
	 */
	public static String getVersionName(Context context) {
		return DeviceInfo.getVersionName(context);
	}
}
