/*
 * Callback pair receiving a raw response body or an error message.
 */
package com.mn.dameinong.net;

public abstract class OnHttpCallBack {
	public abstract void onSuccess(String data);
	public abstract void onFail(String errorMsg);
}
