/*
 * Immutable record of a finished channel payment. KPayCallback passes it on success and on an
 * unknown result.
 */
package com.mireto.quickey.platform.bean;

/**
 * 渠道支付完成的订单
 */
public class KOrderInfo {
    /**
     * All four fields are final and set only by the constructor; there are no setters.
     */
    private final String orderID;
    private final String platformOrderID;
    private final String customFields;
    private final String status;

    /**
     * @param orderID         渠道服务器生成的订单号
     * @param platformOrderID 渠道SDK的订单号, 可为 null
     * @param customFields    游戏自定义数据
     * @param status          支付状态, "1" 为成功
     */
    public KOrderInfo(String orderID, String platformOrderID, String customFields, String status) {
        this.orderID = orderID;
        this.platformOrderID = platformOrderID;
        this.customFields = customFields;
        this.status = status;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getPlatformOrderID() {
        return platformOrderID;
    }

    public String getCustomFields() {
        return customFields;
    }

    /**
     * The status is compared as text, not as a number.
     */
    public String getStatus() {
        return status;
    }
}
