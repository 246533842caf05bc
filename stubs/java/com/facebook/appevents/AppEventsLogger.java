// Stand-in for the Facebook SDK's appevents AppEventsLogger: app events for Facebook analytics. Events are written to
// android.util.Log with the Facebook app id from the manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook.appevents;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        String id = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(APPLICATION_ID_KEY) != null) {
                id = String.valueOf(metaData.get(APPLICATION_ID_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        if (id == null) {
            Log.w(TAG, "no Facebook app id in meta-data " + APPLICATION_ID_KEY);
        }
        return new AppEventsLogger(id);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "app " + applicationId + " event " + eventName);
    }
}
