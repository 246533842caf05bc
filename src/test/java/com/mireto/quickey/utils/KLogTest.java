/*
 * Tests KLog's two switches: the showAllLogs flag and the flag on each Tag constant. The first
 * test writes a property file to external storage and loads KLog through a separate class loader,
 * so that its static start-up reads the file; it then inspects that copy by reflection. The second
 * test sets the flags on the already-loaded class and restores them in finally, so other tests
 * still see the old values.
 */
package com.mireto.quickey.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class KLogTest {

    /** KLog reads its config file once, when its class loads: this loads it afresh, as a new process would. */
    private static Class<?> freshKLog() throws Exception {
        // The child loader defines KLog and every nested class whose name begins with KLog's name,
        // such as its Tag, from the parent's class files, and hands all other classes to the
        // parent. The copy therefore shares Android and app classes but runs its own static
        // initialiser.
        final ClassLoader parent = KLog.class.getClassLoader();
        return new ClassLoader(parent) {
            @Override
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith(KLog.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                // Returning an already loaded class keeps a name from being defined twice in this
                // loader, which defineClass would reject.
                Class<?> c = findLoadedClass(name);
                try {
                    // The class bytes are read from the file that the parent's resource URL points
                    // to; any failure is rethrown as ClassNotFoundException.
                    byte[] b = c != null ? null : Files.readAllBytes(
                            Paths.get(parent.getResource(name.replace('.', '/') + ".class").toURI()));
                    return c != null ? c : defineClass(name, b, 0, b.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }.loadClass(KLog.class.getName());
    }

    @Test
    public void aConfigFileTurnsAllLogsOnSetsTheTagsWrittenTrueAndAllowsToasts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "Android/QUICKEY/QUICKEYLog.property");
        config.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(config)) {
            // Just having the file turns showAllLogs on. KPAY=TRUE turns that tag on, KLOGIN=yes
            // leaves it off, and KSECURITY, which is absent, stays off.
            out.write("KPAY=TRUE\nKLOGIN=yes\n".getBytes("UTF-8"));
        }
        Class<?> klog = freshKLog();
        assertTrue(klog.getField("showAllLogs").getBoolean(null));
        // Tag has to come from the fresh loader as well: KLog.Tag.class is the parent's copy,
        // whose flags never saw the file.
        Class<?> tag = klog.getClassLoader().loadClass(KLog.Tag.class.getName());
        Field flag = tag.getField("flag");
        assertTrue(flag.getBoolean(tag.getField("KPAY").get(null)));
        assertFalse(flag.getBoolean(tag.getField("KLOGIN").get(null)));
        assertFalse(flag.getBoolean(tag.getField("KSECURITY").get(null)));
        // Called by reflection on the fresh copy, the only one with showAllLogs on, which lets the
        // toast through.
        klog.getMethod("showToast", Context.class, String.class).invoke(null, RuntimeEnvironment.getApplication(), "shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
        config.delete();
    }

    @Test
    public void withoutAllLogsOnlyATagsFlagShowsItsLogsAndNoToastIsShown() {
        // These are static fields shared by every test in this JVM, hence saved here and restored
        // in finally.
        boolean all = KLog.showAllLogs;
        boolean pay = KLog.Tag.KPAY.flag;
        boolean login = KLog.Tag.KLOGIN.flag;
        try {
            KLog.showAllLogs = false;
            KLog.Tag.KPAY.flag = true;
            KLog.Tag.KLOGIN.flag = false;
            KLog.d(KLog.Tag.KPAY, "shown");
            KLog.e(KLog.Tag.KLOGIN, "hidden");
            // Logs go under "QUICKEY-" plus the tag name. With showAllLogs off, KPAY's true flag
            // lets d through and KLOGIN's false flag drops e.
            assertEquals(1, ShadowLog.getLogsForTag("QUICKEY-KPAY").size());
            assertEquals(0, ShadowLog.getLogsForTag("QUICKEY-KLOGIN").size());
            KLog.showToast(RuntimeEnvironment.getApplication(), "hidden");
            // With showAllLogs off no toast is shown at all, whatever the tag flags are.
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            KLog.showAllLogs = all;
            KLog.Tag.KPAY.flag = pay;
            KLog.Tag.KLOGIN.flag = login;
        }
    }
}
