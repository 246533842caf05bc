/*
 * Wraps Google Play billing v3 through the IInAppBillingService binder. startSetup binds the
 * service, and the connection callback checks in-app support and marks setup done. Every other
 * operation needs that first, or it throws IllegalStateException. Inventory queries and consumes
 * run on their own threads and post results to the main looper. launchPurchaseFlow keeps its
 * request code and listener until handleActivityResult or a send failure takes them.
 * mAsyncOperation allows one operation at a time: flagStartAsync claims it and flagEndAsync
 * releases it just before the listener runs, and can carry out a dispose that was deferred.
 */
package com.nortalio.sdk.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 应用内结算（billing API v3）的封装：绑定 Play 商店的结算服务，查询库存、发起购买、消耗商品。
 * <p>
 * Each purchase Play returns is checked against the app's base64 RSA public key (SHA1withRSA) before the app
 * sees it; a purchase that fails the check is refused. Only one asynchronous operation runs at a time; the
 * listeners are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // Play 的应答码
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // 本类自己的错误码
    static final int ERR_REMOTE = -1;
    static final int ERR_BAD_RESPONSE = -2;
    static final int ERR_VERIFICATION = -3;
    static final int ERR_SEND_INTENT = -4;
    static final int ERR_NOT_CONSUMABLE = -5;

    /**
     * Passed as the version argument of every service call and of the support check.
     */
    private static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    /**
     * setPackage makes the bind intent explicit to the Play Store package; newer Android versions
     * refuse to bind implicit service intents.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    // Bundle / Intent keys of the v3 API
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";

    private final Context mContext;
    private final String mPackageName;
    private final String mSignatureBase64;
    /**
     * Listeners are delivered through this handler, so they run on the main thread whichever
     * thread finished the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;

    private ServiceConnection mServiceConn;
    /**
     * Written on the main thread by the connection callbacks and read by worker threads through
     * service(), so it is volatile.
     */
    private volatile IInAppBillingService mService;
    private OnIabSetupFinishedListener mSetupListener;
    private boolean mBound;
    /**
     * Set by the connection callback on the main thread and read by checkSetupDone on the caller's
     * thread.
     */
    private volatile boolean mSetupDone;
    private boolean mSubsSupported;
    private boolean mDisposed;

    // 同一时间只允许一个异步操作
    private String mAsyncOperation;
    /**
     * Set by disposeWhenFinished while a query or consume is running, and acted on in
     * flagEndAsync.
     */
    private boolean mDisposeAfterAsync;
    // 等待 handleActivityResult 的购买
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation is started while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's RSA public key (X.509, base64) that every purchase signature must match
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding go through the application context, so the helper does not depend
        // on the activity that created it staying alive.
        mContext = ctx.getApplicationContext();
        mPackageName = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the Play billing service; the listener gets a failure when it cannot be bound or does not
     * support in-app billing v3.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // The listener is kept until the asynchronous connection callback arrives, or until a
        // failed bind reports at once.
        mSetupListener = listener;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, so a disposed helper never
                // becomes set up again.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(binder);
                OnIabSetupFinishedListener l = mSetupListener;
                // The listener is cleared before it is called. If the service reconnects later,
                // this callback runs again and refreshes mService and mSetupDone without calling
                // the listener a second time.
                mSetupListener = null;
                IabResult result = checkBillingSupported();
                logDebug("setup: " + result);
                if (l != null) {
                    l.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("billing service disconnected");
                // Only the binder is dropped; mSetupDone stays true, so later calls fail through
                // service() with RemoteException and become ERR_REMOTE results.
                mService = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(VENDING_PACKAGE);
        // When binding fails, the failure is posted rather than called directly, so the listener
        // always runs on the main thread after startSetup has returned.
        mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            mSetupListener = null;
            final OnIabSetupFinishedListener l = listener;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device"));
                }
            });
        }
    }

    /**
     * In-app support is required. Subscription support is only recorded, and it decides whether
     * queries include subscriptions. mSetupDone is set only on success.
     */
    private IabResult checkBillingSupported() {
        IInAppBillingService service = mService;
        if (service == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
        }
        try {
            int code = service.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(code, "In-app billing v" + API_VERSION + " not supported");
            }
            mSubsSupported = service.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_SUBS)
                    == BILLING_RESPONSE_RESULT_OK;
            mSetupDone = true;
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
        } catch (RemoteException e) {
            return new IabResult(ERR_REMOTE, "RemoteException during setup: " + e);
        }
    }

    /**
     * Reads the owned purchases (in-app, and subscriptions when supported) and, if asked, the details of the
     * owned SKUs and of the SKUs given. The listener gets a failure if any owned purchase fails its signature check.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The setup check comes first, so a helper that is not set up throws without claiming the
        // async slot.
        checkSetupDone("queryInventory");
        flagStartAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                // null means every step so far succeeded. Each later step runs only while r is
                // still null, so the first failure stops the chain.
                IabResult r;
                try {
                    r = queryPurchases(inv, ITEM_TYPE_INAPP);
                    if (r == null && querySkuDetails) {
                        r = querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
                    }
                    // Subscriptions are queried only when setup found them supported; otherwise
                    // the inventory holds in-app items only.
                    if (r == null && mSubsSupported) {
                        r = queryPurchases(inv, ITEM_TYPE_SUBS);
                        if (r == null && querySkuDetails) {
                            r = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
                        }
                    }
                } catch (RemoteException e) {
                    r = new IabResult(ERR_REMOTE, "RemoteException while refreshing inventory: " + e);
                } catch (JSONException e) {
                    r = new IabResult(ERR_BAD_RESPONSE, "Bad JSON while refreshing inventory: " + e);
                }
                // A chain that ended with r still null counts as success.
                final IabResult result = r != null ? r : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
                logDebug("queryInventory: " + result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The slot is released before the listener runs, so the listener can start
                        // the next operation, for example a consume.
                        flagEndAsync();
                        // On failure the partly filled inventory is dropped, and the listener gets
                        // null.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }, "IabHelper-queryInventory").start();
    }

    /** @return null when every page was read and verified, otherwise the failure */
    private IabResult queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        // Play returns purchases in pages. A non-empty continuation token asks for the next page,
        // and a null or empty token ends the loop. Example: a page answering with token "t" leads
        // to a second call passing "t".
        String continueToken = null;
        do {
            Bundle b = service().getPurchases(API_VERSION, mPackageName, itemType, continueToken);
            int code = responseCode(b);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(code, "getPurchases(" + itemType + ") failed");
            }
            ArrayList<String> data = b.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = b.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The data and signature lists must pair one to one, because entry i of each is
            // checked together.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(ERR_BAD_RESPONSE, "getPurchases(" + itemType + ") gave no purchase lists");
            }
            for (int i = 0; i < data.size(); i++) {
                // One purchase that fails its check fails the whole query, even though the
                // purchases before it were already added.
                if (!verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    return new IabResult(ERR_VERIFICATION, "Signature verification failed for owned purchase " + data.get(i));
                }
                inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
            }
            continueToken = b.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return null;
    }

    /** @return null when the details were read, otherwise the failure */
    private IabResult querySkuDetails(Inventory inv, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException {
        // The owned SKUs of this type come first, then the extra SKUs not already in the list.
        // Example: owned [a] with extra [a, b] gives [a, b].
        ArrayList<String> skus = new ArrayList<>(inv.ownedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask about, the service is not called and the step counts as success.
        if (skus.isEmpty()) {
            return null;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(ITEM_ID_LIST, skus);
        Bundle b = service().getSkuDetails(API_VERSION, mPackageName, itemType, query);
        int code = responseCode(b);
        if (code != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(code, "getSkuDetails(" + itemType + ") failed");
        }
        ArrayList<String> details = b.getStringArrayList(DETAILS_LIST);
        if (details == null) {
            return new IabResult(ERR_BAD_RESPONSE, "getSkuDetails(" + itemType + ") gave no DETAILS_LIST");
        }
        for (String json : details) {
            // A malformed details entry throws JSONException, which the query thread turns into
            // ERR_BAD_RESPONSE.
            inv.addSkuDetails(new SkuDetails(json));
        }
        return null;
    }

    /**
     * Asks Play for the buy intent of an in-app item and starts it for result with requestCode; the host activity
     * hands the result to {@link #handleActivityResult}. extraData comes back as the purchase's developer payload.
     * May be called from any thread.
     */
    public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // This binder call runs on the caller's thread; only starting the intent is moved to
            // the UI thread.
            Bundle b = service().getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int code = responseCode(b);
            // The intent is read only when Play answered OK. An OK answer without an intent still
            // fails below, with ERR_BAD_RESPONSE.
            final PendingIntent buyIntent = code == BILLING_RESPONSE_RESULT_OK
                    ? (PendingIntent) b.getParcelable(BUY_INTENT) : null;
            if (buyIntent != null) {
                logDebug("launching buy intent for " + sku + ", request code " + requestCode);
                // The listener is stored before the intent starts, so handleActivityResult can
                // find it however soon the result comes back.
                synchronized (this) {
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                }
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            // The failure is reported only if this purchase is still pending. If
                            // disposeWhenFinished or handleActivityResult already took the
                            // listener, nothing is reported, so the listener never hears twice.
                            if (takePurchaseListener(requestCode) != null) {
                                flagEndAsync();
                                listener.onIabPurchaseFinished(new IabResult(ERR_SEND_INTENT, "Failed to send buy intent: " + e), null);
                            }
                        }
                    }
                });
                // The async slot stays claimed until handleActivityResult or the send failure
                // above releases it.
                return;
            }
            // Play's own error code is kept. Example: code 7 is reported as 7, while an OK code
            // with no intent becomes ERR_BAD_RESPONSE.
            failure = new IabResult(code != BILLING_RESPONSE_RESULT_OK ? code : ERR_BAD_RESPONSE,
                    "Unable to buy item " + sku);
        } catch (RemoteException e) {
            failure = new IabResult(ERR_REMOTE, "RemoteException while launching purchase flow: " + e);
        }
        final IabResult result = failure;
        Log.e(TAG, result.toString());
        // Failures are posted, so the slot is released and the listener called on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Handles the result of the buy intent started by launchPurchaseFlow.
     *
     * @return false when requestCode is not that of a purchase this helper is waiting for
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Taking the listener atomically also checks the request code. An unrelated result, or a
        // purchase already taken, returns false and leaves the async slot as it is.
        OnIabPurchaseFinishedListener listener = takePurchaseListener(requestCode);
        if (listener == null) {
            return false;
        }
        flagEndAsync();
        // Cancellation is checked before the data, since a cancelled flow may return no intent.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
            return true;
        }
        int code = data == null ? ERR_BAD_RESPONSE : responseCode(data.getExtras());
        // Both the activity result and the response code must be OK. Example: RESULT_OK with code
        // 7 reports 7, and another result code with code 0 reports ERR_BAD_RESPONSE.
        if (resultCode != Activity.RESULT_OK || code != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(code != BILLING_RESPONSE_RESULT_OK ? code : ERR_BAD_RESPONSE,
                    "Purchase not made (activity result " + resultCode + ")"), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(ERR_BAD_RESPONSE, "Purchase result has no data or signature"), null);
            return true;
        }
        // 签名不符的购买一律拒绝
        if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
            Log.e(TAG, "Purchase signature verification FAILED: " + purchaseData);
            listener.onIabPurchaseFinished(new IabResult(ERR_VERIFICATION, "Signature verification failed"), null);
            return true;
        }
        Purchase purchase;
        try {
            // The purchase object is built only after the signature has passed, so the listener
            // never gets an unverified purchase.
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(ERR_BAD_RESPONSE, "Bad purchase data: " + e), null);
            return true;
        }
        logDebug("purchase verified: " + purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Synchronized, because the UI-thread send-failure path and handleActivityResult may both try
     * to take the listener; only the first gets it.
     */
    private synchronized OnIabPurchaseFinishedListener takePurchaseListener(int requestCode) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return null;
        }
        OnIabPurchaseFinishedListener l = mPurchaseListener;
        mPurchaseListener = null;
        return l;
    }

    /** Consumes an owned in-app purchase so its SKU can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Like the other operations, consume needs setup done and the async slot free.
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(purchase);
                logDebug("consume: " + result);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    private IabResult consume(Purchase p) {
        // Only in-app items can be consumed; subscriptions fail without a service call.
        if (!ITEM_TYPE_INAPP.equals(p.mItemType)) {
            return new IabResult(ERR_NOT_CONSUMABLE, "Items of type " + p.mItemType + " can't be consumed");
        }
        // A purchase without a token fails here without a service call.
        if (TextUtils.isEmpty(p.getToken())) {
            return new IabResult(ERR_BAD_RESPONSE, "Purchase of " + p.getSku() + " has no token");
        }
        try {
            int code = service().consumePurchase(API_VERSION, mPackageName, p.getToken());
            return code == BILLING_RESPONSE_RESULT_OK
                    ? new IabResult(code, "Consumed " + p.getSku())
                    : new IabResult(code, "Error consuming " + p.getSku());
        } catch (RemoteException e) {
            return new IabResult(ERR_REMOTE, "RemoteException while consuming " + p.getSku() + ": " + e);
        }
    }

    /**
     * Releases the billing service now, or, while an inventory query or a consume is running, once it has
     * delivered its result. A purchase still waiting for its activity result is dropped.
     */
    public void disposeWhenFinished() {
        // A pending purchase listener is dropped at once. A running query or consume defers the
        // dispose to flagEndAsync, so its listener still gets its result. Otherwise, including
        // while a purchase flow is open, the helper is disposed now.
        synchronized (this) {
            mPurchaseListener = null;
            if (mAsyncOperation != null && !"launchPurchaseFlow".equals(mAsyncOperation)) {
                mDisposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        logDebug("disposing");
        // mDisposed makes a connection callback that arrives late do nothing.
        mDisposed = true;
        mSetupDone = false;
        mSetupListener = null;
        // mBound is cleared before unbinding, so a second dispose does not unbind again.
        if (mBound) {
            mBound = false;
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "billing service was not bound: " + e);
            }
        }
        mService = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            // Unchecked, unlike the busy exception, because calling before setup is a misuse by
            // the caller.
            throw new IllegalStateException("IabHelper is not set up: can't " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // The message names both operations, for example "Can't start consume while queryInventory
        // is in progress".
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        boolean dispose;
        synchronized (this) {
            mAsyncOperation = null;
            // The deferred-dispose flag is read and cleared under the lock, but dispose runs
            // outside it.
            dispose = mDisposeAfterAsync;
            mDisposeAfterAsync = false;
        }
        if (dispose) {
            dispose();
        }
    }

    private IInAppBillingService service() throws RemoteException {
        // The volatile field is read once, so a disconnect between the check and the use cannot
        // give a null binder.
        IInAppBillingService service = mService;
        if (service == null) {
            // A missing binder becomes RemoteException, so each caller's existing RemoteException
            // handling also covers a disconnected service.
            throw new RemoteException("billing service not connected");
        }
        return service;
    }

    /** RESPONSE_CODE of a service answer (Play sends an Integer or a Long); a missing code is a bad response. */
    private static int responseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        // A Long code is reduced with intValue. Example: 0L becomes 0, and a missing bundle or key
        // gives ERR_BAD_RESPONSE.
        return o instanceof Number ? ((Number) o).intValue() : ERR_BAD_RESPONSE;
    }

    /** True only when signature is a valid SHA1withRSA signature of signedData under the base64 X.509 RSA key. */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails without any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "signature check error: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
