package com.elnotro.google.mxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.keystore.DeviceKeyStore;
import com.android.vending.billing.PlayBillingService;
import com.mireto.quickey.AnyChannel;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.payment.GooglePay;
import com.nortalio.sdk.usersystem.AgreeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Android host's part of a run (used by Launch and the tests): what the device and the Play Store provide before
 * the app starts, and the system's part afterwards, which starts each activity the app asks for and resumes the one
 * below when the top one finishes; that part clicks none of the app's controls. For the tests it also holds the
 * steps of the game (what reached its native side, init) and of the player (taps and typing on the real views).
 */
public final class Host {
    public static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
    /** The registration (and tourist binding) form: mail, password, password again. */
    public static final int[] MAIL_FORM = {R.id.nortalio_mail, R.id.nortalio_pwd, R.id.nortalio_pwd_confirm};
    /** A line libquickey writes for each result: quickey: method(STATE, null) or quickey: method(STATE, "message"). */
    private static final Pattern RESULT = Pattern.compile("quickey: \\w+\\((\\w+), (null|\"(.*)\")\\)");
    /** The run now going; the next prepare() of the same test ends it first. */
    private static Host current;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final List<String> toasts = new ArrayList<>();
    /** Every activity start the app asked the system for, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** The posts (url?form) the pages' WebViews made. */
    public final List<String> posted = new ArrayList<>();
    /** The game's activity, once launch() started it. */
    public MainActivity main;
    private int toastCount;
    /** How many of the game's results waitFor has taken. */
    private int seen;

    /**
     * A new app process (see freshProcess; a run before it in the same test is closed first) on a device: external
     * storage mounted, the Android Keystore there, the store's OBB file in place (when asked), the permissions as given, the Play Store's billing
     * service bound by its intent (answering unpaid until a test sets it paid). The game's native side (libquickey)
     * writes what it receives to a fresh file: see game().
     */
    public static Host prepare(boolean obb, boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (current != null && current.app == app) {
            current.close();
        }
        freshProcess();
        File log = File.createTempFile("quickey", ".log");
        log.deleteOnExit();
        System.setProperty("quickey.log", log.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceKeyStore.install();
        if (obb) {
            placeObb(app);
        }
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        PlayBillingService.paid = false;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending",
                PlayBillingService.class.getName()), Robolectric.setupService(PlayBillingService.class).onBind(bind));
        return current = new Host();
    }

    /**
     * A new app process has these singletons fresh; in this JVM they outlive a run and a test: the channel SDK not
     * initialised, nobody logged in, no login under way, no counting; the publisher SDK, its HTTP helper, AppsFlyer,
     * the float icon, the pay result and Google Pay not made yet, and no listeners registered.
     */
    public static void freshProcess() throws Exception {
        AnyChannel channel = AnyChannel.getInstance();
        set(AnyChannel.class, channel, "mInited", false);
        set(AnyChannel.class, channel, "mInitResult", false);
        set(AnyChannel.class, channel, "mKUserInfo", null);
        set(AnyChannel.class, channel, "isLogining", false);
        set(AnyChannel.class, channel, "IsCount", false);
        set(AnyChannel.class, channel, "kapp", null);
        set(GBSdkAPI.class, null, "mListeners", new ArrayList<>());
        for (Class<?> c : Arrays.asList(GBSdkAPI.class, GBHttpHelper.class, GBAppsFlyer.class, PayResult.class)) {
            set(c, null, "instance", null);
        }
        set(FloatingView.class, null, "mInstance", null);
        GooglePay.googlePay = null;
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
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
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
        return obb;
    }

    /** A new process on a fresh install (permissions granted, OBB delivered) brought through init: see throughInit(). */
    public static Host initApp() throws Exception {
        return prepare(true, true).launch().throughInit();
    }

    /** A returning player's device: as initApp(), with the publisher's terms agreed on an earlier run. */
    public static Host startGame() throws Exception {
        Host host = prepare(true, true);
        host.app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        return host.launch().throughInit();
    }

    /** The launcher starts the game's MainActivity. */
    public Host launch() {
        main = start(MainActivity.class);
        return this;
    }

    /** Init as a device runs it: the agreement screen, where shown, accepted by its agree button; INIT_SUCCESS reaches the game. */
    public Host throughInit() throws Exception {
        settleUntil(() -> {
            if (top() instanceof AgreeActivity && !top().isFinishing()) {
                top().findViewById(R.id.btn_agree).performClick();
            }
            return game().contains("INIT_SUCCESS:null");
        }, 30000);
        assertTrue(game() + " " + toasts + " " + top(), game().contains("INIT_SUCCESS:null"));
        settle(500);
        return this;
    }

    /** Whether channel init has succeeded. */
    public static boolean initDone() throws Exception {
        return channelFlag("mInited") && channelFlag("mInitResult");
    }

    private static boolean channelFlag(String name) throws Exception {
        Field f = AnyChannel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(AnyChannel.getInstance());
    }

    /**
     * What reached the game since prepare() and not yet taken by waitFor, as STATE:message ("null" for none): read
     * from its native side, so a result is seen whenever it came, even while an activity was being started.
     */
    public List<String> game() throws IOException {
        List<String> all = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("quickey.log")).toPath(), StandardCharsets.UTF_8)) {
            Matcher m = RESULT.matcher(line);
            if (m.matches()) {
                all.add(m.group(1) + ":" + (m.group(3) == null ? "null" : m.group(3)));
            }
        }
        return all.subList(Math.min(seen, all.size()), all.size());
    }

    /** The game's latest result not yet taken, or null. */
    public String lastResult() throws IOException {
        List<String> game = game();
        return game.isEmpty() ? null : game.get(game.size() - 1);
    }

    /** Runs until this result reaches the game; it and all before it are then taken. */
    public void waitFor(String result) throws Exception {
        settleUntil(() -> game().contains(result), 30000);
        assertTrue(result + " not in " + game() + " " + toasts + " " + top(), game().contains(result));
        seen += game().size();
    }

    /** The game asks for login; the player taps quick (tourist) login; back in the game. */
    public Host loginAsTourist() throws Exception {
        AnyChannel.getInstance().login();
        tap(R.id.nortalio_tourist_login);
        return inGame();
    }

    /** The game asks for login; the player registers a new account with this mail and password; back in the game. */
    public Host register(String mail, String pwd) throws Exception {
        AnyChannel.getInstance().login();
        tap(R.id.nortalio_to_register);
        fill(MAIL_FORM, R.id.nortalio_register, mail, pwd, pwd);
        return inGame();
    }

    /** LOGIN_SUCC reached the game, and the game is on top again with the float icon. */
    public Host inGame() throws Exception {
        waitFor("LOGIN_SUCC:null");
        settleUntil(() -> top() == main && FloatingView.get().getView() != null, 5000);
        assertTrue(top() + "", top() == main && FloatingView.get().getView() != null);
        return this;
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

    /** How many log lines of this tag contain text. */
    public static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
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

    /** The Play buy screen the app started answers as the store set it up. */
    public void answerBuyScreen(Activity pay) throws Exception {
        settleUntil(() -> shadowOf(pay).getLastIntentSenderRequest() != null, 10000);
        ShadowActivity.IntentSenderRequest req = shadowOf(pay).getLastIntentSenderRequest();
        assertNotNull("no buy screen", req);
        Intent screen = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(pay).callOnActivityResult(req.requestCode,
                screen.getIntExtra(PlayBillingService.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), screen);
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
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app, cls));
        push(c);
        return c.get();
    }

    private void push(ActivityController<? extends Activity> c) {
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        stack.push(c);
        c.create();
        WebView web = c.get().findViewById(R.id.nortalio_webview);
        if (web != null) {
            recordPosts(web);
        }
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (stack.size() > 1) {
            stack.toArray(new ActivityController[0])[1].stop();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper (at least one step) for the given real time while background work answers, doing the system's part. */
    @SuppressWarnings("unchecked")
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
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
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** Runs the main looper (see settle) until done answers true or maxMillis have passed. */
    public Activity settleUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.call() && System.currentTimeMillis() < end) {
            settle(1);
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

    /** The view with this id once it shows on the top activity. */
    public View view(int id) throws Exception {
        for (int i = 0; i < 50; i++) {
            View v = settle(100).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        fail("no view " + id + " on " + top());
        return null;
    }

    /**
     * The player taps the view once it shows, brought into sight first (scrolled to where its page scrolls); a view
     * not wholly on screen can't be tapped. The SDK's screens ignore a second tap within 1 s.
     */
    public void tap(int id) throws Exception {
        View v = view(id);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle(1100);
        Rect seen = new Rect();
        boolean whole = v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight();
        assertTrue("not wholly on screen: " + v.getResources().getResourceEntryName(id) + " " + seen + " of "
                + v.getWidth() + "x" + v.getHeight() + " on " + top(), whole);
        v.performClick();
        settle(300);
    }

    public void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
    }

    /** The player types each text into the field of the same place and taps submit. */
    public void fill(int[] fields, int submit, String... texts) throws Exception {
        for (int i = 0; i < fields.length; i++) {
            type(fields[i], texts[i]);
        }
        tap(submit);
    }

    public String text(int id) throws Exception {
        return ((TextView) view(id)).getText().toString();
    }

    public String lastToast() {
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /** A finger down and up on the same spot of the view. */
    public void touch(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 42, 41, 0));
        settle(300);
    }

    /** The player taps the float icon (opens or closes the panel). */
    public void tapIcon() throws Exception {
        touch(FloatingView.get().getView());
    }

    /** The player opens the panel (if closed) and taps a row (a 2nd tap within 1 s is ignored); returns the screen opened or null. */
    public Activity fromPanel(int row) throws Exception {
        if (main.findViewById(R.id.gb_float_open_layout) == null) {
            tapIcon();
        }
        settle(1100);
        int before = started.size();
        int toastsBefore = toasts.size();
        int dialogs = dialogs().size();
        main.findViewById(row).performClick();
        // until a screen starts (its WebView not yet answered), a toast or a dialog shows
        settleUntil(() -> started.size() != before || toasts.size() != toastsBefore || dialogs().size() != dialogs, 5000);
        if (started.size() == before) {
            return null;
        }
        settle(800);
        return top();
    }

    /** The page's close button; back in the game. */
    public void closePage(Activity page) throws Exception {
        page.findViewById(R.id.nortalio_close).performClick();
        settle(1100);
        assertTrue(top() + "", top() == main);
    }

    /** From the page's creation on, its WebView engine notes every post it is asked for (url?form) in posted. */
    private void recordPosts(WebView web) {
        Set<Object> ours = Collections.newSetFromMap(new IdentityHashMap<>());
        wrapEngine(web, ours);
        // the WebView makes itself a new engine when it is attached or shown: wrapped again after each layout
        web.getViewTreeObserver().addOnGlobalLayoutListener(() -> wrapEngine(web, ours));
    }

    private void wrapEngine(WebView web, Set<Object> ours) {
        try {
            Field f = WebView.class.getDeclaredField("mProvider");
            f.setAccessible(true);
            Object engine = f.get(web);
            if (ours.contains(engine)) {
                return;
            }
            Class<?> provider = Class.forName("android.webkit.WebViewProvider");
            Object wrapped = Proxy.newProxyInstance(provider.getClassLoader(), new Class[]{provider}, (p, m, a) -> {
                if (m.getName().equals("postUrl")) {
                    posted.add(a[0] + "?" + new String((byte[]) a[1], StandardCharsets.UTF_8));
                }
                return m.invoke(engine, a);
            });
            ours.add(wrapped);
            f.set(web, wrapped);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's WebView was asked for url (when given); its spinner turns until the engine reports 100%. */
    public static void loads(Activity page, String url) {
        WebView web = page.findViewById(R.id.nortalio_webview);
        if (url != null) {
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        View spinner = page.findViewById(R.id.nortalio_refresh);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(spinner.isShown() && spinner.getAnimation() != null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(spinner.getVisibility() == View.GONE && spinner.getAnimation() == null);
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

    /** The newest showing dialog with a text that contains this one, once it shows (and its show was handled). */
    public Dialog dialog(String text) throws Exception {
        Dialog[] found = {null};
        settle(100);
        settleUntil(() -> {
            for (Dialog d : dialogs()) {
                if (texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text))) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 15000);
        assertNotNull("no dialog shows " + text, found[0]);
        return found[0];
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
