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
        assertEquals("", ShareFileUtil.getSingerSting(context, "user_name"));
        ShareFileUtil.setSharePerence(context, Collections.singletonMap("user_name", "player"));
        ShareFileUtil.setSharePerence(context, Collections.singletonMap("pwd", "secret1"));
        assertEquals("player", ShareFileUtil.getSingerSting(context, "user_name"));
        assertEquals("secret1", ShareFileUtil.getSingerSting(context, "pwd"));
    }

    @Test
    public void cleanValueForgetsTheLoginButKeepsPurchaseData() {
        ShareFileUtil.setSharePerence(context, Collections.singletonMap("user_name", "player"));
        ShareFileUtil.setSharePerence(context, Collections.singletonMap("datasign", "sig"));
        ShareFileUtil.cleanValue(context);
        assertEquals("", ShareFileUtil.getSingerSting(context, "user_name"));
        assertEquals("sig", ShareFileUtil.getSingerSting(context, "datasign"));
    }
}
