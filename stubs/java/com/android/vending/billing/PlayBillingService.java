// Stand-in for the Play Store's in-app billing service (the app com.android.vending, bound with the action
// com.android.vending.billing.InAppBillingService.BIND), billing API v3. Billing is supported for "inapp" and "subs";
// the store has no product listings (getSkuDetails gives an empty DETAILS_LIST) and lets any SKU be bought.
// A buy is not paid: the buy screen answers RESULT_CANCELED with RESPONSE_CODE 1 (user canceled). Only test code sets
// paid = true: then the buy screen answers RESULT_OK with the purchase data JSON and its SHA1withRSA signature, made
// with a key pair generated at run time that no app holds, so an app's signature check refuses it. Such a purchase
// stays owned (getPurchases lists it, a second buy of its SKU answers ITEM_ALREADY_OWNED) until it is consumed.
// The buy screen is no activity here: the intent inside BUY_INTENT carries its answer, the activity result code in
// EXTRA_RESULT_CODE and the result data as its other extras; the host hands them to the app's onActivityResult.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends Service {
    /** Set only by test code: true makes the buy screen pay. */
    public static volatile boolean paid;
    /** Extra of the buy screen's intent: the activity result code the screen gives back. */
    public static final String EXTRA_RESULT_CODE = "com.android.vending.billing.RESULT_CODE";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static KeyPair storeKeys;

    /** Owned, unconsumed purchases by token: {type, sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            synchronized (owned) {
                for (String[] p : owned.values()) {
                    if (p[1].equals(sku)) {
                        b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                        return b;
                    }
                }
                if (paid) {
                    String token = UUID.randomUUID().toString();
                    String data = purchaseData(packageName, sku, developerPayload, token);
                    String signature = sign(data);
                    owned.put(token, new String[]{type, sku, data, signature});
                    screen.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK).putExtra("RESPONSE_CODE", OK)
                            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
                } else {
                    screen.putExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED).putExtra("RESPONSE_CODE", USER_CANCELED);
                }
            }
            b.putInt("RESPONSE_CODE", OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (String[] p : owned.values()) {
                    if (p[0].equals(type)) {
                        skus.add(p[1]);
                        data.add(p[2]);
                        signatures.add(p[3]);
                    }
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String purchaseData(String packageName, String sku, String developerPayload, String token) {
        try {
            return new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs with the store's own key pair, made at the first paid buy. */
    private static synchronized String sign(String data) {
        try {
            if (storeKeys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                storeKeys = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(storeKeys.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
