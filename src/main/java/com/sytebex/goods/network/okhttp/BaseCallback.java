/*
 * Defines what a caller hears from OkHttpHelper.post: onRequestBefore on the calling thread before
 * the request is queued, then a failure, success or error report.
 */
package com.sytebex.goods.network.okhttp;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * 网络请求回调，除onRequestBefore外都在主线程调用.
 */
public abstract class BaseCallback<T> {

    public abstract void onRequestBefore();

    public abstract void onFailure(Request request, Exception e);

    public abstract void onSuccess(Response response, T t);

    public abstract void onError(Response response, int errorCode, Exception e);
}
