/*
 * Checks ShareFileUtil's stored preferences through Robolectric's application context: saving one
 * key keeps the keys saved before it, a key never saved reads as the empty string, and cleanValue
 * drops the login name while a purchase signature survives.
 */
package com.nortalio.sdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.keystore.DeviceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareFileUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storeMergesWritesAndReadsMissingKeyAsEmpty() {
        DeviceKeyStore.install();
        assertEquals("", ShareFileUtil.getSingleString(context, "user_name"));
        ShareFileUtil.setSharedPreference(context, Collections.singletonMap("user_name", "player"));
        // A second call with another key must not wipe user_name, which the next assertion checks.
        ShareFileUtil.setSharedPreference(context, Collections.singletonMap("pwd", "secret1"));
        assertEquals("player", ShareFileUtil.getSingleString(context, "user_name"));
        assertEquals("secret1", ShareFileUtil.getSingleString(context, "pwd"));
    }

    @Test
    public void cleanValueForgetsTheLoginButKeepsPurchaseData() {
        ShareFileUtil.setSharedPreference(context, Collections.singletonMap("user_name", "player"));
        ShareFileUtil.setSharedPreference(context, Collections.singletonMap("datasign", "sig"));
        ShareFileUtil.cleanValue(context);
        assertEquals("", ShareFileUtil.getSingleString(context, "user_name"));
        assertEquals("sig", ShareFileUtil.getSingleString(context, "datasign"));
    }
}
