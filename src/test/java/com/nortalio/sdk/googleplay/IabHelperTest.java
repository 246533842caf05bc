/*
 * Tests the billing helper against Store, a billing service stub bound in place of the store's
 * billing service, with two RSA key pairs made per test: the helper gets the public key of
 * appKeys, and otherKeys supplies wrong signatures. Each asynchronous helper call is made blocking
 * by await, which idles the main looper until the call's listener fills an AtomicReference. The
 * tests cover setup depending on the support answer, purchase results accepted only with a
 * signature from the app key, inventory queries that fail when an owned purchase is badly signed,
 * and consume passing the store's answer through.
 */
package com.nortalio.sdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** IabHelper against a scripted billing service; the key pairs are made here, per test. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * One purchase with product gem, payload pay and token tok; signatures are made over exactly
     * these bytes, and the other tests derive their data from it.
     */
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseTime\":1,"
            + "\"purchaseState\":0,\"developerPayload\":\"pay\",\"purchaseToken\":\"tok\"}";

    /**
     * JUnit makes a new test object per test, so each test starts with a fresh Store.
     */
    private final Store store = new Store();
    private KeyPair appKeys;
    private KeyPair otherKeys;

    @Before
    public void setUp() throws Exception {
        // Robolectric hands store to any bindService call with this action and package, so the
        // helper talks to the stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), store);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep generating two pairs per test quick.
        g.initialize(1024);
        appKeys = g.generateKeyPair();
        otherKeys = g.generateKeyPair();
    }

    @Test
    public void setupSucceedsOnlyWhenBillingV3IsSupported() {
        // Any non-zero support answer makes setup fail; 0 lets it succeed.
        store.supported = 3;
        assertTrue(setup().isFailure());
        store.supported = 0;
        assertTrue(setup().isSuccess());
    }

    @Test
    public void purchaseIsAcceptedOnlyWithTheAppKeySignature() throws Exception {
        // The purchase flow starts an intent sender for a result, so it needs a created activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = new IabHelper(activity, key(appKeys));
        startSetup(helper);
        final AtomicReference<IabResult> result = new AtomicReference<>();
        final AtomicReference<Purchase> bought = new AtomicReference<>();
        IabHelper.OnIabPurchaseFinishedListener l = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult r, Purchase p) {
                result.set(r);
                bought.set(p);
            }
        };

        helper.launchPurchaseFlow(activity, "gem", 10001, l, "pay");
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A result with another request code is not the helper's: it returns false and the
        // listener is not called.
        assertFalse(helper.handleActivityResult(9000, Activity.RESULT_OK, answer(appKeys)));
        // The matching request code is handled even when cancelled, and the listener hears a
        // failure.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)));
        assertTrue(result.get().isFailure());

        helper.launchPurchaseFlow(activity, "gem", 10001, l, "pay");
        // The data is intact but signed with otherKeys, so verification against the app key fails
        // and the listener gets no purchase.
        helper.handleActivityResult(10001, Activity.RESULT_OK, answer(otherKeys));
        assertTrue(result.get().isFailure());
        assertNull(bought.get());

        helper.launchPurchaseFlow(activity, "gem", 10001, l, "pay");
        // Signed with the app key, the purchase is accepted and parsed from DATA, keeping its sku
        // and payload.
        helper.handleActivityResult(10001, Activity.RESULT_OK, answer(appKeys));
        assertTrue(result.get().isSuccess());
        assertEquals("gem", bought.get().getSku());
        assertEquals("pay", bought.get().getDeveloperPayload());
    }

    @Test
    public void inventoryHoldsDetailsAndFailsOnABadlySignedOwnedPurchase() throws Exception {
        // No activity is needed for queries and consumes; the application context is enough.
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), key(appKeys));
        startSetup(helper);
        // The data and signature lists are parallel: entry i of one belongs to entry i of the
        // other.
        store.ownedData.add(DATA);
        store.ownedSignatures.add(sign(appKeys, DATA));
        ArrayList<String> skus = new ArrayList<>();
        skus.add("coin");
        // The same list is passed for both sku lists, and the stub answers every type it is asked
        // about.
        Inventory inv = queryInventory(helper, skus).inv;
        assertTrue(inv.hasPurchase("gem"));
        // 30000000 is the fixed price every sku gets from the stub's getSkuDetails.
        assertEquals(30000000L, inv.getSkuDetails("coin").getPriceAmountMicros());

        // A second owned purchase signed with the wrong key fails the whole query, although the
        // first still verifies.
        store.ownedData.add(DATA.replace("gem", "coin"));
        store.ownedSignatures.add(sign(otherKeys, DATA.replace("gem", "coin")));
        assertTrue(queryInventory(helper, skus).result.isFailure());
    }

    @Test
    public void consumeReportsTheStoreAnswer() throws Exception {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), key(appKeys));
        startSetup(helper);
        Purchase p = new Purchase(IabHelper.ITEM_TYPE_INAPP, DATA, sign(appKeys, DATA));
        // Any non-zero consume answer is reported as a failure.
        store.consumeAnswer = 8;
        assertTrue(consume(helper, p).isFailure());
        store.consumeAnswer = 0;
        assertTrue(consume(helper, p).isSuccess());
        // The token reaching the store is the one inside DATA.
        assertEquals("tok", store.consumedToken);
    }

    private IabResult setup() {
        return startSetup(new IabHelper(RuntimeEnvironment.getApplication(), key(appKeys)));
    }

    /**
     * Returns the setup result, or null if the listener was not called within await's rounds.
     */
    private static IabResult startSetup(IabHelper helper) {
        final AtomicReference<IabResult> r = new AtomicReference<>();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                r.set(result);
            }
        });
        return await(r);
    }

    /**
     * Holds both listener arguments so one reference can carry them to await.
     */
    private static class Queried {
        IabResult result;
        Inventory inv;
    }

    private static Queried queryInventory(IabHelper helper, ArrayList<String> skus) throws Exception {
        final AtomicReference<Queried> r = new AtomicReference<>();
        helper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                Queried q = new Queried();
                q.result = result;
                q.inv = inv;
                r.set(q);
            }
        });
        return await(r);
    }

    private static IabResult consume(IabHelper helper, Purchase p) throws Exception {
        final AtomicReference<IabResult> r = new AtomicReference<>();
        helper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                r.set(result);
            }
        });
        return await(r);
    }

    /** Runs the main looper until the helper's worker thread has posted its answer. */
    private static <T> T await(AtomicReference<T> ref) {
        // At most 2000 rounds of idle plus a 2 ms sleep; the sleep gives the helper's worker
        // thread real time to post, and idle runs what it posted.
        for (int i = 0; i < 2000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt fails the test outright instead of returning early with no answer.
                throw new AssertionError(e);
            }
        }
        // Null here means the listener never ran in time.
        return ref.get();
    }

    /**
     * Builds the result a purchase activity would return: response 0 and DATA signed by the given
     * key.
     */
    private Intent answer(KeyPair signer) throws Exception {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", DATA)
                .putExtra("INAPP_DATA_SIGNATURE", sign(signer, DATA));
    }

    private static String key(KeyPair keys) {
        // The X.509-encoded public key as Base64 without line breaks, the form the helper's
        // constructor takes here.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        // Signs the UTF-8 bytes of data; the Base64 matches the form the key uses.
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    /** The billing service's answers, set per test. */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * Returned as is by isBillingSupported.
         */
        int supported;
        int consumeAnswer;
        String consumedToken;
        /**
         * Handed out directly for in-app queries, so purchases added in a test show up on the next
         * query.
         */
        final ArrayList<String> ownedData = new ArrayList<>();
        final ArrayList<String> ownedSignatures = new ArrayList<>();

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            // Every requested sku gets details with the same fixed price.
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"price_amount_micros\":30000000}");
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // The pending intent only has to exist: Robolectric records the intent sender request
            // instead of starting it, and FLAG_IMMUTABLE is required on recent API levels.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Only the in-app type returns the owned purchases; any other type gets empty lists.
            boolean inapp = "inapp".equals(type);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", inapp ? ownedData : new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", inapp ? ownedSignatures : new ArrayList<String>());
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Recorded so the test can check which purchase token was consumed.
            consumedToken = purchaseToken;
            return consumeAnswer;
        }
    }
}
