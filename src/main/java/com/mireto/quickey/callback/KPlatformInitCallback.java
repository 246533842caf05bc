/*
 * Receives the channel's init outcome and the events the channel raises on its own afterwards.
 * These are logout, an account switch carrying the same data as a login success, and
 * anti-addiction, real-name and exit results typed with the AnyChannelAdapterListener enums.
 */
package com.mireto.quickey.callback;

import com.mireto.quickey.platform.bean.KUserInfo;

import org.json.JSONObject;

/**
 * 渠道初始化及初始化后渠道主动发出的事件
 */
public interface KPlatformInitCallback {
    void initSuccess();

    void initFailed(String msg);

    /** 用户在渠道界面上登出 */
    void onUserLogout();

    /** 用户在渠道界面上切换了账号 */
    void onSwitchUsered(KUserInfo userInfo, JSONObject ext, boolean mustCheck);

    void onAntiAddictionResult(AnyChannelAdapterListener.ANTI_STATE state, String msg);

    void onRealNameSignInResult(AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE state, String msg);

    void onExitResult(AnyChannelAdapterListener.EXIT_STATE state, String msg);
}
