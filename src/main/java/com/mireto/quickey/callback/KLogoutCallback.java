/*
 * Outcome of a channel logout; neither method carries a reason or any data.
 */
package com.mireto.quickey.callback;

/**
 * 渠道登出结果
 */
public interface KLogoutCallback {
    void onSuccess();

    void onFailed();
}
