/*
 * Public SDK callback that gets a Result on success or an Exception.
 */
package com.nortalio.sdk.callback;

/**
 * SDK 对外的回调，在主线程调用。
 */
public interface IGBCallback {

    void onResponse(Result result);

    void onError(Exception e);
}
