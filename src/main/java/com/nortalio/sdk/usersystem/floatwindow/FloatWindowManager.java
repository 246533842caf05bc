/*
 * Keeps at most one small floating icon and one expanded panel on screen, held in static fields,
 * and adds them as overlay windows whose type depends on the API level. The icon is built first; a
 * tap on it calls createBigWindow with coordinates derived from the icon's own window params, and
 * a second tap calls removeBigWindow. Both remove methods take the view off immediately and clear
 * the static reference, so the matching create method can build a fresh view later. The icon reads
 * isOpenShow to decide whether a tap opens or closes the panel and whether a drag refreshes its
 * own window.
 */
package com.nortalio.sdk.usersystem.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 用于控制在屏幕上添加或移除悬浮窗。
 */
public class FloatWindowManager {

    /**
     * 小悬浮窗View的实例
     */
    private static FloatWindowSmall smallWindow;

	/**
     * 大悬浮窗View的实例
     */
    private static FloatWindowOpen openWindow;


    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams smallWindowParams;

    /**
     * 开启悬浮窗的按钮参数
     */
    private static LayoutParams openWindowParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    private static ActivityManager mActivityManager;
	
	//关闭事件栏偏移量
	private static int close_height =100;

    /**
     * 创建小悬浮窗。初始位置为屏幕的左上方。
     *
     * @param context
     *            必须为Activity的Context.
     */
    public static void createSmallWindow(Context context) {
        Log.d("CH_log","createSmallWindow");
        // This looks up the manager from this context directly, while the remove methods go
        // through the cached getWindowManager.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A call while an icon already exists does nothing; the params are rebuilt only when a new
        // icon is made.
        if (smallWindow == null) {
            smallWindow = new FloatWindowSmall(context);
            smallWindowParams = new LayoutParams();
            // API 26 and up uses TYPE_APPLICATION_OVERLAY, API 24 to 25 uses TYPE_PHONE, and
            // anything older falls back to TYPE_TOAST.
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                smallWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                Log.e("CH_log", "创建浮标：8.0");
            } else if (VERSION.SDK_INT>=VERSION_CODES.N && VERSION.SDK_INT < VERSION_CODES.O){
                smallWindowParams.type = LayoutParams.TYPE_PHONE;
                Log.e("CH_log","创建浮标：7.0");
            }else{
                smallWindowParams.type = LayoutParams.TYPE_TOAST;
                Log.e("CH_log","创建浮标：7.0以下");
            }
            smallWindowParams.format = PixelFormat.RGBA_8888;
            // Touches outside the icon pass to the windows behind it, and the icon never takes key
            // focus, so the game keeps its input.
            smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
            smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            // These sizes were recorded from the icon's layout by the FloatWindowSmall
            // constructor, which ran just above.
            smallWindowParams.width = FloatWindowSmall.viewWidth;
            smallWindowParams.height = FloatWindowSmall.viewHeight;
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner: 10 px in from
            // the left and close_height (100) px down.
            smallWindowParams.x = 10;
            smallWindowParams.y = close_height;
            // The icon keeps this same params object, so the x, y and width changes its touch
            // handler makes are what later updateViewLayout calls apply.
            smallWindow.setParams(smallWindowParams);
            Log.d("CH_log", "VERSION.SDK_INT : " + VERSION.SDK_INT);
            Log.d("CH_log", "smallWindowParams.type : " + smallWindowParams.type);
            try{
				windowManager.addView(smallWindow, smallWindowParams);
                Log.d("CH_log","success add smallWindow");
            }catch(Exception e){
                Log.d("CH_log","Exception add smallWindow");
                // The view was not added: nothing is held, so a later create call tries again.
                smallWindow.removeFloatWindowSamll();
                smallWindow = null;
                return;
            }
			finally {
                Log.d("CH_log","finally add smallWindow");
            }
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context
     *            用于获取WindowManager的Context.
     */
    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            // The view is detached synchronously, then its pending docking task is cancelled.
            // Clearing the reference makes isWindowShowing false and lets createSmallWindow build
            // a new icon.
            windowManager.removeViewImmediate(smallWindow);
            smallWindow.removeFloatWindowSamll();
            smallWindow = null;
        }
    }

    /**
     * 创建大悬浮窗。
     *
     * @param context
     *            必须为Activity的Context.
     */
    public static void createBigWindow(Context context, int x, int y) {
        Log.d("CH_log","createBigWindow");
        WindowManager windowManager = getWindowManager(context);
        // Only one panel exists at a time; a call while it is shown is ignored.
        if (openWindow == null) {
            openWindow = new FloatWindowOpen(context);
            // Params are normally null here because removeBigWindow clears them, so each new panel
            // is placed from the latest x and y.
            if (openWindowParams == null) {
                openWindowParams = new LayoutParams();
                openWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                openWindowParams.x = x + 10;
                // Example: x=200, y=300 and a small viewHeight of 90 give x=210,
                // y=300-45+30=285.
                openWindowParams.y = y - FloatWindowSmall.viewHeight / 2 + 30;
                if (VERSION.SDK_INT >= VERSION_CODES.O) {
                    openWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (VERSION.SDK_INT>=VERSION_CODES.N && VERSION.SDK_INT < VERSION_CODES.O){
                    openWindowParams.type = LayoutParams.TYPE_PHONE;
                }else{
                    openWindowParams.type = LayoutParams.TYPE_TOAST;
                }
                openWindowParams.format = PixelFormat.RGBA_8888;
                openWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                openWindowParams.width = FloatWindowOpen.viewWidth;
                openWindowParams.height = FloatWindowOpen.viewHeight;
            }
            // Unlike the icon's addView, this call has no try block, so a failure propagates to
            // the caller.
            windowManager.addView(openWindow, openWindowParams);
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除。
     *
     * @param context
     *            用于获取WindowManager的Context.
     */
    public static void removeBigWindow(Context context) {
        if (openWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeViewImmediate(openWindow);
            openWindow = null;
            // Cleared so that the next createBigWindow recomputes the position instead of reusing
            // the old one.
            openWindowParams = null;
        }
    }

    /**
     * 将smallWindowParams置为null。
     *
     */
    public static void removeParams() {
        // This drops only the manager's reference. The icon still holds the same object through
        // setParams, and the next createSmallWindow replaces it anyway.
        smallWindowParams = null;
    }

    /**
     * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        // This reflects only the static references, not whether the views are actually attached.
        return smallWindow != null || openWindow != null;
    }



    /**
     * 大悬浮是否显示中。
     *
     * @return 有大悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isOpenShow() {
        return openWindow != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context
     *            用于获取WindowManager的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        Log.d("CH_log","getWindowManager");
        // The manager comes from whichever context arrives first; contexts passed on later calls
        // are ignored once it is cached.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

}
