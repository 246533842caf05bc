/*
 * Immutable holder for the app identity that KStatistics.getApp copies into the app record under
 * the keys appid, channel, channelver, sdkver and ext. All five fields are final and are set only
 * by the constructor.
 */
package com.mireto.quickey.platform.bean;

/**
 * 统计用的应用信息
 */
public class KappInfo {
    private final String appID;
    private final String channel;
    private final String channelVersion;
    private final String sdkVersion;
    private final String extend;

    /**
     * @param appID          应用标识
     * @param channel        渠道ID
     * @param channelVersion 渠道SDK版本
     * @param sdkVersion     QUICKEY 版本
     * @param extend         扩展数据
     */
    public KappInfo(String appID, String channel, String channelVersion, String sdkVersion, String extend) {
        // No argument is checked. With org.json, putting a null value removes the key, so a null
        // field here leaves that key out of the app record.
        this.appID = appID;
        this.channel = channel;
        this.channelVersion = channelVersion;
        this.sdkVersion = sdkVersion;
        this.extend = extend;
    }

    public String getAppID() {
        return appID;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getExtend() {
        return extend;
    }
}
