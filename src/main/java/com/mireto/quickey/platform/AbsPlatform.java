/*
 * Abstract contract that each channel implements: lifecycle forwarding, two init entry points,
 * login and logout, payment, optional pages, role events, and strings sent when ordering. Only
 * isPayNeedLogin and isNeedGetOrderID have bodies, and both return true; every other method must
 * be written by each channel. Results come back through the callback objects passed to init,
 * login, logout, pay and exitPage.
 */
package com.mireto.quickey.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mireto.quickey.callback.KExitCallback;
import com.mireto.quickey.callback.KLoginCallback;
import com.mireto.quickey.callback.KLogoutCallback;
import com.mireto.quickey.callback.KPayCallback;
import com.mireto.quickey.callback.KPlatformInitCallback;
import com.mireto.quickey.platform.bean.KPayInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;

import org.json.JSONObject;

/**
 * 渠道接口: 每个渠道实现一个子类 (需要无参构造, 由 AbsAnyChannel.findPlatform 反射创建)
 */
public abstract class AbsPlatform {

    /** 渠道配置 (可能为 null), 横屏, 调试模式 */
    public abstract void setParam(JSONObject param, boolean isLandscape, boolean isDebug);

    /** 0: 在 Application 中初始化; 1: 在 Activity 中初始化 */
    public abstract int getInitLocation();

    /**
     * The channel reports its version and id as strings.
     */
    public abstract String getPlatformVersion();

    public abstract String getPlatformID();

    /**
     * Login state as the channel tracks it.
     */
    public abstract boolean isLogin();

    // 生命周期
    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestory(Activity activity);

    /**
     * Unlike the other lifecycle methods, these take no Activity.
     */
    public abstract void onNewIntent(Intent intent);

    public abstract void onSaveInstanceState(Activity activity, Bundle outState);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    // 初始化
    public abstract void init(Application application, KPlatformInitCallback callback);

    /**
     * Both init overloads report through KPlatformInitCallback, which also receives the channel's
     * later events.
     */
    public abstract void init(Activity activity, KPlatformInitCallback callback);

    // 用户
    public abstract void login(KLoginCallback callback);

    /**
     * The logout result gives no reason on failure.
     */
    public abstract void logout(KLogoutCallback callback);

    /**
     * @param orderId   渠道服务器的订单号 (isNeedGetOrderID() 为 false 时为 null)
     * @param notifyUrl 支付回调地址
     */
    public abstract void pay(String orderId, String notifyUrl, KPayInfo payInfo, KPayCallback callback);

    /** 支付前是否必须登录 */
    public boolean isPayNeedLogin() {
        // Override to return false for a channel that allows paying without logging in.
        return true;
    }

    /** 支付前是否向渠道服务器下单 */
    public boolean isNeedGetOrderID() {
        // Override to return false to skip the server order step.
        return true;
    }

    /**
     * Each has* method reports whether the matching page or feature exists.
     */
    public abstract boolean hasExitPage();

    public abstract void exitPage(KExitCallback callback);

    public abstract boolean hasUserCenter();

    public abstract void userCenter();

    public abstract void antiAddiction();

    public abstract void realNameSignIn();

    /**
     * Methods with no callback return nothing to the caller.
     */
    public abstract void showPausePage();

    public abstract boolean hasBBS();

    public abstract void enterBBS();

    public abstract boolean hasFeedBack();

    public abstract void userFeedBack();

    // 角色
    public abstract void createRole(KRoleInfo roleInfo);

    /**
     * The four role methods all take the same KRoleInfo bean.
     */
    public abstract void roleUpgrade(KRoleInfo roleInfo);

    public abstract void enterGame(KRoleInfo roleInfo);

    public abstract void submitExtendData(KRoleInfo roleInfo);

    public abstract void showBalance();

    // 下单时发给服务器的数据, 可为 null
    public abstract String PakgeName();

    /**
     * Custom data and product version are sent along with the package name.
     */
    public abstract String Pcustom();

    public abstract String ProductVersion();
}
