/*
 * Provides a MobiMirageSDK bridge with no account platform behind it. init only signals the game
 * handler, identity getters return empty strings and the platform flag is fixed, while login,
 * payment, reporting and lifecycle hooks do nothing. exitApp shows the AnyChannel exit page when
 * one exists, and otherwise asks for confirmation in an AlertDialog before finishing the game
 * activity. MainActivity.go() creates a new instance for each game entry, passing its activity and
 * handler.
 */
package com.elnotro.google.mxm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.MobiMirage.sdk.bean.MobiMirageCommonBean;
import com.MobiMirage.sdk.bean.MobiMirageCustomMethodBean;
import com.MobiMirage.sdk.bean.MobiMiragePayInfoBean;
import com.MobiMirage.sdk.bean.MobiMirageRoleInfoBean;
import com.MobiMirage.sdk.bean.MobiMirageServerInfoBean;
import com.MobiMirage.sdk.platform.impl.MobiMirageSDK;
import com.MobiMirage.sdk.utils.MobiMirageLog;
import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.callback.KExitCallback;

public class NULL extends MobiMirageSDK {
    public NULL(Activity gameActivity, Handler gameHandler) {
        super(gameActivity, gameHandler);
    }

    @Override
    public void init() {
        // Init finishes at once, with no platform work, by sending an empty message with what set
        // to 1 to the game handler.
        getGameHandler().sendEmptyMessage(1);
    }

    @Override
    public String getPlatformVersion() {
        return "";
    }

    @Override
    public String getPlatformFlag(String externalMark) {
        // Returns the same fixed flag whatever externalMark is passed.
        return "MZW:ANDROID";
    }

    /**
     * Login, logout and pay have no effect and give callers no callback from this class.
     */
    @Override
    public void OtherPlatformLogin(MobiMirageCommonBean loginInfo) {

    }

    @Override
    public void OtherPlatformLogout(MobiMirageCommonBean loginInfo) {

    }

    /**
     * getPlatformVersion, UID, user name and session all return empty strings, since this bridge
     * keeps no account.
     */
    @Override
    public String OtherPlatformGetUID(MobiMirageCommonBean info) {
        return "";
    }

    @Override
    public String OtherPlatformGetUserName(MobiMirageCommonBean info) {
        return "";
    }

    @Override
    public String OtherPlatformSessionID(MobiMirageCommonBean info) {
        return "";
    }

    @Override
    public void OtherPlatformPay(final MobiMiragePayInfoBean payInfoBean) {
    }

    /**
     * Reads the app label from the package manager for the game activity's own package.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getGameActivity().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getGameActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void exitApp() {
        // With a channel exit page, the exit listener set in MainActivity.onCreate is replaced so
        // that confirming exit finishes the game activity; the page is shown afterwards, and the
        // new listener stays in place for later back presses.
        if (AnyChannel.getInstance().hasExitPage()) {
            AnyChannel.getInstance().setKExitListener(new KExitCallback() {
                @Override
                public void enterBBS() {
                    MobiMirageLog.e(MobiMirageLog.Tag.THIRDSDK, "enterBBS no realize");
                }

                @Override
                public void exit() {
                    getGameActivity().finish();
                }
            });
            AnyChannel.getInstance().exitPage();
        } else {
            // Without an exit page, a non-cancelable dialog built from string resources asks for
            // confirmation.
            AlertDialog.Builder builder = new AlertDialog.Builder(getGameActivity());
            String msg = getGameActivity().getString(R.string.mirage_exit_msg);
            builder.setMessage(msg);
            builder.setTitle(getGameActivity().getString(R.string.mirage_exit_title));
            builder.setCancelable(false);
            builder.setPositiveButton(getGameActivity().getString(R.string.mirage_exit_true), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Finishing runs 200 ms after the dialog is dismissed, and is skipped if the
                    // activity is already finishing by then.
                    getGameHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getGameActivity().isFinishing()) {
                                getGameActivity().finish();
                            }
                        }
                    }, 200);
                }
            });
            // Cancelling only closes the dialog and leaves the game running.
            builder.setNegativeButton(getGameActivity().getString(R.string.mirage_exit_false), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void OtherPlatformPersonalCenter(MobiMirageCommonBean info) {
    }

    @Override
    public void OtherPlatformPostSrever(MobiMirageServerInfoBean serverInfo) {
    }

    @Override
    public void OtherPlatformPostCreateRole(MobiMirageRoleInfoBean roleInfo) {
    }

    @Override
    public void OtherPlatformPostLoginRole(MobiMirageRoleInfoBean roleInfo) {
    }

    @Override
    public void OtherPlatformPostEnterApp(MobiMirageCommonBean info) {
    }

    @Override
    public void OtherPlatformFeedBack(MobiMirageCommonBean info) {
    }

    @Override
    public void OtherPlatformBBS(MobiMirageCommonBean info) {
    }

    /**
     * Lifecycle hooks are empty because MainActivity forwards its own lifecycle to AnyChannel
     * directly.
     */
    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onGameActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onGameActivityNewIntent(Intent data) {
    }

    @Override
    public void OtherPlatformExpandNative(MobiMirageCustomMethodBean customMethodInfo) {
    }
}
