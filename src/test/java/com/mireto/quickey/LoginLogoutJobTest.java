package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnotro.google.mxm.Host;
import com.elnotro.google.mxm.MainActivity;
import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3 and 4: the game calls AnyChannel (login, logout) after a real init; the player taps the publisher's
 * login screens, the float panel and Back. What reached the game is noted at Quickey4cpp's adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutJobTest {
    private final List<String> game = new ArrayList<>();
    private final AnyChannel channel = AnyChannel.getInstance();
    private Host host;

    @Test
    public void loginJob() throws Exception {
        initApp();
        String mail = "p" + System.nanoTime() + "@mail.example";
        channel.login();
        tap(R.id.nortalio_to_register);
        register(mail, "abc123", "abc123");
        waitFor("LOGIN_SUCC:null");
        channel.logout();
        waitFor("LOGOUT_SUCC:null");

        // a wrong password: the server refuses it
        channel.login();
        type(R.id.nortalio_account, mail);
        type(R.id.nortalio_login_pwd, "wrong99");
        tap(R.id.nortalio_login);
        waitFor("LOGIN_ERROR:");
        assertTrue(host.toasts.toString(), host.toasts.contains("密碼錯誤"));
        // forgot password: sent, and the screen closes
        channel.login();
        type(R.id.nortalio_account, mail);
        tap(R.id.nortalio_forget_pwd);
        host.settle(3000);
        assertEquals("密碼已發送至您的信箱", last(host.toasts));
        assertTrue(host.top() instanceof MainActivity);

        channel.login();
        type(R.id.nortalio_account, mail);
        type(R.id.nortalio_login_pwd, "abc123");
        tap(R.id.nortalio_login);
        assertEquals("歡迎回來，" + mail, text(R.id.nortalio_welcome_name));
        waitFor("LOGIN_SUCC:null");
        assertEquals(mail, channel.getUserName());
        assertEquals(GBHttpHelper.getInstance().userId, channel.getUid());
        assertEquals(GBHttpHelper.getInstance().accessToken, channel.getSessionID());

        // the next start: the stored account logs in by itself
        initApp();
        channel.login();
        assertEquals(mail, text(R.id.nortalio_auto_account));
        waitFor("LOGIN_SUCC:null");
        assertEquals(mail, channel.getUserName());
    }

    @Test
    public void loginAfterFailedInitAndBeforeInit() throws Exception {
        startApp(false);
        channel.login();
        assertEquals("LOGIN_ERROR:初始化失败,不能进行登录", last(game));

        startApp(true);
        channel.login();
        assertEquals("LOGIN_ERROR:未进行初始化", last(game));
        // init goes on to its end within this test
        completeInit();
    }

    @Test
    public void registrationRefusesBadFieldsBeforeAnyRequest() throws Exception {
        initApp();
        channel.login();
        tap(R.id.nortalio_to_register);
        register("", "", "");
        register("no-mail", "abc123", "abc123");
        register("a@mail.example", "ab_12", "ab_12");
        register("a@mail.example", "abc123", "abc124");
        host.settle(3000);
        assertEquals(Arrays.asList("請輸入帳號與密碼", "信箱格式不正確", "密碼格式不正確", "兩次輸入的密碼不一致"), host.toasts);
        assertTrue(host.top().findViewById(R.id.nortalio_register).isShown());
        assertEquals(Arrays.asList("INIT_SUCCESS:null"), game);
    }

    @Test
    public void quickAndFacebookLoginEndLoggedIn() throws Exception {
        initApp();
        channel.login();
        tap(R.id.nortalio_tourist_login);
        waitFor("LOGIN_SUCC:null");
        assertEquals(GBHttpHelper.getInstance().userId, channel.getUid());
        channel.logout();
        channel.login();
        tap(R.id.nortalio_facebook_login);
        waitFor("LOGIN_SUCC:null");
        assertEquals(com.facebook.login.LoginManager.TEST_USER_ID, channel.getUserName());
    }

    @Test
    public void logoutAndExitJob() throws Exception {
        MainActivity main = initApp();
        channel.logout();
        assertEquals("LOGOUT_SUCC:null", last(game));
        channel.login();
        tap(R.id.nortalio_tourist_login);
        waitFor("LOGIN_SUCC:null");
        channel.logout();
        waitFor("LOGOUT_SUCC:null");

        // Back on the login screen asks to leave; cancel keeps the game
        channel.login();
        view(R.id.nortalio_tourist_login);
        back(host.top());
        Dialog ask = Host.dialogs().get(Host.dialogs().size() - 1);
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("是否退出遊戲？"));
        ask.findViewById(R.id.gb_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(host.top() instanceof NortalioLoginActivity);
        tap(R.id.nortalio_tourist_login);
        waitFor("LOGIN_SUCC:null");

        // the float panel's logout reaches the game as the user's own, and the panel closes
        for (int i = 0; i < 50 && !(host.top() == main && FloatingView.get().getView() != null); i++) {
            host.settle(100);
        }
        FloatingView.get().getView().performClick();
        host.settle(1100);
        main.findViewById(R.id.btn_float_logout).performClick();
        waitFor("USER_INITIATIVE_LOGOUT_SUCC:null");
        assertFalse(Host.texts(main.getWindow().getDecorView()).contains("登出"));

        // Back in the game: no channel exit page, so the engine asks with its own dialog
        back(main);
        AlertDialog exit = (AlertDialog) Host.dialogs().get(Host.dialogs().size() - 1);
        assertEquals(Arrays.asList("退出遊戲", "確定要退出遊戲嗎？", "否", "是"), Host.texts(exit.getWindow().getDecorView()));
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(500);
        assertFalse(main.isFinishing());
        back(main);
        ((AlertDialog) Host.dialogs().get(Host.dialogs().size() - 1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(500);
        assertTrue(main.isFinishing());
    }

    /** A new app process: the singletons a process builds afresh keep their state in the test JVM. */
    private void freshProcess() throws Exception {
        set(AnyChannel.class, channel, "mInited", false);
        set(AnyChannel.class, channel, "mInitResult", false);
        set(AnyChannel.class, channel, "mKUserInfo", null);
        set(GBSdkAPI.class, null, "mListeners", new ArrayList<>());
        set(GBSdkAPI.class, null, "instance", null);
        set(GBHttpHelper.class, null, "instance", null);
        game.clear();
    }

    /** A new process of the app on a device with the permissions granted (and the OBB delivered when asked). */
    private MainActivity startApp(boolean obb) throws Exception {
        freshProcess();
        host = Host.prepare(obb, true);
        MainActivity main = host.start(MainActivity.class);
        listenAsGame();
        return main;
    }

    /** Real init as a device runs it: the agreement screen accepted by its agree button, INIT_SUCCESS to the game. */
    private MainActivity initApp() throws Exception {
        MainActivity main = startApp(true);
        completeInit();
        return main;
    }

    private void completeInit() throws Exception {
        for (int i = 0; i < 150 && !game.contains("INIT_SUCCESS:null"); i++) {
            if (host.settle(200) instanceof AgreeActivity) {
                host.top().findViewById(R.id.btn_agree).performClick();
            }
        }
        assertTrue(game + " " + host.toasts + " " + host.top(), game.contains("INIT_SUCCESS:null"));
        host.settle(500);
    }

    /** The game's listener (Quickey4cpp's adapter) as AnyChannel calls it: each call is noted, then goes on. */
    private void listenAsGame() throws Exception {
        final AnyChannelAdapterListener adapter = Quickey4cpp.getQuickeyAdapterCallback();
        set(AnyChannel.class, channel, "mQUICKEYCallback", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AnyChannelAdapterListener.class}, (p, m, a) -> {
                    game.add(a[0] + ":" + (a[1] == null ? "null" : a[1]));
                    return m.invoke(adapter, a);
                }));
    }

    private void waitFor(String result) throws Exception {
        for (int i = 0; i < 100 && !game.contains(result); i++) {
            host.settle(200);
        }
        assertTrue(result + " not in " + game, game.contains(result));
        game.clear();
    }

    private View view(int id) throws Exception {
        for (int i = 0; i < 50; i++) {
            View v = host.settle(100).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        fail("no view " + id + " on " + host.top());
        return null;
    }

    /** A tap; the login fragments ignore a second tap within 1 s. */
    private void tap(int id) throws Exception {
        View v = view(id);
        host.settle(1100);
        v.performClick();
        host.settle(300);
    }

    private void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) throws Exception {
        return ((TextView) view(id)).getText().toString();
    }

    private void register(String mail, String pwd, String confirm) throws Exception {
        type(R.id.nortalio_mail, mail);
        type(R.id.nortalio_pwd, pwd);
        type(R.id.nortalio_pwd_confirm, confirm);
        tap(R.id.nortalio_register);
    }

    private void back(Activity a) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle(300);
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
