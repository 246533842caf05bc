/*
 * Result subclass carrying the token data returned by SDK initialization: the access token, its
 * type and two expiry numbers. Three constructors fill it from token values alone, from empty
 * defaults, or from status, code and message plus token values, and MainAc reads getAccessAoken
 * after checking the code.
 */
package com.nortalio.sdk.callback;

public class InitResult extends Result {

    String accessAoken;
    String tokenType;
    int expires;
    int expiresIn;

    public InitResult(String accessAoken, String tokenType, int expires, int expiresIn) {
        this.accessAoken = accessAoken;
        this.tokenType = tokenType;
        this.expires = expires;
        this.expiresIn = expiresIn;
    }

    /**
     * Empty defaults use blank strings and -1 for both expiry fields, so -1 marks an expiry that
     * was never set.
     */
    public InitResult() {
        this.accessAoken = "";
        this.tokenType = "";
        this.expires = -1;
        this.expiresIn = -1;
    }

    public InitResult(String status, int code, String message, String accessAoken, String tokenType, int expires, int expiresIn) {
        // This constructor always tags the result with DEFAULT rather than a type passed in by the
        // caller.
        super(status, code, message, GBConstants.GBCallbackType.DEFAULT);
        this.accessAoken = accessAoken;
        this.tokenType = tokenType;
        this.expires = expires;
        this.expiresIn = expiresIn;
    }

    public String getAccessAoken() {
        return accessAoken;
    }

    public void setAccessAoken(String accessAoken) {
        this.accessAoken = accessAoken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public String toString() {
        // Appends the token fields to the parent's string form, so a logged result shows status
        // data followed by token data.
        return super.toString() + "InitResult{" +
                "accessAoken='" + accessAoken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expires=" + expires +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
