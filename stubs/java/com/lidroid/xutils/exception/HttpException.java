// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): the HTTP status, 0 when none came.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
