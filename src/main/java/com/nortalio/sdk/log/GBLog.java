/*
 * Static wrappers that write messages at info, debug or error level under one shared tag; the
 * private constructor stops instances being made.
 */
package com.nortalio.sdk.log;

import android.util.Log;

/**
 * SDK 日志。消息可以是 null（android.util.Log 不接受 null，这里转成 "null"）。
 */
public class GBLog {

    private static final String TAG = "GBLog";

    private GBLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
