package com.nortalio.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import com.elnotro.google.mxm.Host;
import com.elnotro.google.mxm.MainActivity;
import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.Quickey4cpp;
import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.usersystem.AgreeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Steps of jobs 5, 7, 8 and 9 (as LoginLogoutJobTest runs them): a new app process through real init, the game
 * listening at Quickey4cpp's adapter, the player logging in on the publisher's screens.
 */
public final class GameSession {
    public final List<String> game = new ArrayList<>();
    public final AnyChannel channel = AnyChannel.getInstance();
    public Host host;
    public MainActivity main;

    /** A new process (singletons reset as a fresh process has them), init to INIT_SUCCESS; no one logged in. */
    public static GameSession start() throws Exception {
        GameSession s = new GameSession();
        set(AnyChannel.class, s.channel, "mInited", false);
        set(AnyChannel.class, s.channel, "mInitResult", false);
        set(AnyChannel.class, s.channel, "mKUserInfo", null);
        set(GBSdkAPI.class, null, "mListeners", new ArrayList<>());
        set(GBSdkAPI.class, null, "instance", null);
        set(GBHttpHelper.class, null, "instance", null);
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

    /** Log lines of this tag containing text. */
    public static List<String> logged(String tag, String text) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    public static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
