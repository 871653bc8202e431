/*
 * Debug and error logging under the app tag, switched off entirely when ConstantsConfig.ISLOG is
 * false. String.valueOf turns a null message into the text "null", so logging never receives null.
 */
package com.mn.dameinong.log;

import android.util.Log;

import com.mn.dameinong.ConstantsConfig;

/**
 * 日志，ConstantsConfig.ISLOG为false时不输出
 */
public class LogUtils {
	public static void d(String msg) {
		if (ConstantsConfig.ISLOG) {
			Log.d(ConstantsConfig.TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (ConstantsConfig.ISLOG) {
			Log.e(ConstantsConfig.TAG, String.valueOf(msg));
		}
	}
}
