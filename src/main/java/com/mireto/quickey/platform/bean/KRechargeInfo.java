package com.mireto.quickey.platform.bean;

/**
 * 订单状态 (orderstatus.php) 的充值统计数据, 时间为秒
 */
public class KRechargeInfo {
    private final String order;
    private final String porder;
    private final String amount;
    private final String pstatus;
    private final String ptime;
    private final String gstatus;
    private final String gtime;

    /**
     * @param order   渠道订单号
     * @param porder  渠道SDK订单号
     * @param amount  金额
     * @param pstatus 支付状态
     * @param ptime   支付时间, 未知为 "0"
     * @param gstatus 发货状态
     * @param gtime   发货时间
     */
    public KRechargeInfo(String order, String porder, String amount, String pstatus, String ptime,
                         String gstatus, String gtime) {
        this.order = order;
        this.porder = porder;
        this.amount = amount;
        this.pstatus = pstatus;
        this.ptime = ptime;
        this.gstatus = gstatus;
        this.gtime = gtime;
    }

    public String getOrder() {
        return order;
    }

    public String getPorder() {
        return porder;
    }

    public String getAmount() {
        return amount;
    }

    public String getPstatus() {
        return pstatus;
    }

    public String getPtime() {
        return ptime;
    }

    public String getGstatus() {
        return gstatus;
    }

    public String getGtime() {
        return gtime;
    }
}
