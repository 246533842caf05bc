package com.elnotro.google.mxm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Android host's part of a run (used by Launch and the tests): what the device and the store
 * provide before the app starts, and the system's part afterwards, which starts each activity the
 * app asks for and resumes the one below when the top one finishes. It clicks none of the app's controls.
 */
public final class Host {
    public static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<String> toasts = new ArrayList<>();
    private int toastCount;

    /** External storage mounted, the store's OBB file in place (when asked), permissions as given. */
    public static Host prepare(boolean obb, boolean granted) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        if (obb) {
            placeObb(app);
        }
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        return new Host();
    }

    /** Packs stubs/obb into Android/obb/<package>/main.<versionCode>.<package>.obb, as the store delivers it. */
    public static File placeObb(Application app) throws IOException {
        String pkg = app.getPackageName();
        int versionCode;
        try {
            versionCode = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            throw new IOException(e);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        dir.mkdirs();
        File obb = new File(dir, "main." + versionCode + "." + pkg + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            File[] files = new File("stubs/obb").listFiles();
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        zip.write(buf, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
        return obb;
    }

    /** Starts an activity as the launcher or `am start` does. */
    public <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
        push(c);
        return c.get();
    }

    private void push(ActivityController<? extends Activity> c) {
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        stack.push(c);
        c.setup();
        if (stack.size() > 1) {
            stack.toArray(new ActivityController[0])[1].stop();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for the given real time while background work answers, doing the system's part. */
    @SuppressWarnings("unchecked")
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (ShadowToast.shownToastCount() != toastCount) {
                toastCount = ShadowToast.shownToastCount();
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                push(Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next));
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                continue;
            }
            Thread.sleep(20);
        }
        return top();
    }

    /** Dialogs now showing, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
