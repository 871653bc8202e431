// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx), which can't be had here.
// It is a billing stand-in: no payment is made, and it answers "fail" (not paid) to the calling Activity's
// onActivityResult, as the plugin does, with the extra "pay_result". Only a test's own call to
// setAnswerForTest changes the answer. As the plugin's result_data names the tn it paid, "{tn}" in the
// test's result_data becomes the tn of the payment.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;
    private static String sPayResult = "fail";
    private static String sResultData;

    /** For tests only: the pay_result ("success", "fail", "cancel") and result_data (may be null) to answer. */
    public static void setAnswerForTest(String payResult, String resultData) {
        sPayResult = payResult;
        sResultData = resultData;
    }

    public static void startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", sPayResult);
        if (sResultData != null) {
            data.putExtra("result_data", sResultData.replace("{tn}", tn));
        }
        // The real plugin opens its own payment screen; this one shows none and calls the
        // Activity's onActivityResult itself on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
