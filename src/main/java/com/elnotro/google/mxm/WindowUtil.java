/*
 * Puts a view into immersive-sticky fullscreen. The status and navigation bars are hidden, show
 * briefly after a swipe, then hide again; the flags require API 19.
 */
package com.elnotro.google.mxm;

import android.annotation.TargetApi;
import android.view.View;

public class WindowUtil {

    @TargetApi(19)
    public static void hideSystemUI(View view){
        //防止虚拟按键重现
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
