/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.mn.dameinong.utils;

import android.widget.Toast;

import com.mn.dameinong.AppApplication;

public class ToastUtils {
	public static void showToast(String msg) {
		Toast.makeText(AppApplication.getApp(), msg, Toast.LENGTH_SHORT).show();
	}
}
