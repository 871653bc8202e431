/*
 * Sends POST requests through xUtils and passes the raw response body to an OnHttpCallBack, except
 * when the body's "code" is "501", where it clears the activity stack and opens the login screen
 * instead. One shared instance holds the Context used to start that screen; getInstance builds it
 * on the first call and ignores the context passed on later calls. A body that is not JSON or has
 * no "code" still reaches onSuccess after its stack trace is printed.
 */
package com.mn.dameinong.net;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTools {
    private Context mContext;
    /**
     * Created on the first getInstance call and reused afterwards, so mContext is always the first
     * caller's context.
     */
    private static HttpTools mHttpTools;

    private HttpTools(Context context) {
        mContext = context;
    }

    public static HttpTools getInstance(Context context) {
        if (mHttpTools == null) {
            mHttpTools = new HttpTools(context);
        }
        return mHttpTools;
    }

    public void sendPost(final String url, RequestParams params,
                         final OnHttpCallBack callBack) {
        // Each request gets its own HttpUtils instance.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException ecode, String message) {
                System.out.println(ecode.getExceptionCode());
                // Only the message reaches the caller; the exception code is just printed.
                callBack.onFail(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> backData) {
                String data = backData.result;
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws JSONException when "code" is absent, which skips the 501
                    // check and falls through to onSuccess below.
                    String code = json.getString("code");
                    System.out.println("请求数据的code" + code + url);
                    // 501: session invalid, send the user back to login
                    if (code.equals("501")) {
                        AppApplication.getApp().clearAllActivity();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // NEW_TASK is required to start an activity from a context that may not be
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // The caller gets neither onSuccess nor onFail for a 501 response.
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached for every code except "501", including bodies that failed to parse.
                callBack.onSuccess(backData.result);
            }
        });
    }
}
