// Stand-in for the MobiMirage engine's MobiMirageLog: engine logging by tag, written to android.util.Log.
package com.MobiMirage.sdk.utils;

import android.util.Log;

public class MobiMirageLog {
    public enum Tag {
        GAMEACTIVITY, THIRDSDK
    }

    public static void d(Tag tag, String msg) {
        Log.d(tag.name(), msg);
    }

    public static void e(Tag tag, String msg) {
        Log.e(tag.name(), msg);
    }
}
