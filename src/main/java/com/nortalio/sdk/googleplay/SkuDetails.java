package com.nortalio.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the DETAILS_LIST that getSkuDetails returns (a JSON object per product).
 */
public class SkuDetails {
    final String mSku;
    private final long mPriceAmountMicros;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPriceAmountMicros = o.optLong("price_amount_micros");
    }

    /** 价格的微单位：30.00 为 30000000。 */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
