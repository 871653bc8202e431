// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which can't be had here.
// send() does a real POST with HttpURLConnection on a background thread and calls the callback
// on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, while xUtils' send returns an HttpHandler that can cancel the request; each
     * call here also starts its own thread instead of using xUtils' shared pool.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpException error;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", params.getContentType());
                        OutputStream out = conn.getOutputStream();
                        params.writeTo(out);
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    if (status < 300) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                        final ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                        return;
                    }
                    message = conn.getResponseMessage();
                    error = new HttpException(status, message);
                } catch (Exception e) {
                    message = e.getMessage();
                    error = new HttpException(0, message);
                }
                final HttpException fError = error;
                final String fMessage = message;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(fError, fMessage);
                    }
                });
            }
        }).start();
    }
}
