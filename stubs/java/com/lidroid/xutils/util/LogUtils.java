// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils): logs under the tag "xUtils".
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "xUtils";

    public static void e(String content) {
        Log.e(TAG, content);
    }
}
