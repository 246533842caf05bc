package com.mireto.quickey.callback;

/**
 * 渠道退出页的结果
 */
public interface KExitCallback {
    /** 确认退出游戏 */
    void exit();

    /** 进入论坛 */
    void enterBBS();
}
