/*
 * Mutable channel user bean, built with the six-argument constructor or made empty and filled by
 * setters. KLoginCallback.onSuccess and KPlatformInitCallback.onSwitchUsered pass it.
 */
package com.mireto.quickey.platform.bean;

/**
 * 渠道用户
 */
public class KUserInfo {
    private String user_ID;
    private String user_name;
    private String user_nickname;
    /**
     * Token string for the logged-in channel user.
     */
    private String user_token;
    private String user_email;
    private String user_avatar;

    /**
     * Leaves every field null until its setter runs.
     */
    public KUserInfo() {
    }

    /**
     * Arguments follow field order: id, name, nickname, token, email, avatar. All six are strings,
     * so two swapped arguments still compile.
     */
    public KUserInfo(String userID, String userName, String nickName, String token, String email,
                     String avatar) {
        this.user_ID = userID;
        this.user_name = userName;
        this.user_nickname = nickName;
        this.user_token = token;
        this.user_email = email;
        this.user_avatar = avatar;
    }

    public String getUser_ID() {
        return user_ID;
    }

    public void setUser_ID(String user_ID) {
        this.user_ID = user_ID;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }
}
