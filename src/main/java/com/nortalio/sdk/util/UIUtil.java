package com.nortalio.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸。
 */
public class UIUtil {

    private UIUtil() {
    }

    /** 返回 {高, 宽}（px）：[0] 为 y，[1] 为 x，与 GBSdkAPI 的用法一致。 */
    public static int[] getXY(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.heightPixels, dm.widthPixels};
    }
}
