/*
 * Login result that adds authentication data (code, sign, timestamp, tokens, user id and name) to
 * the base Result. Instances start with the base class defaults and are filled through the
 * setters. loginType stays 0 until it is set.
 */
package com.nortalio.sdk.callback;

/**
 * 登录结果。loginType 为 1 一般登录、2 Facebook、3 注册、4 游客、5 绑定。
 */
public class LoginResult extends Result {

    private int loginType;
    private String authCode;
    private String sign;
    private String timeStamp;
    private String token;
    private String refreshToken;
    private String userId;
    private String userName;

    public LoginResult() {
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Starts with the base Result text, so a log line shows code, message and type followed by
        // every login field. String fields never set print as "null".
        return super.toString() + "LoginResult{" +
                "loginType=" + loginType +
                ", authCode='" + authCode + '\'' +
                ", sign='" + sign + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
