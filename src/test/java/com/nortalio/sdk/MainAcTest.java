/*
 * Drives the demo activity MainAc through Host: each test stores the agreement flag, starts the
 * activity, taps its buttons and checks the result text view, the latest toast, the activity on
 * top and the event counts Host.logged reports. The first test follows the normal path: init
 * writes the access token into the result, tourist login adds the user id, and the game buttons
 * set the server id, record tracking events and open the pay screen with its price and product.
 * The second test points every HTTP and HTTPS proxy at a closed local port so requests fail, and
 * checks that the SDK's error string reaches the result text.
 */
package com.nortalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.elnotro.google.mxm.Host;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The publisher's demo screen, opened as `am start` does and tapped by the player. */
@RunWith(RobolectricTestRunner.class)
public class MainAcTest {
    private Host host;
    private MainAc ac;
    /**
     * The view the demo writes the SDK's answers into; tests poll its length to know a call has
     * finished.
     */
    private TextView result;

    @Before
    public void openTheDemo() throws Exception {
        host = Host.prepare(true, true);
        // the agreement screen was accepted on an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        ac = host.start(MainAc.class);
        result = (TextView) ac.findViewById(R.id.txtContent);
    }

    /** The player taps a demo button; runs until done (the SDK's answer); the latest toast. */
    private String tap(int id, Callable<Boolean> done) throws Exception {
        // Clicks, settles briefly, then waits up to 15000 for done; the returned toast is the
        // latest overall, so a toast from an earlier tap still counts when this tap shows none.
        ac.findViewById(id).performClick();
        host.settle(100);
        host.settleUntil(done, 15000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void initShowsTheTokenLoginShowsTheUserAndEachButtonReachesTheSdk() throws Exception {
        // Before init nothing runs in the background, so done is simply true and the
        // not-initialised toast is returned.
        assertEquals("尚未初始化", tap(R.id.btn_login, () -> true));
        tap(R.id.btn_init, () -> result.length() > 0);
        assertFalse(result.getText().toString().isEmpty());
        assertEquals(GBHttpHelper.getInstance().accessToken, result.getText().toString());

        // The login screen has opened once another activity is on top of the demo.
        tap(R.id.btn_login, () -> host.top() != ac);
        Activity login = host.top();
        assertTrue(login instanceof NortalioLoginActivity);
        login.findViewById(R.id.nortalio_tourist_login).performClick();
        // The result fills only after login returns to the demo; it then holds several lines.
        host.settleUntil(() -> host.top() == ac && result.getText().toString().contains("\n"), 15000);
        String userId = GBHttpHelper.getInstance().userId;
        // Wrapping the id in newlines makes it match a whole line, not part of a longer value.
        assertTrue(result.getText().toString(), result.getText().toString().contains("\n" + userId + "\n"));
        // A second login while signed in is refused with the already-logged-in toast.
        assertEquals("會員已登入", tap(R.id.btn_login, () -> true));

        // Waits for the enter-game tracking event, after which the SDK holds the server id the
        // demo sends.
        tap(R.id.btn_in_game, () -> Host.logged("AppsFlyer", "af_event5_after_enter_game") > 0);
        assertEquals("1001", GBSdkAPI.getInstance().serverId);
        assertTrue(Host.logged("AppsFlyer", "af_event5_after_enter_game") > 0);
        tap(R.id.btn_create_role, () -> true);
        assertTrue(Host.logged("AppEventsLogger", "FBSDKAppEventNameCreateRole") > 0 && Host.logged("AppsFlyer", "af_creat_role") > 0);
        tap(R.id.btn_role_level, () -> true);
        assertTrue(Host.logged("AppEventsLogger", "FBSDKAppEventNameAchievedLevel_3") > 0);
        // The pay button opens the payment screen, which shows the price and carries the product
        // id in its intent.
        tap(R.id.btn_google_pay, () -> host.top() instanceof NortalioPayActivity);
        Activity pay = host.top();
        assertTrue(pay instanceof NortalioPayActivity);
        assertEquals("30TWD", host.text(R.id.nortalio_amount));
        assertEquals("bwu_60_gold", pay.getIntent().getStringExtra(GBConstants.ParamKey.GB_GOOGLE_SKUID));
    }

    @Test
    public void anErrorFromTheSdkShowsInTheResultText() throws Exception {
        // the network is down: every connection goes to a closed port
        String[] keys = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
        // Keeps the previous values, null where unset, so finally can restore them.
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
            System.setProperty(keys[i], i % 2 == 0 ? "127.0.0.1" : "9");
        }
        try {
            // Pay before init is refused with the same toast as login.
            assertEquals("尚未初始化", tap(R.id.btn_google_pay, () -> true));
            tap(R.id.btn_init, () -> true);
            // the game info request failed: its retry dialog asks for the token again, which fails twice
            host.dialog("網路異常").findViewById(R.id.gb_dialog_ok2).performClick();
            host.settleUntil(() -> result.length() > 0, 15000);
            assertEquals(GBConstants.GBString.ERROR, result.getText().toString());
        } finally {
            for (int i = 0; i < keys.length; i++) {
                // System.setProperty throws on a null value, so a key that was unset is cleared
                // instead.
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
        }
    }
}
