package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingService;
import com.elnotro.google.mxm.Host;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The game calls AnyChannel.pay after a real init, login and enterGame; the player taps the pay screen;
 * the Play Store stand-in answers the buy screen. What reached the game is read on its native side (Host.game()).
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private final AnyChannel channel = AnyChannel.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    /** Not logged in, then logged in and in the game: channel order, pay screen, the store answers unpaid. */
    @Test
    public void payJob() throws Exception {
        host = Host.startGame();
        channel.pay(diamonds());
        assertEquals("PAY_UNLOGIN:未登录", host.lastResult());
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
        assertEquals("150TWD", host.text(R.id.nortalio_amount));
        assertEquals("鑽石300", host.text(R.id.nortalio_product_name));

        // the store answers unpaid: the purchase fails and the game hears of it
        host.answerBuyScreen(pay);
        host.waitFor("PAY_FAILED_ERROR:");
        assertEquals(2, PayResult.getInStance().getCode());
        assertTrue(pay.isFinishing());
    }

    /** The pay screen's controls; a second pay within three seconds is refused. */
    @Test
    public void payScreenWaysCloseAndRapidSecondPay() throws Exception {
        host = Host.startGame();
        loginAndEnterGame();
        channel.pay(diamonds());
        channel.pay(diamonds());
        NortalioPayActivity pay = payScreen();
        assertTrue(host.toasts.toString(), host.toasts.contains("請勿連續點擊"));

        host.tap(R.id.nortalio_pay);
        assertEquals("請選擇付款方式", host.lastToast());
        host.tap(R.id.nortalio_google_pay);
        assertEquals("Google Play 支付", host.text(R.id.nortalio_payway));
        assertTrue(pay.findViewById(R.id.nortalio_payway_select).isShown());
        host.tap(R.id.nortalio_google_pay);
        assertEquals("", host.text(R.id.nortalio_payway));
        assertTrue(!pay.findViewById(R.id.nortalio_payway_select).isShown());
        host.tap(R.id.nortalio_close);
        host.waitFor("PAY_FAILED_ERROR:");
        assertEquals("cancel", PayResult.getInStance().getStatus());
        assertTrue(pay.isFinishing());
    }

    /** A paid purchase from the store is refused by IabHelper's check against the app's key (no key is made for it). */
    @Test
    public void paidPurchaseIsStoredThenRefusedAndTheOrderVerifies() throws Exception {
        host = Host.startGame();
        loginAndEnterGame();
        PlayBillingService.paid = true;
        channel.pay(diamonds());
        NortalioPayActivity pay = payScreen();
        String publisherOrder = pay.getIntent().getStringExtra("nortalio_orderId");
        host.answerBuyScreen(pay);
        host.waitFor("PAY_FAILED_ERROR:");
        JSONObject purchase = new JSONObject(ShareFileUtil.getSingleString(app, " purchase"));
        assertEquals("mxm.diamond.300", purchase.getString("productId"));
        assertEquals(publisherOrder, new JSONObject(purchase.getString("developerPayload")).getString("orderId"));
        assertTrue(ShareFileUtil.getSingleString(app, "datasign").length() > 0);
        assertTrue(Host.logged("IabHelper", "Purchase signature verification FAILED") > 0);

        // the public verifyOrder call: the server knows the order and the stored purchase
        final AtomicReference<Result> verified = new AtomicReference<>();
        GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {
            public void onResponse(Result result) {
                verified.set(result);
            }

            public void onError(Exception e) {
            }
        });
        host.settleUntil(() -> verified.get() != null, 10000);
        assertEquals(0, verified.get().getCode());
        assertEquals(150, verified.get().getPrice());
        assertTrue(verified.get().getRevenue() >= 150);

        // the pay-error dialog's copy button puts its text on the clipboard and leaves it open
        GBSdkAPI.getInstance().showPayErrorMsg(host.top(), "儲值失敗", publisherOrder, purchase.getString("orderId"));
        AlertDialog dialog = (AlertDialog) host.dialog(publisherOrder);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("儲值失敗\n訂單號:" + publisherOrder + "\nGoogle:" + purchase.getString("orderId")));
        assertTrue(dialog.isShowing());
    }

    /** The server no longer takes the refresh token: no order is made, and the game hears the payment failed. */
    @Test
    public void payWithARefusedRefreshTokenFails() throws Exception {
        host = Host.startGame();
        loginAndEnterGame();
        GBHttpHelper.getInstance().refreshToken = "expired";
        channel.pay(diamonds());
        host.waitFor("PAY_FAILED_ERROR:");
        assertTrue(host.toasts.toString(), host.toasts.contains("獲取token有誤"));
        assertTrue(host.top() + "", host.top() == host.main);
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

    /** The player logs in as a tourist; the game enters with its role. */
    private void loginAndEnterGame() throws Exception {
        host.loginAsTourist();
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
}
