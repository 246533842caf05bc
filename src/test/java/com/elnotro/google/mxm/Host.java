package com.elnotro.google.mxm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.quickey.AnyChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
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
    /** Every activity start the app asked the system for, in order. */
    public final List<Intent> started = new ArrayList<>();
    private int toastCount;

    /**
     * External storage mounted, the store's OBB file in place (when asked), permissions as given.
     * The game's native side (libquickey) also writes what it receives to a fresh file: see nativeSide().
     */
    public static Host prepare(boolean obb, boolean granted) throws IOException {
        File log = File.createTempFile("quickey", ".log");
        log.deleteOnExit();
        System.setProperty("quickey.log", log.getPath());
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

    /**
     * A returning player's device: storage mounted, permissions granted, the OBB in place, the publisher's
     * terms agreed before; the channel SDK as a fresh process has it (not initialised). Starts MainActivity
     * and runs until channel init has reported; init succeeded when initDone() is true.
     */
    public static Host startGame() throws Exception {
        Host host = prepare(true, true);
        RuntimeEnvironment.getApplication().getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        freshChannel();
        host.start(MainActivity.class);
        host.settleUntil(() -> channelFlag("mInited"), 20000);
        return host;
    }

    /** The channel SDK's singleton as a new process has it: not initialised (it outlives a test in this JVM). */
    public static void freshChannel() throws Exception {
        channelField("mInited").setBoolean(AnyChannel.getInstance(), false);
        channelField("mInitResult").setBoolean(AnyChannel.getInstance(), false);
    }

    /** Whether channel init has succeeded. */
    public static boolean initDone() throws Exception {
        return channelFlag("mInited") && channelFlag("mInitResult");
    }

    private static boolean channelFlag(String name) throws Exception {
        return channelField(name).getBoolean(AnyChannel.getInstance());
    }

    private static Field channelField(String name) throws NoSuchFieldException {
        Field f = AnyChannel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The lines the game's native side has received since prepare(). */
    public static List<String> nativeSide() throws IOException {
        return Files.readAllLines(new File(System.getProperty("quickey.log")).toPath(), StandardCharsets.UTF_8);
    }

    /** Whether the engine entered the game with the NULL platform SDK and its init reached the game handler (engine log). */
    public static boolean gameEntered() {
        boolean entered = false;
        boolean sdkInit = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAMEACTIVITY")) {
            entered |= item.msg.equals("enterGame: " + NULL.class.getName());
            sdkInit |= entered && item.msg.equals("platform sdk init done");
        }
        return sdkInit;
    }

    /** The system's permission dialog for the app's last request: the player allows or denies all it asked. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A video file at this path under external storage that the media framework plays for durationMs. */
    public static File placeClip(String path, int durationMs) throws IOException {
        File clip = new File(Environment.getExternalStorageDirectory(), path);
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return clip;
    }

    /** The window system creates the view's surface: its holder's callbacks hear surfaceCreated. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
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
            // Robolectric hands out the newest start first: the starts are taken in the order they were made
            List<Intent> starts = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                starts.add(0, next);
            }
            started.addAll(starts);
            for (Intent next : starts) {
                if (next.getComponent() != null) {
                    push(Robolectric.buildActivity(
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next));
                }
            }
            if (!starts.isEmpty()) {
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

    /** Runs the main looper (see settle) until done answers true or maxMillis have passed. */
    public Activity settleUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.call() && System.currentTimeMillis() < end) {
            settle(100);
        }
        return top();
    }

    /** The task ends: every activity still open is destroyed, so the app's onDestroy hooks run. */
    public void close() {
        for (boolean first = true; !stack.isEmpty(); first = false) {
            ActivityController<? extends Activity> c = stack.pop();
            if (first) {
                c.pause().stop();
            }
            c.destroy();
        }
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
