/*
 * Callback for a network request whose reply is parsed into a JSONObject.
 */
package com.nortalio.sdk.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 联网请求的回调（返回 JSON），由 Volley 在主线程调用。
 */
public interface IGBNetJsonCallback {

    void onResponse(JSONObject result);

    void onError(VolleyError error);
}
