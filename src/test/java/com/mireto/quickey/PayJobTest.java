package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.elnotro.google.mxm.Host;
import com.elnotro.google.mxm.MainActivity;
import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.mireto.quickey.platform.bean.KPayInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.util.ShareFileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 6: the game calls AnyChannel.pay after a real init, login and enterGame; the player taps the pay screen;
 * the Play Store stand-in answers the buy screen. What reached the game is noted at Quickey4cpp's adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private final List<String> game = new ArrayList<>();
    private final AnyChannel channel = AnyChannel.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    @After
    public void storeUnpaid() {
        PlayBillingService.paid = false;
    }

    /** Not logged in, then logged in and in the game: channel order, pay screen, the store answers unpaid. */
    @Test
    public void payJob() throws Exception {
        startGame();
        channel.pay(diamonds());
        assertEquals("PAY_UNLOGIN:未登录", last(game));
        loginAndEnterGame();
        String loginToken = GBHttpHelper.getInstance().accessToken;

        channel.pay(diamonds());
        NortalioPayActivity pay = payScreen();
        Bundle sent = pay.getIntent().getExtras();
        String order = sent.getString("orderNumber");
        assertTrue(order.length() > 0);
        assertEquals("150", sent.getString("amount"));
        assertEquals("mxm.diamond.300|" + order + "|heimanewand", sent.getString("payextinfo"));
        assertNotEquals(loginToken, GBHttpHelper.getInstance().accessToken);
        assertTrue(sent.getString("nortalio_orderId").length() > 0);
        assertEquals("150TWD", text(pay, R.id.nortalio_amount));
        assertEquals("鑽石300", text(pay, R.id.nortalio_product_name));

        // the store answers unpaid: the purchase fails and the game hears of it
        answerBuyScreen(pay);
        waitFor("PAY_FAILED_ERROR:");
        assertEquals(2, PayResult.getInStance().getCode());
        assertTrue(pay.isFinishing());
    }

    /** The pay screen's controls; a second pay within three seconds is refused. */
    @Test
    public void payScreenWaysCloseAndRapidSecondPay() throws Exception {
        startGame();
        loginAndEnterGame();
        channel.pay(diamonds());
        channel.pay(diamonds());
        NortalioPayActivity pay = payScreen();
        assertTrue(host.toasts.toString(), host.toasts.contains("請勿連續點擊"));

        tap(pay, R.id.nortalio_pay);
        assertEquals("請選擇付款方式", last(host.toasts));
        tap(pay, R.id.nortalio_google_pay);
        assertEquals("Google Play 支付", text(pay, R.id.nortalio_payway));
        assertTrue(pay.findViewById(R.id.nortalio_payway_select).isShown());
        tap(pay, R.id.nortalio_google_pay);
        assertEquals("", text(pay, R.id.nortalio_payway));
        assertTrue(!pay.findViewById(R.id.nortalio_payway_select).isShown());
        tap(pay, R.id.nortalio_close);
        waitFor("PAY_FAILED_ERROR:");
        assertEquals("cancel", PayResult.getInStance().getStatus());
        assertTrue(pay.isFinishing());
    }

    /** A paid purchase from the store is refused by IabHelper's check against the app's key (no key is made for it). */
    @Test
    public void paidPurchaseIsStoredThenRefusedAndTheOrderVerifies() throws Exception {
        startGame();
        loginAndEnterGame();
        PlayBillingService.paid = true;
        channel.pay(diamonds());
        NortalioPayActivity pay = payScreen();
        String publisherOrder = pay.getIntent().getStringExtra("nortalio_orderId");
        answerBuyScreen(pay);
        waitFor("PAY_FAILED_ERROR:");
        JSONObject purchase = new JSONObject(ShareFileUtil.getSingerSting(app, " purchase"));
        assertEquals("mxm.diamond.300", purchase.getString("productId"));
        assertEquals(publisherOrder, new JSONObject(purchase.getString("developerPayload")).getString("orderId"));
        assertTrue(ShareFileUtil.getSingerSting(app, "datasign").length() > 0);
        assertTrue(logged("IabHelper", "Purchase signature verification FAILED"));

        // the public verifyOrder call: the server knows the order and the stored purchase
        final AtomicReference<Result> verified = new AtomicReference<>();
        GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {
            public void onResponse(Result result) {
                verified.set(result);
            }

            public void onError(Exception e) {
            }
        });
        for (int i = 0; i < 50 && verified.get() == null; i++) {
            host.settle(200);
        }
        assertEquals(0, verified.get().getCode());
        assertEquals(150, verified.get().getPrice());
        assertTrue(verified.get().getRevenue() >= 150);

        // the pay-error dialog's copy button puts its text on the clipboard and leaves it open
        GBSdkAPI.getInstance().showPayErrorMsg(host.top(), "儲值失敗", publisherOrder, purchase.getString("orderId"));
        host.settle(300);
        AlertDialog dialog = (AlertDialog) Host.dialogs().get(Host.dialogs().size() - 1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("儲值失敗\n訂單號:" + publisherOrder + "\nGoogle:" + purchase.getString("orderId")));
        assertTrue(dialog.isShowing());
    }

    private static KPayInfo diamonds() {
        KPayInfo info = new KPayInfo();
        info.setProduct_ID("mxm.diamond.300");
        info.setProduct_name("鑽石300");
        info.setProduct_price(50);
        info.setProduct_count(3);
        info.setServer_ID("7");
        info.setCustom_define("role-42");
        return info;
    }

    /** A returning player's device (terms agreed, OBB in place) with the Play Store's billing service; init done. */
    private void startGame() throws Exception {
        // a new app process: these singletons would be fresh (leftover listeners of earlier tests' Channels)
        set(AnyChannel.class, channel, "mInited", false);
        set(AnyChannel.class, channel, "mInitResult", false);
        set(AnyChannel.class, channel, "mKUserInfo", null);
        set(GBSdkAPI.class, null, "mListeners", new ArrayList<>());
        set(GBSdkAPI.class, null, "instance", null);
        set(GBHttpHelper.class, null, "instance", null);
        host = Host.prepare(true, true);
        app.getSharedPreferences("GBDemo", 0).edit().putBoolean("user_agree", true).commit();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        PlayBillingService store = Robolectric.setupService(PlayBillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), store.onBind(bind));
        host.start(MainActivity.class);
        final AnyChannelAdapterListener adapter = Quickey4cpp.getQuickeyAdapterCallback();
        set(AnyChannel.class, channel, "mQUICKEYCallback", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AnyChannelAdapterListener.class}, (p, m, a) -> {
                    game.add(a[0] + ":" + (a[1] == null ? "null" : a[1]));
                    return m.invoke(adapter, a);
                }));
        waitFor("INIT_SUCCESS:null");
    }

    /** The player logs in as a tourist; the game enters with its role. */
    private void loginAndEnterGame() throws Exception {
        channel.login();
        for (int i = 0; i < 50 && !shown(host.top(), R.id.nortalio_tourist_login); i++) {
            host.settle(100);
        }
        tap(host.top(), R.id.nortalio_tourist_login);
        waitFor("LOGIN_SUCC:null");
        KRoleInfo role = new KRoleInfo();
        role.setGameUser_ID(channel.getUid());
        role.setRole_ID("42");
        role.setRole_name("Hero");
        role.setRole_rank(12);
        role.setServer_ID("7");
        role.setServer_name("S7");
        channel.enterGame(role);
        host.settle(3100);
    }

    private NortalioPayActivity payScreen() throws Exception {
        host.settleUntil(() -> host.top() instanceof NortalioPayActivity, 10000);
        return (NortalioPayActivity) host.top();
    }

    /** The Play buy screen the app started answers as the store set it up (the host's part). */
    private void answerBuyScreen(Activity pay) throws Exception {
        host.settleUntil(() -> shadowOf(pay).getLastIntentSenderRequest() != null, 10000);
        ShadowActivity.IntentSenderRequest req = shadowOf(pay).getLastIntentSenderRequest();
        assertNotNull("no buy screen", req);
        Intent screen = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(pay).callOnActivityResult(req.requestCode,
                screen.getIntExtra(PlayBillingService.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED), screen);
    }

    private void waitFor(String result) throws Exception {
        host.settleUntil(() -> game.contains(result), 20000);
        assertTrue(result + " not in " + game + " " + host.toasts, game.contains(result));
        game.clear();
    }

    private static boolean shown(Activity a, int id) {
        View v = a == null ? null : a.findViewById(id);
        return v != null && v.isShown();
    }

    /** A tap; the SDK's fragments ignore a second tap within 1 s. */
    private void tap(Activity a, int id) throws Exception {
        host.settle(1100);
        a.findViewById(id).performClick();
        host.settle(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(msg)) {
                return true;
            }
        }
        return false;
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
