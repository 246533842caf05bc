package com.mireto.quickey.service;

import android.os.Handler;

/**
 * 绑定 AnyChannelService 的客户端拿到的接口
 */
public interface BindServiceInterface {
    /** 一秒后停止服务并结束进程 */
    void setShouldServiceExit();

    /** 服务的 Handler: 发送 what == -1 的消息同样结束进程 */
    Handler getServiceHandler();
}
