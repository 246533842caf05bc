/*
 * Tests KStatistics' local stores directly: the queue of failed records, the order table behind
 * PersonDao, and the period counters in health. The first test reads the queue back as enterGame
 * does, then updates and deletes rows through JSON arrays. The third test shows the counters
 * resetting when upCtimeend starts a new period.
 */
package com.mireto.quickey.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mireto.quickey.utils.KStatistics;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// a plain Application: these test SDK classes on their own, without the app's start-up
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class StatisticsStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void failedRecordsAreQueuedCountedWhenResendFailsAndDeletedOnceSent() throws Exception {
        KStatistics.addNetwork(ctx, "1", "{\"device\":{\"model\":\"a b, c\"}}");
        KStatistics.addNetwork(ctx, "2", "{\"app\":{}}");
        // A record with null params is not kept: only two of the three rows come back.
        KStatistics.addNetwork(ctx, "4", null);
        // read back as AnyChannel.enterGame does: "" + map, parsed as JSON
        JSONArray queued = new JSONArray();
        for (Map<String, String> row : new KNetworkDAO(ctx).listNetworkMaps(null)) {
            // Each row's map string has to parse as JSON, so params stay nested JSON; the model "a
            // b, c", with its space and comma, comes through intact.
            queued.put(new JSONObject("" + row));
        }
        assertEquals(2, queued.length());
        assertEquals("a b, c", queued.getJSONObject(0).getJSONObject("params").getJSONObject("device").getString("model"));

        // updateNetwork on both rows counts one failed resend each, so the row left afterwards has
        // num "1".
        KStatistics.updateNetwork(ctx, queued);
        // Only the type "1" row is passed, so only that row is deleted.
        KStatistics.deleteNetwork(ctx, new JSONArray().put(queued.get(0)));
        List<Map<String, String>> left = new KNetworkDAO(ctx).listNetworkMaps(null);
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).get("type"));
        assertEquals("1", left.get(0).get("num"));
    }

    @Test
    public void ordersStayUntilTheirRechargeIsSent() {
        PersonService orders = new PersonDao(ctx);
        // updatePerson succeeds only while the order row exists, so its false result after
        // deletePerson shows the row is gone.
        assertTrue(orders.addPersion(new Object[]{"o1", 0}));
        assertTrue(orders.updatePerson(new Object[]{"o1", 2, "custom"}));
        KStatistics.deletePerson(ctx, "o1");
        assertFalse(orders.updatePerson(new Object[]{"o1", 3, "custom"}));
    }

    @Test
    public void countersBelongToAPeriodThatEndsAtCtimeend() throws Exception {
        String end = KStatistics.health(ctx).getString("ctimeend");
        KStatistics.upDsend(ctx);
        KStatistics.upDsend(ctx);
        KStatistics.upNfail(ctx);
        assertEquals(2, KStatistics.health(ctx).getInt("dsend"));
        // isPeriodOver(end, now) is false one unit before the end and true at the end itself: with
        // end 1000, 999 is not over and 1000 is.
        assertFalse(KStatistics.isPeriodOver(end, String.valueOf(Long.parseLong(end) - 1)));
        assertTrue(KStatistics.isPeriodOver(end, end));
        KStatistics.upCtimeend(ctx);
        // The new period zeroes the counters: nfail was 1 and now reads 0.
        assertEquals(0, KStatistics.health(ctx).getInt("nfail"));
    }
}
