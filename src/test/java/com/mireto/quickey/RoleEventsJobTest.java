package com.mireto.quickey;

import static com.nortalio.sdk.GameSession.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mireto.quickey.platform.bean.KRoleInfo;
import com.nortalio.sdk.GameSession;
import com.nortalio.sdk.core.GBSdkAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the game reports its role through AnyChannel; the publisher hears it (server touch, Facebook, AppsFlyer). */
@RunWith(RobolectricTestRunner.class)
public class RoleEventsJobTest {

    private static KRoleInfo role(String name, String serverId, int rank) {
        KRoleInfo r = new KRoleInfo();
        r.setGameUser_ID("gu1");
        r.setRole_ID("r7");
        r.setRole_name(name);
        r.setRole_rank(rank);
        r.setServer_ID(serverId);
        r.setServer_name("s" + serverId);
        return r;
    }

    @Test
    public void roleEventsAfterLoginReachThePublisher() throws Exception {
        GameSession s = GameSession.start().loginAsTourist();
        AnyChannel channel = s.channel;
        channel.createRole(role("Aria", "3", 1));
        channel.enterGame(role("Aria", "3", 1));
        channel.roleUpgrade(role("Aria", "3", 12));
        s.host.settle(2000);

        assertEquals("3", GBSdkAPI.getInstance().serverId);
        assertEquals(1, logged("GBLog", "response:ok MXM server 3 role Aria").size());
        assertEquals(1, logged("AppEventsLogger", "event FBSDKAppEventNameCreateRole").size());
        assertEquals(1, logged("AppsFlyer", "event af_creat_role").size());
        assertEquals(1, logged("AppEventsLogger", "event FBSDKAppEventNameAchievedLevel_12").size());
        assertEquals(1, logged("AppsFlyer", "event af_level_achieved_12").size());
        assertFalse(logged("AppsFlyer", "event af_event5_after_enter_game").isEmpty());
    }

    @Test
    public void beforeLoginOrWithoutRoleNameOrServerTheyToast() throws Exception {
        GameSession s = GameSession.start();
        s.channel.createRole(role("Aria", "3", 1));
        s.channel.enterGame(role("Aria", "3", 1));
        s.channel.roleUpgrade(role("Aria", "3", 2));
        s.host.settle(300);
        s.loginAsTourist();
        s.channel.enterGame(role("", "3", 1));
        s.host.settle(300);
        s.channel.enterGame(role("Aria", "", 1));
        s.host.settle(300);
        assertEquals(Arrays.asList("請先登入", "請先登入", "請先登入", "角色名稱不可為空", "伺服器編號不可為空"),
                s.host.toasts);
        assertEquals(0, logged("GBLog", "/game/touch-s").size());
    }

    private static java.util.List<String> without(java.util.List<String> list, String text) {
        java.util.List<String> out = new java.util.ArrayList<>(list);
        out.removeIf(text::equals);
        return out;
    }
}
