package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.elnotro.google.mxm.Host;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the publisher's demo screen, opened as `am start` does and tapped by the player. */
@RunWith(RobolectricTestRunner.class)
public class MainAcTest {
    private Host host;
    private MainAc ac;
    private TextView result;

    /**
     * GBSdkAPI, GBHttpHelper and GBAppsFlyer (its once-per-install events) keep state across tests: each test starts
     * with a fresh (uninitialised) SDK.
     */
    @Before
    public void freshSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{GBSdkAPI.class, GBHttpHelper.class, GBAppsFlyer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        host = Host.prepare(true, true);
        // the agreement screen (job 1) was accepted on an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        ac = host.start(MainAc.class);
        result = (TextView) ac.findViewById(R.id.txtContent);
    }

    private String tap(int id, long settle) throws Exception {
        ac.findViewById(id).performClick();
        host.settle(settle);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initShowsTheTokenLoginShowsTheUserAndEachButtonReachesTheSdk() throws Exception {
        assertEquals("尚未初始化", tap(R.id.btn_login, 100));
        tap(R.id.btn_init, 3000);
        assertFalse(result.getText().toString().isEmpty());
        assertEquals(GBHttpHelper.getInstance().accessToken, result.getText().toString());

        tap(R.id.btn_login, 500);
        Activity login = host.top();
        assertTrue(login instanceof NortalioLoginActivity);
        login.findViewById(R.id.nortalio_tourist_login).performClick();
        host.settle(4000);
        String userId = GBHttpHelper.getInstance().userId;
        assertTrue(result.getText().toString(), result.getText().toString().contains("\n" + userId + "\n"));
        assertEquals("會員已登入", tap(R.id.btn_login, 100));

        tap(R.id.btn_in_game, 1000);
        assertEquals("1001", GBSdkAPI.getInstance().serverId);
        assertTrue(logged("AppsFlyer", "af_event5_after_enter_game"));
        tap(R.id.btn_create_role, 100);
        assertTrue(logged("AppEventsLogger", "FBSDKAppEventNameCreateRole") && logged("AppsFlyer", "af_creat_role"));
        tap(R.id.btn_role_level, 100);
        assertTrue(logged("AppEventsLogger", "FBSDKAppEventNameAchievedLevel_3"));
        // the demo's product id is not one the publisher sells: the order request is refused
        assertEquals(ac.getString(R.string.nortalio_get_heima_oriderid_fail), tap(R.id.btn_google_pay, 3000));
    }

    @Test
    public void anErrorFromTheSdkShowsInTheResultText() throws Exception {
        // the network is down: every connection goes to a closed port
        String[] keys = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
            System.setProperty(keys[i], i % 2 == 0 ? "127.0.0.1" : "9");
        }
        try {
            assertEquals("尚未初始化", tap(R.id.btn_google_pay, 100));
            tap(R.id.btn_init, 1000);
            // the game info request failed: its retry dialog asks for the token again, which fails twice
            Host.dialogs().get(0).findViewById(R.id.gb_dialog_ok2).performClick();
            host.settle(1000);
            assertEquals(GBConstants.GBString.ERROR, result.getText().toString());
        } finally {
            for (int i = 0; i < keys.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
        }
    }
}
