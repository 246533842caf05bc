/*
 * Parses one purchase record from a JSON string, keeping the exact string and its signature next
 * to the fields read from it. The getters only return the values stored at construction.
 */
package com.nortalio.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: the INAPP_PURCHASE_DATA JSON and its INAPP_DATA_SIGNATURE.
 * IabHelper hands a Purchase to the app only after the signature has been verified.
 */
public class Purchase {
    final String mItemType;
    final String mOriginalJson;
    final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // An invalid JSON string makes this throw JSONException, so no Purchase is built.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        // productId is read with getString, so a record without it throws and is rejected. The
        // other fields use opt* calls, which give an empty string or 0 when the key is missing.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    /** 发起购买时传给 launchPurchaseFlow 的 extraData。 */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
