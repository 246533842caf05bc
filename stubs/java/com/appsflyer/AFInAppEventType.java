// Stand-in for the AppsFlyer SDK's AFInAppEventType: names of AppsFlyer's predefined in-app events.
package com.appsflyer;

public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
