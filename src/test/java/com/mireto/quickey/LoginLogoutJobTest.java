package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.elnotro.google.mxm.Host;
import com.elnotro.google.mxm.MainActivity;
import com.nortalio.sdk.R;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 3 and 4: the game calls AnyChannel (login, logout) after a real init; the player taps the publisher's
 * login screens, the float panel and Back. What reached the game is read on its native side (Host.game()).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutJobTest {
    /** The login form: account, password. */
    private static final int[] LOGIN_FORM = {R.id.nortalio_account, R.id.nortalio_login_pwd};
    private final AnyChannel channel = AnyChannel.getInstance();
    private Host host;

    @Test
    public void loginJob() throws Exception {
        host = Host.initApp();
        String mail = "p" + System.nanoTime() + "@mail.example";
        host.register(mail, "abc123");
        channel.logout();
        host.waitFor("LOGOUT_SUCC:null");

        // a wrong password: the server refuses it
        channel.login();
        host.fill(LOGIN_FORM, R.id.nortalio_login, mail, "wrong99");
        host.waitFor("LOGIN_ERROR:");
        assertTrue(host.toasts.toString(), host.toasts.contains("密碼錯誤"));
        // forgot password: sent, and the screen closes
        channel.login();
        host.type(R.id.nortalio_account, mail);
        host.tap(R.id.nortalio_forget_pwd);
        host.settleUntil(() -> host.top() instanceof MainActivity && host.toasts.contains("密碼已發送至您的信箱"), 10000);
        assertEquals("密碼已發送至您的信箱", host.lastToast());
        assertTrue(host.top() instanceof MainActivity);

        channel.login();
        host.fill(LOGIN_FORM, R.id.nortalio_login, mail, "abc123");
        assertEquals("歡迎回來，" + mail, host.text(R.id.nortalio_welcome_name));
        host.waitFor("LOGIN_SUCC:null");
        assertEquals(mail, channel.getUserName());
        assertEquals(GBHttpHelper.getInstance().userId, channel.getUid());
        assertEquals(GBHttpHelper.getInstance().accessToken, channel.getSessionID());
        // the password is stored encrypted with the Keystore's key
        assertFalse(host.main.getSharedPreferences("nortalio_sdk", 0).getString("pwd", "").contains("abc123"));

        // the next start: the stored account logs in by itself
        host = Host.initApp();
        channel.login();
        assertEquals(mail, host.text(R.id.nortalio_auto_account));
        host.waitFor("LOGIN_SUCC:null");
        assertEquals(mail, channel.getUserName());
    }

    @Test
    public void loginWithoutNetworkIsRefusedAtOnce() throws Exception {
        host = Host.initApp();
        channel.login();
        shadowOf((ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.fill(LOGIN_FORM, R.id.nortalio_login, "p@mail.example", "abc123");
        // the request fails at once: the player is told and the login screen closes
        host.settle(1000);
        assertTrue(host.toasts.toString(), host.toasts.contains("帳號或密碼錯誤"));
        assertTrue(host.top() + "", host.top() instanceof MainActivity);
    }

    @Test
    public void loginAfterFailedInitAndBeforeInit() throws Exception {
        host = Host.prepare(false, true).launch();
        channel.login();
        assertEquals("LOGIN_ERROR:初始化失败,不能进行登录", host.lastResult());

        host = Host.prepare(true, true).launch();
        channel.login();
        assertEquals("LOGIN_ERROR:未进行初始化", host.lastResult());
        // init goes on to its end within this test
        host.throughInit();
    }

    @Test
    public void registrationRefusesBadFieldsBeforeAnyRequest() throws Exception {
        host = Host.initApp();
        channel.login();
        host.tap(R.id.nortalio_to_register);
        host.fill(Host.MAIL_FORM, R.id.nortalio_register, "", "", "");
        host.fill(Host.MAIL_FORM, R.id.nortalio_register, "no-mail", "abc123", "abc123");
        host.fill(Host.MAIL_FORM, R.id.nortalio_register, "a@mail.example", "ab_12", "ab_12");
        host.fill(Host.MAIL_FORM, R.id.nortalio_register, "a@mail.example", "abc123", "abc124");
        host.settle(3000);
        assertEquals(Arrays.asList("請輸入帳號與密碼", "信箱格式不正確", "密碼格式不正確", "兩次輸入的密碼不一致"), host.toasts);
        assertTrue(host.top().findViewById(R.id.nortalio_register).isShown());
        assertEquals(Arrays.asList("INIT_SUCCESS:null"), host.game());
    }

    @Test
    public void quickAndFacebookLoginEndLoggedIn() throws Exception {
        host = Host.initApp().loginAsTourist();
        assertEquals(GBHttpHelper.getInstance().userId, channel.getUid());
        channel.logout();
        channel.login();
        host.tap(R.id.nortalio_facebook_login);
        host.waitFor("LOGIN_SUCC:null");
        assertEquals(com.facebook.login.LoginManager.TEST_USER_ID, channel.getUserName());
    }

    @Test
    public void logoutAndExitJob() throws Exception {
        host = Host.initApp();
        MainActivity main = host.main;
        channel.logout();
        assertEquals("LOGOUT_SUCC:null", host.lastResult());
        host.loginAsTourist();
        channel.logout();
        host.waitFor("LOGOUT_SUCC:null");

        // Back on the login screen asks to leave; cancel keeps the game
        channel.login();
        host.view(R.id.nortalio_tourist_login);
        back(host.top());
        Dialog ask = host.dialog("是否退出遊戲？");
        ask.findViewById(R.id.gb_dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(host.top() instanceof NortalioLoginActivity);
        host.tap(R.id.nortalio_tourist_login);
        host.inGame();

        // the float panel's logout reaches the game as the user's own, and the panel closes
        host.tapIcon();
        host.settle(1100);
        main.findViewById(R.id.btn_float_logout).performClick();
        host.waitFor("USER_INITIATIVE_LOGOUT_SUCC:null");
        assertFalse(Host.texts(main.getWindow().getDecorView()).contains("登出"));

        // Back in the game: no channel exit page, so the engine asks with its own dialog
        back(main);
        AlertDialog exit = (AlertDialog) host.dialog("確定要退出遊戲嗎？");
        assertEquals(Arrays.asList("退出遊戲", "確定要退出遊戲嗎？", "否", "是"), Host.texts(exit.getWindow().getDecorView()));
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(500);
        assertFalse(main.isFinishing());
        back(main);
        ((AlertDialog) host.dialog("確定要退出遊戲嗎？")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(500);
        assertTrue(main.isFinishing());
    }

    private void back(Activity a) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle(300);
    }
}
