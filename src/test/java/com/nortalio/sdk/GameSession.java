package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnotro.google.mxm.Host;
import com.elnotro.google.mxm.MainActivity;
import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.Quickey4cpp;
import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.usersystem.AgreeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Steps of jobs 5, 7, 8 and 9 (as LoginLogoutJobTest runs them): a new app process through real init, the game
 * listening at Quickey4cpp's adapter, the player logging in on the publisher's screens.
 */
public final class GameSession {
    public final List<String> game = new ArrayList<>();
    /** The posts (url?form) the WebViews of pages opened by fromPanel made. */
    public final List<String> posted = new ArrayList<>();
    public final AnyChannel channel = AnyChannel.getInstance();
    public Host host;
    public MainActivity main;

    /** A new process on a fresh install (singletons reset as a new process has them), init to INIT_SUCCESS; no one logged in. */
    public static GameSession start() throws Exception {
        GameSession s = new GameSession();
        set(AnyChannel.class, s.channel, "mInited", false);
        set(AnyChannel.class, s.channel, "mInitResult", false);
        set(AnyChannel.class, s.channel, "mKUserInfo", null);
        set(GBSdkAPI.class, null, "mListeners", new ArrayList<>());
        set(GBSdkAPI.class, null, "instance", null);
        set(GBHttpHelper.class, null, "instance", null);
        set(GBAppsFlyer.class, null, "instance", null);
        set(FloatingView.class, null, "mInstance", null);
        s.host = Host.prepare(true, true);
        s.main = s.host.start(MainActivity.class);
        AnyChannelAdapterListener adapter = Quickey4cpp.getQuickeyAdapterCallback();
        set(AnyChannel.class, s.channel, "mQUICKEYCallback", Proxy.newProxyInstance(GameSession.class.getClassLoader(),
                new Class[]{AnyChannelAdapterListener.class}, (p, m, a) -> {
                    s.game.add(a[0] + ":" + a[1]);
                    return m.invoke(adapter, a);
                }));
        for (int i = 0; i < 150 && !s.game.contains("INIT_SUCCESS:null"); i++) {
            if (s.host.settle(200) instanceof AgreeActivity) {
                s.host.top().findViewById(R.id.btn_agree).performClick();
            }
        }
        assertTrue(s.game + " " + s.host.toasts, s.game.contains("INIT_SUCCESS:null"));
        s.host.settle(300);
        return s;
    }

    /** The game asks for login; the player taps quick (tourist) login; back in the game with the float icon. */
    public GameSession loginAsTourist() throws Exception {
        channel.login();
        tap(R.id.nortalio_tourist_login);
        return inGame();
    }

    /** The game asks for login; the player registers a new account with this mail and password. */
    public GameSession register(String mail, String pwd) throws Exception {
        channel.login();
        tap(R.id.nortalio_to_register);
        type(R.id.nortalio_mail, mail);
        type(R.id.nortalio_pwd, pwd);
        type(R.id.nortalio_pwd_confirm, pwd);
        tap(R.id.nortalio_register);
        return inGame();
    }

    private GameSession inGame() throws Exception {
        waitFor("LOGIN_SUCC:null");
        for (int i = 0; i < 50 && !(host.top() == main && FloatingView.get().getView() != null); i++) {
            host.settle(100);
        }
        assertTrue(host.top() == main && FloatingView.get().getView() != null);
        return this;
    }

    /** The player taps the float icon (opens or closes the panel). */
    public void tapIcon() throws Exception {
        touch(FloatingView.get().getView());
    }

    /** A finger down and up on the same spot of the view. */
    public void touch(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 42, 41, 0));
        host.settle(300);
    }

    /** The player opens the panel (if closed) and taps a row (a 2nd tap within 1 s is ignored); returns the screen opened or null. */
    public Activity fromPanel(int row) throws Exception {
        if (main.findViewById(R.id.gb_float_open_layout) == null) {
            tapIcon();
        }
        host.settle(1100);
        int before = host.started.size();
        int toasts = host.toasts.size();
        int dialogs = Host.dialogs().size();
        main.findViewById(row).performClick();
        // until a screen starts (its WebView not yet answered), a toast or a dialog shows
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && host.started.size() == before && host.toasts.size() == toasts && Host.dialogs().size() == dialogs; ) {
            host.settle(1);
        }
        if (host.started.size() == before) {
            return null;
        }
        WebView web = host.top().findViewById(R.id.nortalio_webview);
        if (web != null) {
            recordPosts(web);
        }
        host.settle(800);
        return host.top();
    }

    /** The page's close button; back in the game. */
    public void close(Activity page) throws Exception {
        page.findViewById(R.id.nortalio_close).performClick();
        host.settle(1100);
        assertTrue(host.top() + "", host.top() == main);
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

    /** The WebView engine answers every post it is asked for: url and form, noted here. */
    private void recordPosts(WebView web) throws Exception {
        Field f = WebView.class.getDeclaredField("mProvider");
        f.setAccessible(true);
        Object engine = f.get(web);
        Class<?> provider = Class.forName("android.webkit.WebViewProvider");
        f.set(web, Proxy.newProxyInstance(provider.getClassLoader(), new Class[]{provider}, (p, m, a) -> {
            if (m.getName().equals("postUrl")) {
                posted.add(a[0] + "?" + new String((byte[]) a[1], StandardCharsets.UTF_8));
            }
            return m.invoke(engine, a);
        }));
    }

    public void waitFor(String result) throws Exception {
        for (int i = 0; i < 100 && !game.contains(result); i++) {
            host.settle(200);
        }
        assertTrue(result + " not in " + game, game.contains(result));
        game.clear();
    }

    /** The view with this id once it shows on the top activity. */
    public View view(int id) throws Exception {
        for (int i = 0; i < 50; i++) {
            View v = host.settle(100).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        fail("no view " + id + " on " + host.top());
        return null;
    }

    /** A tap; the SDK's screens ignore a second tap within 1 s. */
    public void tap(int id) throws Exception {
        View v = view(id);
        host.settle(1100);
        v.performClick();
        host.settle(300);
    }

    public void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
    }

    public String lastToast() {
        return host.toasts.isEmpty() ? null : host.toasts.get(host.toasts.size() - 1);
    }

    /** How many log lines of this tag contain text. */
    public static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
