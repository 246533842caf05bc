/*
 * Shows short toasts from any thread by posting to the main looper when the caller is on another
 * thread. Both overloads lead to show, which drops the request with a log line when no context is
 * available.
 */
package com.nortalio.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 显示短 Toast。context 为 null（尚未 init）或字符串 id 为 0（资源不存在）时只记录日志；
 * 不在主线程时转到主线程显示。
 */
public class CustomerToast {

    private CustomerToast() {
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showToast(Context context, int stringResId) {
        // The id overload also rejects an id of 0, which the String overload has no way to check.
        if (context == null || stringResId == 0) {
            Log.e("CH_log", "CustomerToast: no context or string id 0");
            return;
        }
        // getText keeps any styling in the string resource, unlike getString.
        show(context, context.getText(stringResId));
    }

    private static void show(final Context context, final CharSequence msg) {
        if (context == null) {
            Log.e("CH_log", "CustomerToast: no context for " + msg);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // The runnable holds the context until it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
