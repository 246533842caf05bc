/*
 * Reports whether the app may draw over other apps, as a lazily created singleton that keeps no
 * state.
 */
package com.nortalio.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查（只查询，不弹任何界面）。
 */
public class PermissionFloatWindowUtils {

    private static PermissionFloatWindowUtils instance;

    private PermissionFloatWindowUtils() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PermissionFloatWindowUtils getInstance() {
        if (instance == null) {
            instance = new PermissionFloatWindowUtils();
        }
        return instance;
    }

    /** API 23 起要用户授予“在其他应用上层显示”；之前安装即有。没有 context 时视为不能显示。 */
    public boolean checkCanShowFloatWindow(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // Settings.canDrawOverlays exists only from API 23, so the version check must come
            // before this call.
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
