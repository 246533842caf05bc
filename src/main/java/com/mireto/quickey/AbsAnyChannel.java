/*
 * Abstract contract for a distribution-channel adapter: subclasses implement login, payment, role
 * reporting, lifecycle forwarding, crash handling and user-info getters. The shared logic is
 * findPlatform, which reads the parsed config and walks its platform names. It uses reflection to
 * create and configure the first AbsPlatform whose classes load. checkKey and the two key flags
 * are also defined here, and KeyCheckThread writes those flags from its own thread. rootObject and
 * platforms hold what the latest findPlatform call read.
 */
package com.mireto.quickey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.mireto.quickey.callback.AnyChannelInitListener;
import com.mireto.quickey.callback.KExitCallback;
import com.mireto.quickey.platform.AbsPlatform;
import com.mireto.quickey.platform.bean.KPayInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.mireto.quickey.utils.AnyChannelParamUtil;
import com.mireto.quickey.utils.KLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 平台管理类
 */
public abstract class AbsAnyChannel {
    public String buglog;
    public String post;
    public String postStr;
    public boolean Iscount = true;
    protected JSONObject rootObject;
    /**
     * Whether a key check has completed. Set by checkKey, and by KeyCheckThread once a response
     * signature matches.
     */
    protected boolean mQUICKEYKeyChecked = false;
    /**
     * Whether the key allows use. Starts true and is cleared by KeyCheckThread only when a non-VIP
     * account has less than one day of trial left.
     */
    protected boolean mQUICKEYKeyAccessable = true;
    /**
     * Null until setKExitListener is called; each later call replaces it.
     */
    protected KExitCallback exitCallback = null;
    public Activity mactivity;

    public void setKExitListener(KExitCallback callback) {
        this.exitCallback = callback;
    }

    public abstract void login();

    public abstract void logout();

    public abstract void pay(KPayInfo info);

    public abstract void userFeedBack();

    public abstract void userCenter();


    public abstract void createRole(KRoleInfo info);

    public abstract void enterGame(KRoleInfo info);

    public abstract void roleUpgrade(KRoleInfo info);

    public abstract void submitExtendData(KRoleInfo info);

    public abstract boolean hasUserCenter();

    public abstract boolean hasBBS();

    public abstract boolean hasFeedBack();

    public abstract void enterBBS();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onActivityResult(Activity activity, int reqCode,
                                          int resultCode, Intent data);

    public abstract void onSaveInstanceState(Activity activity, Bundle state);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onCatchCrash(Thread thread, Throwable throwable, Context context);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void antiAddiction();

    public abstract boolean hasExitPage();

    public abstract void exitPage();

    public abstract void showPausePage();

    public abstract void realNameSignIn();

    public abstract void showBalance();

    // 获取平台信息

    public abstract String getCustomData();

    public abstract String getOrderID();

    public abstract String getPlatformOrderID();

    public abstract String getAppKey();

    public abstract String getVersion();

    public abstract String getSessionID();

    public abstract String getUid();

    public abstract String getEmail();

    public abstract String getChannel();

    public abstract String getPlatformKey();

    public abstract String getNickName();

    public abstract String getUserAvatar();

    public abstract String getUserName();

    public abstract void onOpenGl(String version, String PackageName);

    public abstract void setNeedBusyAnimattion(boolean enable);

    public abstract void setGLSurfaceView(GLSurfaceView view);

    /**
     * The three overloads let a subclass start with an adapter listener, an init listener, or an
     * init listener plus the game's GL surface.
     */
    public abstract void initPlatform(final Activity activity,
                                      final AnyChannelAdapterListener listener);

    public abstract void initPlatform(final Activity activity, final AnyChannelInitListener listener);

    public abstract void initPlatform(final Activity activity, GLSurfaceView view, final AnyChannelInitListener listener);

    /**
     * Returns null when the config cannot be parsed or lists no platforms. It also returns null
     * when neither a listed entry nor the channel.Channel fallback can be instantiated. Reflection
     * failures for one platform are swallowed, so the loop moves on to the next name.
     */
    protected AbsPlatform findPlatform(Context context, boolean isLandscape, boolean isDebug, String platformId, String sdkClassName, String platformClassName) {
        AbsPlatform ret = null;
        // Stores the parsed config in rootObject as a side effect, so later calls see the latest
        // result.
        rootObject = AnyChannelParamUtil.getRootObject();
        if (rootObject == null) {
            KLog.e(KLog.Tag.QUICKEY, "cant parse quickey.cfg");
        } else {
            platforms = AnyChannelParamUtil.getPlatforms(rootObject);

            if (platforms != null) {
                Iterator<String> iterator = platforms.iterator();

                while (iterator.hasNext()) {
                    String platformName = iterator.next();
                    Class clzz = null;
                    String channelClassName;
                    // The platform that matches platformId is probed with the caller's
                    // sdkClassName; every other name uses the class name the config maps it to.
                    // Example: with names A and B and platformId B, A is probed by its mapped
                    // class and B by sdkClassName.
                    if (platformName.equals(platformId)) {
                        channelClassName = sdkClassName;
                    } else {
                        channelClassName = AnyChannelParamUtil.getClassName(platformName);
                    }

                    if (channelClassName != null) {
                        try {
                            // This only checks that the class exists. If it is missing,
                            // ClassNotFoundException skips this platform before any instance is
                            // made.
                            Class.forName(channelClassName);
                            Log.i("quickey", "find class: " + channelClassName);
                            // The empty check runs first, and "".equals(null) is false, so both a
                            // null and an empty platformClassName fall through to the lookup of
                            // the name plus _PLATFORM.
                            if (!"".equals(platformClassName) && platformClassName != null) {
                                clzz = Class.forName(platformClassName);
                            } else {
                                clzz = Class.forName(AnyChannelParamUtil.getClassName(platformName + "_PLATFORM"));
                            }

                            ret = (AbsPlatform) clzz.newInstance();
                            ret.setParam(AnyChannelParamUtil.getPlatformBean(rootObject, platforms, platformName),
                                    isLandscape, isDebug);
                            // Stops at the first platform that instantiates, so list order decides
                            // priority.
                            break;
                        } catch (ClassNotFoundException e) {
                        } catch (InstantiationException e) {
                        } catch (IllegalAccessException e) {
                        }
                    } else {
                        // With no mapped class name, falls back to a Channel class in the app's
                        // package; for example, package com.foo.game gives com.foo.game.Channel.
                        channelClassName = context.getPackageName()
                                + ".Channel";
                        try {
                            clzz = Class.forName(channelClassName);
                            Log.i("kisinde", "find class by package : "
                                    + channelClassName);
                            ret = (AbsPlatform) clzz.newInstance();
                            ret.setParam(
                                    AnyChannelParamUtil.getPlatformBean(
                                            rootObject, platforms, platformName),
                                    isLandscape, isDebug);
                            break;
                        } catch (Exception e) {
                            Log.e("QUICKEY",
                                    "cant find platform class config: "
                                            + platformName);
                        }
                    }
                }
                // Last resort after the loop: a class named channel.Channel, configured with an
                // empty JSON object instead of a platform bean.
                if (null == ret) {
                    Log.e("QUICKEY", "not find platform");
                    String channelClassName = "channel.Channel";
                    try {
                        Class clzz = Class.forName(channelClassName);

                        Log.e("kisinde", "find class by channel.Channel");
                        ret = (AbsPlatform) clzz.newInstance();
                        ret.setParam(new JSONObject(), isLandscape, isDebug);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Platform names read from the config by the latest findPlatform call; null until then.
     */
    protected List<String> platforms;

    /**
     * Marks the key as checked and accessible at once, without starting KeyCheckThread.
     */
    protected void checkKey(Activity activity, String appkey) {

        mQUICKEYKeyChecked = true;
        mQUICKEYKeyAccessable = true;
    }
}
