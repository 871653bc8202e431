// Stand-in for Baidu Push (com.baidu.android.pushservice.PushManager), which can't be had here.
// Push is a server that commands devices; there is none, so these calls only log and let the code run.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d(TAG, "startWork " + loginType);
    }

    public static void setTags(Context context, List<String> tags) {
        Log.d(TAG, "setTags " + tags);
    }

    public static void delTags(Context context, List<String> tags) {
        Log.d(TAG, "delTags " + tags);
    }
}
