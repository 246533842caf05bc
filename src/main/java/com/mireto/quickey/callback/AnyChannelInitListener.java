package com.mireto.quickey.callback;

/**
 * initPlatform 的初始化结果
 */
public interface AnyChannelInitListener {
    void onSuccess();

    /** msg 可能为 null */
    void onFailed(String msg);
}
