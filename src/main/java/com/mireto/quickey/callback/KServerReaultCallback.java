package com.mireto.quickey.callback;

/**
 * 渠道服务器请求(下单, 支付通知)的结果
 */
public interface KServerReaultCallback {
    /**
     * @param rtn   1 为成功, 其它为服务器错误码或 -1
     * @param msg   成功时为订单号, 失败时为错误信息
     * @param extra 下单成功时为支付回调地址, 否则为 null
     */
    void onResult(int rtn, String msg, String extra);
}
