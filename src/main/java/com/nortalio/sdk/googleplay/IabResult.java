/*
 * Holds a billing response code and its message; success means the code equals
 * IabHelper.BILLING_RESPONSE_RESULT_OK, and any other code counts as failure.
 */
package com.nortalio.sdk.googleplay;

/**
 * 一次结算操作的结果：Play 的应答码（0 为成功，正数来自 Play）或 IabHelper 自己的负数码，加一句说明。
 */
public class IabResult {
    final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult[" + mResponse + "]: " + mMessage;
    }
}
