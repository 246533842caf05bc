/*
 * Core SDK entry points: an init check, initialisation with client credentials and game settings,
 * and account/password login.
 */
package com.nortalio.sdk.core;

import android.app.Activity;

/**
 * GBSdkAPI 的核心接口。
 */
public interface IGBSdkAPICore {

    boolean isInit();

    void init(Activity activity, String clientId, String clientSecret, String gameCode, String payKey, int target, Boolean isGoogleMode);

    void commonLogin(Activity activity, String acct, String pwd);
}
