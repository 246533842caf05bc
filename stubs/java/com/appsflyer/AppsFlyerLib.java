// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the old static API): install and in-app event tracking for ad attribution.
// There is no AppsFlyer server here: tracking and events are written to android.util.Log, and the install is organic
// (no ad campaign is attributed).
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static String devKey;

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void sendTracking(Context context) {
        if (devKey == null) {
            Log.e(TAG, "sendTracking: AppsFlyer dev key is not set");
        } else {
            Log.i(TAG, "launch tracked for " + context.getPackageName());
        }
    }

    /** The conversion data arrives later on the main thread, as an answer from the server would. */
    public static void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (devKey == null) {
                    listener.onInstallConversionFailure("AppsFlyer dev key is not set");
                } else {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("af_status", "Organic");
                    listener.onInstallConversionDataLoaded(data);
                }
            }
        });
    }

    public static void onActivityPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getName());
    }

    public static void onActivityResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getName());
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues);
    }
}
