/*
 * Lacks the onBefore, onAfter and inProgress hooks of okhttputils' Callback.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * okhttputils的替身（仓库里没有）：以文字返回结果的回调，在主线程调用。
 */
public abstract class StringCallback {

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(String response, int id);
}
