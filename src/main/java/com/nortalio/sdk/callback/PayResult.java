/*
 * Payment result shared by the whole process: getInStance creates the one instance lazily, and
 * each payment step writes its part into it. Because the instance persists, a field set during one
 * payment keeps its value until overwritten, and readers may see values from a previous payment.
 * amount defaults to 0.
 */
package com.nortalio.sdk.callback;

/**
 * 支付结果。整个进程共用一个实例（getInStance），各步骤把结果写进去，监听者也从这个实例读取；
 * 两次支付之间不会重置。
 */
public class PayResult extends Result {

    private static PayResult instance;

    private String nortalioOrderId;
    private String cpOrderId;
    private String googleOrderId;
    private String extInfo;
    private int amount;
    private String developerPayload;
    private String purchaseToken;

    /**
     * A private constructor, so getInStance is the only way to obtain a PayResult.
     */
    private PayResult() {
    }

    /**
     * Synchronized, so two threads calling for the first time still get the same instance.
     */
    public static synchronized PayResult getInStance() {
        if (instance == null) {
            instance = new PayResult();
        }
        return instance;
    }

    public String getNortalioOrderId() {
        return nortalioOrderId;
    }

    public void setNortalioOrderId(String nortalioOrderId) {
        this.nortalioOrderId = nortalioOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        // The base Result text comes first, followed by the payment fields; strings never set
        // print as "null".
        return super.toString() + "PayResult{" +
                "nortalioOrderId='" + nortalioOrderId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", googleOrderId='" + googleOrderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", amount=" + amount +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }
}
