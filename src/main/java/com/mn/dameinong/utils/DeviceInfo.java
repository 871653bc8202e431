/*
 * Device helpers. An identifier comes from the first of IMEI, ANDROID_ID or a generated UUID kept
 * in shared preferences. Other helpers look up the package and version names, and place a call or
 * open the dialer depending on the CALL_PHONE grant.
 */
package com.mn.dameinong.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * 设备号：先取IMEI，没有（或没有权限）时取ANDROID_ID，都没有时生成一个并保存
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a missing permission or service, leaves id null so the next
			// source is tried.
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 没有READ_PHONE_STATE权限或不是手机
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			// Once generated, the stored UUID is returned on later calls, so this last fallback
			// stays stable.
			id = PreferencesUtil.getString(context, KEY_DEVICE_ID);
			if (id == null) {
				id = UUID.randomUUID().toString();
				PreferencesUtil.putString(context, KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}

	/**
	 * 拨打电话：有CALL_PHONE权限时直接拨出，否则打开拨号界面
	 */
	public static void toCallPhoneActivity(Context context, String phone) {
		// ACTION_CALL dials straight away but needs the permission, while ACTION_DIAL only fills
		// in the number for the user.
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		// The phone string is appended to tel: as it is, without checks.
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
