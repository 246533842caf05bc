// Stand-in for the MobiMirage engine's MobiMirageAssets, which copies the project folder bundled in the APK
// assets to external storage. This app bundles no project folder (its files come from the OBB expansion
// file), so the stand-in copies nothing and only tells the game handler that copying is done.
package com.MobiMirage.sdk;

import android.content.Context;
import android.os.Handler;

public class MobiMirageAssets {
    /** Sent to the handler when copying ends. */
    public static final int MSG_COPY_DONE = 2;

    public MobiMirageAssets(Context context) {
    }

    public void Copy(Handler handler) {
        handler.sendEmptyMessage(MSG_COPY_DONE);
    }
}
