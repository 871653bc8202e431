/*
 * Keeps the push service's userId and channelId in static fields shared across the app, and reads
 * a string meta-data value from the application entry in the manifest.
 */
package com.mn.dameinong.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送：绑定后得到的userId、channelId（登录时上传），以及读取manifest中的api_key
 */
public class Utils {
	public static String userId;
	public static String channelId;

	/**
	 * 读取manifest中application下的meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data, when the key is absent, or when
			// the package lookup fails.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
