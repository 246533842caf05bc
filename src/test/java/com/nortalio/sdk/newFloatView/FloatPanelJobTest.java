/*
 * Exercises the floating icon the SDK puts on the game's content view, the panel it opens, and the
 * legacy float window added through the window manager. The first test follows the icon across
 * pause and resume, opens and closes the panel, and checks every panel row before and after
 * enterGame gives the player a role: refusal toasts, pages opened with their URLs, the customer
 * info text, the third-party pay URL posted, and the hide confirmation. The second checks that a
 * tourist is sent to binding. The third checks the legacy icon needs the overlay permission, opens
 * and closes its big panel on touch, and is removed by hideFloatView.
 */
package com.nortalio.sdk.newFloatView;

import static com.elnotro.google.mxm.Host.loads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnotro.google.mxm.Host;
import com.mireto.quickey.AnyChannel;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.customerservice.CustomerActivity;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.NortalioFansActivity;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowOpen;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowSmall;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float icon over the game and its panel, tapped by the player; the legacy float window. */
@RunWith(RobolectricTestRunner.class)
public class FloatPanelJobTest {
    private Host host;

    /**
     * True only for a direct child of the main activity's content frame; a removed icon (null)
     * gives false.
     */
    private boolean onContent(View v) {
        return v != null && v.getParent() == host.main.findViewById(android.R.id.content);
    }

    private void enterGame() {
        // The role id, name and server set here reappear below in the customer info text and the
        // third-party pay URL.
        KRoleInfo role = new KRoleInfo();
        role.setRole_ID("r7");
        role.setRole_name("Aria");
        role.setServer_ID("3");
        AnyChannel.getInstance().enterGame(role);
    }

    @Test
    public void floatIconAndPanelJob() throws Exception {
        // A new address per run, so registering never meets an existing account.
        String mail = "f" + System.nanoTime() + "@mail.example";
        host = Host.initApp();
        assertNull(FloatingView.get().getView());
        host.register(mail, "abc123");
        // on resume the icon is on the game's content, on pause it goes
        assertTrue(onContent(FloatingView.get().getView()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.main);
        assertNull(FloatingView.get().getView());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.main);
        assertTrue(onContent(FloatingView.get().getView()));

        host.tapIcon();
        // The panel is the parent of the view carrying gb_float_open_layout.
        FloatWindowOpen panel = (FloatWindowOpen) host.main.findViewById(R.id.gb_float_open_layout).getParent();
        assertTrue(onContent(panel));
        assertEquals(mail, ((TextView) panel.findViewById(R.id.txt_float_user_name)).getText().toString());
        // A second tap on the icon closes the panel and takes it off the content.
        host.tapIcon();
        assertFalse(onContent(panel));

        // before the game has a role
        assertNull(host.fromPanel(R.id.lay_float_customer_services));
        assertEquals("尚未進入遊戲", host.lastToast());
        assertNull(host.fromPanel(R.id.lay_float_thirdpay_site));
        assertEquals("尚未進入遊戲", host.lastToast());
        Activity page = host.fromPanel(R.id.lay_float_notice_info);
        assertEquals("notice", page.getIntent().getStringExtra("login_key"));
        loads(page, GBHttpHelper.getInstance().noticeUrl);
        host.closePage(page);
        page = host.fromPanel(R.id.lay_float_fans_site);
        assertTrue(page instanceof NortalioFansActivity);
        loads(page, GBHttpHelper.getInstance().fansUrl);
        host.closePage(page);
        page = host.fromPanel(R.id.lay_float_account_manager);
        assertEquals("personal_info", page.getIntent().getStringExtra("login_key"));
        host.closePage(page);

        // With a role set, customer service and third-party pay open their pages.
        enterGame();
        page = host.fromPanel(R.id.lay_float_customer_services);
        assertTrue(page instanceof CustomerActivity);
        String info = ((TextView) page.findViewById(R.id.nortalio_customer_info)).getText().toString();
        assertTrue(info, info.contains("帳號: " + mail) && info.contains("伺服器: 3") && info.contains("角色: Aria"));
        page.findViewById(R.id.nortalio_customer_close).performClick();
        host.settle(1100);
        page = host.fromPanel(R.id.lay_float_thirdpay_site);
        assertTrue(page instanceof NortalioThirdPayActivity);
        // The pay page posts its URL; the expected entry carries the server id, the login token,
        // the role id and the role name.
        host.settleUntil(() -> !host.posted.isEmpty(), 5000);
        assertEquals("[https://pay.site-b.example/channels/gamebosspay/index?gameCode=MXM&serverId=3&access_token="
                + GBHttpHelper.getInstance().loginAccessToken + "&roleID=r7&roleName=Aria]", host.posted.toString());
        loads(page, null);
        host.closePage(page);

        // hide: asked first; cancel keeps the icon, confirm removes it and the panel
        host.fromPanel(R.id.btn_hide_window);
        AlertDialog ask = (AlertDialog) host.dialog("隱藏之後再次登入就看得到我嘍");
        // The message is the second text in the dialog's window.
        assertEquals("隱藏之後再次登入就看得到我嘍", Host.texts(ask.getWindow().getDecorView()).get(1));
        // Cancel leaves the icon in place; the next hide tap asks again.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle(200);
        assertTrue(onContent(FloatingView.get().getView()));
        host.fromPanel(R.id.btn_hide_window);
        ((AlertDialog) host.dialog("隱藏之後再次登入就看得到我嘍")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(200);
        assertNull(FloatingView.get().getView());
        assertNull(host.main.findViewById(R.id.gb_float_open_layout));
    }

    @Test
    public void aTouristIsSentToBindFirst() throws Exception {
        host = Host.initApp().loginAsTourist();
        enterGame();
        assertNull(host.fromPanel(R.id.lay_float_customer_services));
        assertEquals("請先綁定帳號", host.lastToast());
        Activity page = host.fromPanel(R.id.lay_float_account_manager);
        assertEquals("account_manager", page.getIntent().getStringExtra("login_key"));
        assertTrue(page.findViewById(R.id.btn_gb_tourist_bind).isShown());
    }

    /** An activity whose window manager refuses overlays, as the system does without the overlay permission. */
    public static class NoOverlayActivity extends Activity {
        /**
         * Only the window manager is wrapped; every other service is returned unchanged.
         */
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!Context.WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // The proxy throws on addView, as the system does without the overlay permission, and
            // forwards every other call to the real window manager.
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class[]{WindowManager.class}, (p, m, a) -> {
                if (m.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("permission denied for window type");
                }
                return m.invoke(service, a);
            });
        }
    }

    /** The window of this class the app added through the window manager, or null. */
    private View window(Class<?> c) {
        // Reads the views Robolectric recorded as added through the main activity's window
        // manager.
        ShadowWindowManagerImpl wm = Shadow.extract(host.main.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(c::isInstance).findFirst().orElse(null);
    }

    @Test
    public void legacyFloatWindowNeedsTheOverlayPermissionAndOpensTheBigOneOnATap() throws Exception {
        host = Host.initApp().loginAsTourist();
        GBSdkAPI.getInstance().showFloatView2(host.main);
        // Without the overlay permission showFloatView2 adds no icon window.
        assertNull(window(FloatWindowSmall.class));
        // the system refuses the overlay: nothing is kept, and a later try adds the icon
        FloatWindowManager.createSmallWindow(Robolectric.setupActivity(NoOverlayActivity.class));
        // The failed add leaves the manager reporting no window, so the next call tries again.
        assertFalse(FloatWindowManager.isWindowShowing());
        // the player allows "display over other apps"
        ShadowSettings.setCanDrawOverlays(true);
        GBSdkAPI.getInstance().showFloatView2(host.main);
        View small = window(FloatWindowSmall.class);
        // The icon's height before the panel opens, compared after it closes.
        int y = ((WindowManager.LayoutParams) small.getLayoutParams()).y;
        host.touch(small);
        FloatWindowOpen big = (FloatWindowOpen) window(FloatWindowOpen.class);
        assertTrue(big.findViewById(R.id.btn_float_logout).isShown());
        host.touch(small);
        assertNull(window(FloatWindowOpen.class));
        // opening and closing the panel leaves the icon's height as it was, once it folds to the edge
        host.settle(2000);
        assertEquals(y, ((WindowManager.LayoutParams) small.getLayoutParams()).y);
        // A third touch opens the panel again, so hideFloatView has both windows to remove.
        host.touch(small);
        GBSdkAPI.getInstance().hideFloatView(host.main);
        assertTrue(window(FloatWindowSmall.class) == null && window(FloatWindowOpen.class) == null);
    }
}
