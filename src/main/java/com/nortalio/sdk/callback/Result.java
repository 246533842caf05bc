/*
 * Base callback result holding status, code, message and callback type, plus price and revenue
 * from order verification. Subclasses either keep the neutral defaults through the no-argument
 * constructor or set all four base fields at once through the protected constructor. All fields
 * remain mutable through setters.
 */
package com.nortalio.sdk.callback;

/**
 * 回调结果的基类。无参构造先给出中性的默认值：类型 DEFAULT、code 为 RESPONSE_ERROR（尚无结果），
 * 所以监听者 switch(getType()) 时不会遇到 null。
 */
public class Result {

    private String status = "";
    private int code = GBConstants.RESPONSE_ERROR;
    private String message = "";
    private GBConstants.GBCallbackType type = GBConstants.GBCallbackType.DEFAULT;
    // 验单返回的 price / revenue
    private int price;
    private int revenue;

    public Result() {
    }

    /**
     * The values are stored as given, so a subclass passing null for status, message or type gives
     * up the non-null defaults.
     */
    protected Result(String status, int code, String message, GBConstants.GBCallbackType type) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRevenue() {
        return revenue;
    }

    public void setRevenue(int revenue) {
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        // Subclasses prepend this text to their own fields in toString.
        return "Result{" +
                "status='" + status + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", type=" + type +
                ", price=" + price +
                ", revenue=" + revenue +
                '}';
    }
}
