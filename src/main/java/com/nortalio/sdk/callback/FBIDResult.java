/*
 * Result of a Facebook ID lookup, with the ID settable and shown only through toString after the
 * base fields.
 */
package com.nortalio.sdk.callback;

/**
 * 获取 Facebook ID 的结果（类型 FBID）。
 */
public class FBIDResult extends Result {

    private String facebookID;

    public FBIDResult() {
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    @Override
    public String toString() {
        return super.toString() + "FBIDResult{facebookID='" + facebookID + "'}";
    }
}
