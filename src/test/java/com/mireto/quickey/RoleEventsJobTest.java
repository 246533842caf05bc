/*
 * Drives the role calls createRole, enterGame and roleUpgrade on the AnyChannel singleton and
 * reads the outcome from the Host helper's captured logs and toasts. The first test logs in as a
 * tourist, sends three role events and settles until a server response is logged. The second makes
 * the same calls before login, then with an empty name or server, and expects only toasts and no
 * requests.
 */
package com.mireto.quickey;

import static com.elnotro.google.mxm.Host.logged;
import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkDispatcher;
import com.elnotro.google.mxm.Host;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.nortalio.sdk.core.GBSdkAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game reports its role through AnyChannel; the publisher hears it (server touch, Facebook, AppsFlyer). */
@RunWith(RobolectricTestRunner.class)
public class RoleEventsJobTest {
    private final AnyChannel channel = AnyChannel.getInstance();

    /**
     * The role ID is fixed at "r7"; only the name, server and rank vary, and they are all the
     * tests tell apart.
     */
    private static KRoleInfo role(String name, String serverId, int rank) {
        KRoleInfo r = new KRoleInfo();
        r.setRole_ID("r7");
        r.setRole_name(name);
        r.setRole_rank(rank);
        r.setServer_ID(serverId);
        return r;
    }

    @Test
    public void roleEventsAfterLoginReachThePublisher() throws Exception {
        Host host = Host.initApp().loginAsTourist();
        channel.createRole(role("Aria", "3", 1));
        channel.enterGame(role("Aria & Bo", "3", 1));
        channel.roleUpgrade(role("Aria", "3", 12));
        // Waits at most 5000 ms for the first "response:ok" line; the exact counts below then
        // require every other event to have been logged by that point.
        host.settleUntil(() -> logged("GBLog", "response:ok") > 0, 5000);

        assertEquals("3", GBSdkAPI.getInstance().serverId);
        // The reply carries the enterGame role, "Aria & Bo" with its ampersand intact, not the
        // createRole one.
        assertEquals(1, logged("GBLog", "response:ok MXM server 3 role Aria & Bo\n"));
        // all the publisher's requests share one queue (its four network threads)
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        assertEquals(1, logged("AppEventsLogger", "event FBSDKAppEventNameCreateRole"));
        assertEquals(1, logged("AppsFlyer", "event af_creat_role"));
        assertEquals(1, logged("AppEventsLogger", "event FBSDKAppEventNameAchievedLevel_12"));
        assertEquals(1, logged("AppsFlyer", "event af_level_achieved_12"));
        assertEquals(1, logged("AppsFlyer", "event af_event5_after_enter_game"));
    }

    @Test
    public void beforeLoginOrWithoutRoleNameOrServerTheyToast() throws Exception {
        Host host = Host.initApp();
        channel.createRole(role("Aria", "3", 1));
        host.settle(200);
        channel.enterGame(role("Aria", "3", 1));
        host.settle(200);
        channel.roleUpgrade(role("Aria", "3", 2));
        host.settle(200);
        // Each of the three calls made before login gives the same toast, in call order.
        assertEquals(Arrays.asList("請先登入", "請先登入", "請先登入"), host.toasts);
        host.loginAsTourist();
        channel.enterGame(role("", "3", 1));
        host.settle(200);
        assertEquals("角色名稱不可為空", host.lastToast());
        channel.enterGame(role("Aria", "", 1));
        host.settle(200);
        assertEquals("伺服器編號不可為空", host.lastToast());
        // The two rejected enterGame calls log no server touch and no tracking event, so the
        // checks come before any request.
        assertEquals(0, logged("GBLog", "/game/touch-s"));
        assertEquals(0, logged("AppsFlyer", "af_creat_role") + logged("AppsFlyer", "af_level_achieved"));
    }
}
