// Stand-in for the AppsFlyer SDK's DebugLogQueue: AppsFlyer's debug log, written to android.util.Log.
package com.appsflyer;

import android.util.Log;

public class DebugLogQueue {
    private static final DebugLogQueue instance = new DebugLogQueue();

    public static DebugLogQueue getInstance() {
        return instance;
    }

    public void push(String line) {
        Log.d("AppsFlyer", line);
    }
}
