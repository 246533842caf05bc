package com.mireto.quickey;

/**
 * MyAsyncTas 执行的任务
 */
interface KRunnable {
    /** 在工作线程中执行 (网络请求), 可返回 null */
    String getResponse();

    /** 用户取消了等待框 (之后不再回调 onResult) */
    void onCancel();

    /** 在 UI 线程中收到 getResponse 的结果, 包括 null */
    void onResult(String response);
}
