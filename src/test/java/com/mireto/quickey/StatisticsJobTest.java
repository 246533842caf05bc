/*
 * Follows the SDK's statistics path in Robolectric: the counting status, the queue of failed
 * reports in KNetworkDAO, crash records and the recharge report. Each test starts from
 * Host.freshProcess and a resumed Activity. Reports go out on other threads, so the tests poll the
 * KStatistics.health counters and the queued rows with waitFor. The first test follows the order
 * the SDK needs: a crash before counting records nothing, IsCountStatus stores the status, a
 * failing enterGame queues a row and a later one resends it. The second test builds a paid order
 * on the servers over HTTP before getRecharge reports it.
 */
package com.mireto.quickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elnotro.google.mxm.Host;
import com.mireto.quickey.db.KCountStatusDAO;
import com.mireto.quickey.db.KNetworkDAO;
import com.mireto.quickey.http.KHttpClient;
import com.mireto.quickey.platform.bean.KOrderInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.mireto.quickey.security.Security;
import com.mireto.quickey.utils.AnyChannelParamUtil;
import com.mireto.quickey.utils.KStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's statistics and crash reports through AnyChannel, against the statistics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AnyChannel any = AnyChannel.getInstance();
    private Activity game;

    /** A new process: counting off and the publisher SDK uninitialised (the singletons outlive a test here). */
    @Before
    public void freshStart() throws Exception {
        Host.freshProcess();
        // AnyChannel receives this Activity through onResume before any test makes another
        // AnyChannel call.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        any.onResume(game);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 300 times. Each pass moves the main looper on by 100 ms and sleeps 20 ms
        // of real time so background threads can post back. That gives about 6 s of wall time and
        // 30 s of looper time before the final assert fails.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private int count(String key) throws Exception {
        // Reads one counter, such as dsend, gsend, nsend or asend, from the JSON object that
        // KStatistics.health returns.
        return KStatistics.health(app).getInt(key);
    }

    private List<Map<String, String>> queued() {
        // Returns the rows of failed reports as maps; the tests read their "type" and "params"
        // fields.
        return new KNetworkDAO(app).listNetworkMaps(null);
    }

    private static void crash() throws InterruptedException {
        // The exception escapes run on a fresh thread, so it reaches that thread's
        // uncaught-exception handling, where the crash record is made. The join makes sure that
        // handling has finished before the caller checks the queue.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("game crashed");
            }
        });
        t.start();
        t.join();
    }


    @Test
    public void statusOneTurnsCountingOnAndEnterGameReportsAndResendsTheQueue() throws Exception {
        crash();
        // Counting is off after a fresh process, so this crash leaves the queue empty.
        assertTrue("no crash record before counting", queued().isEmpty());

        // The first call returns false yet stores one status row. That row's kstatus reads "1"
        // only after the background report, which also counts dsend once.
        assertFalse(any.IsCountStatus(game));
        assertEquals(1, new KCountStatusDAO(app).listStatusMaps(null).size());
        waitFor(() -> count("dsend") == 1);
        assertEquals("1", new KCountStatusDAO(app).listStatusMaps(null).get(0).get("kstatus"));
        // The second call reads the stored status and returns true, and its report brings dsend to
        // 2.
        assertTrue("a later run counts from the stored status", any.IsCountStatus(game));
        waitFor(() -> count("dsend") == 2);

        KRoleInfo role = new KRoleInfo();
        role.setRole_name("勇者");
        role.setServer_ID("1");
        // the statistics server can't be reached: plain HTTP goes to a closed port
        String proxyPort = System.setProperty("http.proxyPort", "9");
        try {
            any.enterGame(role);
            waitFor(() -> queued().size() == 1);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The failed enterGame report is queued with type "2".
        assertEquals("2", queued().get(0).get("type"));
        any.enterGame(role);
        // This time enterGame succeeds: it counts gsend, resends the queued row (nsend at least
        // one) and removes it, which empties the queue.
        waitFor(() -> count("gsend") == 1 && count("nsend") >= 1 && queued().isEmpty());

        // With counting on, the crash is queued at once, with type "4" and the exception message
        // in its params.
        crash();
        assertEquals("4", queued().get(0).get("type"));
        assertTrue(queued().get(0).get("params").contains("game crashed"));
    }

    private static JSONObject post(String url, String... fields) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        // Fields come as name, value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            p.put(fields[i], fields[i + 1]);
        }
        // Posts a form through KHttpClient and parses the reply as JSON; a non-200 reply throws
        // HttpException, as KHttpClientTest checks.
        return new JSONObject(new KHttpClient().post(url, null, p, null));
    }

    private JSONObject channel(String php, String... fields) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        String root = AnyChannelParamUtil.getHostUrl(AnyChannelParamUtil.getRootObject()).replaceAll("/?$", "/");
        // The fields go as one JSON object, encrypted with the platform key, in "data", next to
        // any.getChannel() as "pid" and the version as "v". Code 1 is asserted, with the whole
        // reply as the failure message.
        JSONObject answer = post(root + php, "data", Security.encryption(any.getPlatformKey(), data.toString(), null),
                "pid", any.getChannel(), "v", any.getVersion());
        assertEquals(answer.toString(), 1, answer.getInt("code"));
        return answer;
    }

    @Test
    public void getRechargeReportsAPaidOrder() throws Exception {
        // a paid order, made on the servers as the app makes one: tourist login, Play order verified, channel order paid
        String auth = "https://auth.site-a.example/";
        // An app token from client credentials comes first. The tourist login with a unique AccID
        // then gives a user ID and an auth code, which is traded for the user's token.
        String appToken = post(auth + "access_token", "grant_type", "client_credentials", "client_id", "c",
                "client_secret", "s").getString("access_token");
        JSONObject login = post(auth + "o/mobile/login/ExpUser", "AccID", "dev" + System.nanoTime(), "access_token", appToken);
        String uid = login.getString("userId");
        String token = post(auth + "access_token", "grant_type", "authorization_code", "code", login.getString("authCode"),
                "client_id", "c", "client_secret", "s").getString("access_token");
        // The purchase order is created, then verified with purchase data whose purchaseToken is
        // the order ID itself.
        String porder = post(auth + "o/mobile/pay/googlePurchase", "access_token", token, "userId", uid,
                "goodsId", "mxm.diamond.60").getString("orderId");
        post(auth + "o/mobile/pay/googlePurchase/" + porder, "access_token", token, "purchaseData",
                "{\"productId\":\"mxm.diamond.60\",\"purchaseState\":0,\"purchaseToken\":\"" + porder + "\"}");
        // The channel steps run in order: verify the account, create an order (its reply's data is
        // decrypted to read the order), then mark it paid with amount 30 and status 1 against the
        // purchase order.
        channel("accountverify.php", "uid", uid, "token", token);
        String order = new JSONObject(Security.decryption(any.getPlatformKey(),
                channel("ordercreate.php", "uid", uid).getString("data"), null)).getString("order");
        channel("ordercallback.php", "uid", uid, "order", order, "porder", porder, "amount", "30", "status", "1");

        // getRecharge gets the channel order and the purchase order; success shows as asend
        // counting once.
        any.getRecharge(new KOrderInfo(order, porder, "", "1"), 0);
        waitFor(() -> count("asend") == 1);
    }
}
