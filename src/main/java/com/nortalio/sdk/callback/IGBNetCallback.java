/*
 * Callback for a network request whose reply is a raw string.
 */
package com.nortalio.sdk.callback;

import com.android.volley.VolleyError;

/**
 * 联网请求的回调（返回字符串），由 Volley 在主线程调用。
 */
public interface IGBNetCallback {

    void onResponse(String result);

    void onError(VolleyError error);
}
