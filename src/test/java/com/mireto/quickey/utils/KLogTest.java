package com.mireto.quickey.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class KLogTest {

    @Test
    public void configValueTrueInAnyCaseTurnsATagOnAndATagsFlagShowsItsLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // KLog reads its config file once, in its static initializer, through getProperty
        Method getProperty = KLog.class.getDeclaredMethod("getProperty", Properties.class, String.class);
        getProperty.setAccessible(true);
        Properties config = new Properties();
        config.load(new StringReader("KPAY=TRUE\nKLOGIN=yes\n"));
        assertTrue((Boolean) getProperty.invoke(null, config, "KPAY"));
        assertFalse((Boolean) getProperty.invoke(null, config, "KLOGIN"));
        assertFalse((Boolean) getProperty.invoke(null, config, "KSECURITY"));

        boolean all = KLog.showAllLogs;
        boolean pay = KLog.Tag.KPAY.flag;
        boolean login = KLog.Tag.KLOGIN.flag;
        try {
            KLog.showAllLogs = false;
            KLog.Tag.KPAY.flag = true;
            KLog.Tag.KLOGIN.flag = false;
            KLog.d(KLog.Tag.KPAY, "shown");
            KLog.e(KLog.Tag.KLOGIN, "hidden");
            assertEquals(1, ShadowLog.getLogsForTag("QUICKEY-KPAY").size());
            assertEquals(0, ShadowLog.getLogsForTag("QUICKEY-KLOGIN").size());
        } finally {
            KLog.showAllLogs = all;
            KLog.Tag.KPAY.flag = pay;
            KLog.Tag.KLOGIN.flag = login;
        }
    }
}
