/*
 * Outcome of a channel payment: success and unknown result both carry the KOrderInfo, while
 * failure carries only a message.
 */
package com.mireto.quickey.callback;

import com.mireto.quickey.platform.bean.KOrderInfo;

/**
 * 渠道支付结果
 */
public interface KPayCallback {
    void onSuccess(KOrderInfo orderInfo);

    void onFailed(String msg);

    /** 订单已提交, 结果未知 */
    void onUnknownResult(KOrderInfo orderInfo);
}
