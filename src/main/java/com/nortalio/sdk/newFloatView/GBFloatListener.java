/*
 * Singleton listener for the draggable float icon, toggling a panel over the SDK's current
 * Activity. A click either adds a FloatWindowOpen view to that Activity's content FrameLayout,
 * placed according to screen size and density, or removes the panel if it is already shown. isOpen
 * tracks which state applies, and removing the icon also closes an open panel.
 */
package com.nortalio.sdk.newFloatView;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowOpen;

public class GBFloatListener implements MagnetViewListener{
    private static final GBFloatListener ourInstance = new GBFloatListener();

    public static GBFloatListener getInstance() {
        return ourInstance;
    }

    private WindowManager.LayoutParams mParams;
    private WindowManager windowManager;
    private FloatWindowOpen floatWindowOpen;
    private FrameLayout container;
    private boolean isOpen = false;

    private GBFloatListener() {

    }

    @Override
    public void onRemove(FloatingMagnetView magnetView) {
        // 浮標移除（登出、onPause）時，它打開的面板一起關掉
        if (isOpen) {
            closeBigView();
        }
    }

    @Override
    public void onClick(FloatingMagnetView magnetView) {
        // Clicks are ignored while the SDK has no Activity, because every step below needs it.
        if (GBSdkAPI.getInstance().mActivity != null) {
            windowManager = (WindowManager) GBSdkAPI.getInstance().mActivity.getSystemService(Context.WINDOW_SERVICE);
            if (isOpen) {
                closeBigView();
            } else {
                openBigView(magnetView);
            }
        }
    }
    /**
     * Looks up a resource id by name and type from the SDK Activity's resources, scoped to the
     * given context's package; getIdentifier returns 0 when no such resource exists.
     */
    private int getResId(Context context, String type, String name) {
        Resources resources = GBSdkAPI.getInstance().mActivity.getResources();
        return resources.getIdentifier(name, type, context.getPackageName());
    }

    private void openBigView(FloatingMagnetView magnetView) {

        DisplayMetrics dm = new DisplayMetrics();
        Display display = GBSdkAPI.getInstance().mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        // Maps densityDpi to a px-per-dp factor by bucket, and values below 120 or above 640 fall
        // back to 3. Example: 420 dpi lands in the 320 to 480 bucket and gives 3.
        double dppxRatio = 1;
        Log.d("CH_log", "dm.densityDpi : " + dm.densityDpi);
        if(dm.densityDpi >= 120 && dm.densityDpi <= 160){
            dppxRatio = 1d;
        }else if(dm.densityDpi > 160 && dm.densityDpi <= 240){
            dppxRatio = 1.5d;
        }else if(dm.densityDpi > 240 && dm.densityDpi <= 320){
            dppxRatio = 2d;
        }else if(dm.densityDpi > 320 && dm.densityDpi <= 480){
            dppxRatio = 3d;
        }else if(dm.densityDpi > 480 && dm.densityDpi <= 640){
            dppxRatio = 4d;
        }else {
            dppxRatio = 3d;
        }

        floatWindowOpen = new FloatWindowOpen(GBSdkAPI.getInstance().mActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = magnetView.mScreenHeight / 4;
        // Centers a panel treated as 200 dp wide. On a 1080-px-wide screen at ratio 3, leftMargin
        // = (1080 - 600) / 2 = 240. The top edge sits a quarter of the way down the screen.
        lp.leftMargin = (magnetView.mScreenWidth - (int) (200 * dppxRatio)) / 2;
        floatWindowOpen.setLayoutParams(lp);

        container = (FrameLayout) GBSdkAPI.getInstance().mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        container.addView(floatWindowOpen);
        isOpen = !isOpen;
    }

    public void closeBigView() {
        // Does nothing if no panel was ever opened; otherwise it detaches the panel and flips
        // isOpen back.
        if (container != null && floatWindowOpen != null) {
            container.removeView(floatWindowOpen);
            isOpen = !isOpen;
        }
    }
}
