/*
 * Mutable bean the game fills through setters before a payment. Any field never set stays null, or
 * 0 for price and count.
 */
package com.mireto.quickey.platform.bean;

/**
 * 游戏发起支付的商品信息 (由游戏填写)
 */
public class KPayInfo {
    private String product_ID;
    private String product_name;
    /**
     * The price is a double, with no stored total. With price 6.0 and count 2, the total 12.0 is
     * left to whoever reads them.
     */
    private double product_price;
    /**
     * Stays 0 when the game never calls the setter.
     */
    private int product_count;
    /**
     * Server id as a string.
     */
    private String server_ID;
    private String custom_define;

    public String getProduct_ID() {
        return product_ID;
    }

    public void setProduct_ID(String product_ID) {
        this.product_ID = product_ID;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /** 单价 (可有小数) */
    public double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(double product_price) {
        this.product_price = product_price;
    }

    public int getProduct_count() {
        return product_count;
    }

    public void setProduct_count(int product_count) {
        this.product_count = product_count;
    }

    public String getServer_ID() {
        return server_ID;
    }

    public void setServer_ID(String server_ID) {
        this.server_ID = server_ID;
    }

    /** 游戏自定义数据, 原样回到订单 */
    public String getCustom_define() {
        return custom_define;
    }

    public void setCustom_define(String custom_define) {
        this.custom_define = custom_define;
    }
}
