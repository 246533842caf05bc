/*
 * Wraps one shared Volley RequestQueue for the SDK's HTTP calls. getIntance must run first,
 * because it creates the engine and the queue and records the Activity that addTask uses for its
 * network check. addPostTask and addGetTask log their input and pass it to addTask, which builds a
 * StringRequest, gives it a ten-second, no-retry policy and queues it; results come back on the
 * IGBNetCallback. addPostJsonTask is static, sends the map as a JSON body and relies on the queue
 * already existing.
 */
package com.nortalio.sdk.http;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nortalio.sdk.callback.IGBNetCallback;
import com.nortalio.sdk.callback.IGBNetJsonCallback;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.DevicesInfo;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class GBInternetEngine {

    private static GBInternetEngine intance = null;

    private static Activity mActivity;
    private GBInternetEngine() {

    }

    private static RequestQueue mRequestQueue;

    /**
     * Synchronized so that concurrent first calls create only one engine and one queue. The queue
     * is bound to the first context passed in, while mActivity is replaced on every call, so the
     * network check uses the most recent Activity.
     */
    public static synchronized GBInternetEngine getIntance(Activity context) {

        if (intance == null) {
            intance = new GBInternetEngine();
        }
        mActivity = context;
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return intance;
    }

    /**
     * 添加联网任务
     *
     * @param method
     *            请求方式
     * @param url
     *            GET请求，post参数键值对会跟在url地址后
     * @param params
     *            POST请求时候，此是用于请求的参数键值对
     * @param callback
     *            联网请求的回调对象
     */
    private void addTask(int method, final String url,
                         final Map<String, String> params, final IGBNetCallback callback) {
        Log.d("CH_log","addTask");

        // 联网之前判断是否有可用网络
        if (DevicesInfo.getInstance(mActivity).isNetworkConnected(mActivity)) {
            // A null url does nothing: no request is queued and the callback is never called.
            if (null != url) {
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GBLog.i("response:" + response);
                        callback.onResponse(response);
                    }

                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        GBLog.i("返回异常");
                        callback.onError(error);
                    }
                };

                StringRequest sRequest = null;

                if (method == Method.POST) {
                    // A POST with null params returns here silently, without queuing anything or
                    // calling back.
                    if (params == null) {
                        return;
                    }
                    sRequest = new StringRequest(method, url, listener,
                            errorListener) {
                        // Volley calls getParams when it builds the POST body and form-encodes the
                        // map, so the params travel in the body rather than the URL.
                        @Override
                        protected Map<String, String> getParams()
                                throws AuthFailureError {
                            return params;
                        }
                    };
                } else {
                    if (params != null) {
                        // Names and values are percent-encoded with Uri.encode and joined by "&"
                        // in map iteration order. Example: url "base" with {a: "x y", b: "1"}
                        // becomes "base?a=x%20y&b=1&", and the trailing "&" is cut below.
                        StringBuffer sb = new StringBuffer(url);
                        if (!url.endsWith("?")) {
                            sb.append("?");
                        }
                        for (Map.Entry<String, String> entry : params
                                .entrySet()) {
                            String value = entry.getValue();
                            String name = entry.getKey();

                            sb.append(Uri.encode(name) + "=" + Uri.encode(value));
                            sb.append("&");
                        }
                        // 去掉末尾多余的 "&"
                        if (!params.isEmpty()) {
                            int index = sb.lastIndexOf("&");
                            sb.replace(index, sb.length(), "");
                        }
                        sRequest = new StringRequest(method, sb.toString(),
                                listener, errorListener);
                    } else {
                        sRequest = new StringRequest(method, url, listener,
                                errorListener);
                    }
                }
                Log.d("CH_log","setRetryPolicy");

                // Ten-second socket timeout and zero retries, so each request is sent once and a
                // timeout goes to onError.
                sRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                mRequestQueue.add(sRequest);
            }
        } else {
            // 与请求连不上时一样，带着原因，回调里看 getMessage() 的地方也当作失败
            callback.onError(new NoConnectionError(new IOException("network not connected")));
        }
    }


    /**
     * getIntance must have been called first, because this uses the static queue directly. Unlike
     * addTask, it makes no network check and no null checks, and it keeps Volley's default retry
     * policy. JSONObject serializes the Object values into the request body.
     */
    public static void addPostJsonTask(String url, Map<String, Object> params, final IGBNetJsonCallback callback) {
        JSONObject opJsonObject = new JSONObject(params);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                GBLog.i(result.toString());
                callback.onResponse(result);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.onError(error);
            }
        };

        JsonObjectRequest objRequest = new JsonObjectRequest(
                Method.POST, url, opJsonObject, listener, errorListener);

        mRequestQueue.add(objRequest);
    }

    /**
     * 发送POST请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void addPostTask(String url, Map<String, String> params,
                            IGBNetCallback callback) {
        GBLog.i("url:" + url);
        // params must not be null here, because toString is called before addTask can check it.
        GBLog.i("post:" + params.toString());
        addTask(Method.POST, url, params, callback);
    }

    /**
     * 发送GET请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void addGetTask(String url, Map<String, String> params,
                           IGBNetCallback callback) {
        // GET accepts null params; the url is then sent unchanged.
        if (null != params) {
            GBLog.i("get:" + params.toString());
        }
        GBLog.i("url:" + url);
        addTask(Method.GET, url, params, callback);
    }

}
