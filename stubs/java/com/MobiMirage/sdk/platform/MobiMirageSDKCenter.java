// Stand-in for the MobiMirage engine's MobiMirageSDKCenter: only a parameter and field type (WeChatShareHelper); no member is used.
package com.MobiMirage.sdk.platform;

public class MobiMirageSDKCenter {
}
