// Stand-in for the MobiMirage engine's MobiMirageSDK: base of a platform SDK (account, pay and lifecycle hooks) that the game
// activity enters through enterGame; each platform (here NULL) implements the hooks.
package com.MobiMirage.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.MobiMirage.sdk.bean.MobiMirageCommonBean;
import com.MobiMirage.sdk.bean.MobiMirageCustomMethodBean;
import com.MobiMirage.sdk.bean.MobiMiragePayInfoBean;
import com.MobiMirage.sdk.bean.MobiMirageRoleInfoBean;
import com.MobiMirage.sdk.bean.MobiMirageServerInfoBean;

public abstract class MobiMirageSDK {
    private final Activity mGameActivity;
    private final Handler mGameHandler;

    public MobiMirageSDK(Activity gameActivity, Handler gameHandler) {
        mGameActivity = gameActivity;
        mGameHandler = gameHandler;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    /** The game activity's handler; message 1 tells it the platform SDK is initialised. */
    public Handler getGameHandler() {
        return mGameHandler;
    }

    public abstract void init();

    public abstract String getPlatformVersion();

    public abstract String getPlatformFlag(String externalMark);

    public abstract void OtherPlatformLogin(MobiMirageCommonBean loginInfo);

    public abstract void OtherPlatformLogout(MobiMirageCommonBean loginInfo);

    public abstract String OtherPlatformGetUID(MobiMirageCommonBean info);

    public abstract String OtherPlatformGetUserName(MobiMirageCommonBean info);

    public abstract String OtherPlatformSessionID(MobiMirageCommonBean info);

    public abstract void OtherPlatformPay(MobiMiragePayInfoBean payInfoBean);

    /** Called when the player asks to leave the game (Back in the game activity). */
    public abstract void exitApp();

    public abstract void OtherPlatformPersonalCenter(MobiMirageCommonBean info);

    public abstract void OtherPlatformPostSrever(MobiMirageServerInfoBean serverInfo);

    public abstract void OtherPlatformPostCreateRole(MobiMirageRoleInfoBean roleInfo);

    public abstract void OtherPlatformPostLoginRole(MobiMirageRoleInfoBean roleInfo);

    public abstract void OtherPlatformPostEnterApp(MobiMirageCommonBean info);

    public abstract void OtherPlatformFeedBack(MobiMirageCommonBean info);

    public abstract void OtherPlatformBBS(MobiMirageCommonBean info);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onGameActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onGameActivityNewIntent(Intent data);

    public abstract void OtherPlatformExpandNative(MobiMirageCustomMethodBean customMethodInfo);
}
