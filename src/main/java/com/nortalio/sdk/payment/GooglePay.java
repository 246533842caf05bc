/*
 * Runs one Google Play in-app purchase for a single sku through IabHelper. googlePlayInit reads
 * the order parameters from a Bundle and shows a blocking progress dialog, then a Handler message
 * runs checkPurchase on the UI thread, which sets up billing and queries inventory for that sku.
 * googlePay starts the purchase flow only after setup has succeeded. A finished purchase with the
 * matching sku is checked on the server through GBSdkAPI.verifyOrder and then consumed. The
 * outcome is written into the shared PayResult instance, broadcast with GBSdkAPI.notifyChanged,
 * and the hosting activity is finished. All state sits on one lazily created instance, so
 * callbacks read whatever the most recent googlePlayInit stored.
 */
package com.nortalio.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.googleplay.IabHelper;
import com.nortalio.sdk.googleplay.IabResult;
import com.nortalio.sdk.googleplay.Inventory;
import com.nortalio.sdk.googleplay.Purchase;
import com.nortalio.sdk.googleplay.SkuDetails;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePay {
    /**
     * Request code passed to launchPurchaseFlow so the purchase result can be matched to this
     * flow.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Shared instance created by getInStance; it is public, so it can also be read or replaced
     * directly.
     */
    public static GooglePay googlePay;
    public String serverId = "";
    /**
     * This and the next three fields are copied from the purchase in verifyDeveloperPayload before
     * the server check starts.
     */
    public String google_orderId = "";
    public String purchaseTime = "";
    public String purchaseState = "";
    public String purchaseToken = "";
    /**
     * Set in googlePlayInit and nulled in onDestroy; every listener returns early when it is null,
     * so callbacks that arrive after disposal do nothing.
     */
    public IabHelper mHelper;
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private PayResult payResult;
    private String amount;
    /**
     * Price in micro-units from SkuDetails, e.g. a price of 30 is stored as 30000000; it is reset
     * to 0 on each init and only logged.
     */
    private long buy_price;
    private String heima_orderId;
    /**
     * Stored by the setup listener; googlePay refuses to start a purchase until this holds a
     * successful result.
     */
    private IabResult setupResult;
    private String cp_orderId ="";
    private String extInfo = "";
    private String skuId;

    /**
     * Consumes a purchase asynchronously and dismisses the progress dialog when done. It shows
     * successMessage only on success with needNext false, and failMessage on any failure. If
     * another async operation is running, the exception is printed and no listener runs, so the
     * dialog stays up.
     */
    private void consumeProduct(Purchase purchase, final boolean needNext, final String successMessage, final String failMessage) {
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The dialog is closed before this check, so disposal during the consume still
                    // leaves no dialog behind, but it suppresses the toast.
                    if (mHelper == null)
                        return;

                    if (result.isSuccess()) {
                        Log.e("PayMethodActivity", "Problem setting up In-app Billing: " + result);
                        if (!needNext) {
                            Toast.makeText(mActivity, successMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.d("CH_log", "消耗商品成功");
                        }
                    } else {
                        Log.d("CH_log", "消耗商品失敗");
                        Toast.makeText(mActivity, failMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * getInStance must first be called on a thread with a Looper. The message content is ignored;
     * each message runs checkPurchase on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("CH_log", "start checkPurchase");
                    checkPurchase();
                }
            });
        }
    };

    /**
     * Lazily creates the single instance on first call and returns the same one afterwards.
     */
    public static GooglePay getInStance() {
        if (googlePay == null) {
            googlePay = new GooglePay();
        }
        return googlePay;
    }

    /**
     * Every listed Bundle key must be present, because get(...).toString() throws
     * NullPointerException on a missing key. Billing setup is not started here: a background
     * thread only posts a message, so checkPurchase runs from a later message after this method
     * returns.
     */
    public void googlePlayInit(Activity activity, Bundle bundle) {
        mActivity = activity;
        // 支付结果类
        payResult = PayResult.getInStance();
        // 获取传递的参数
        skuId = bundle.get("sku").toString();
        amount = bundle.get("amount").toString();
        heima_orderId = bundle.get("nortalio_orderId").toString();
        extInfo = bundle.get("payextinfo").toString();
        cp_orderId = bundle.get("orderNumber").toString();
        serverId = bundle.get("serverId").toString();
        // Cleared so a price from an earlier purchase never carries over.
        buy_price = 0;
        // Create the helper, passing it our context and the public key to
        // verify signatures with.
        if (mActivity.getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }
        mHelper = new IabHelper(mActivity, GBHttpHelper.getInstance().payKey);

        // enable debug logging (for a production application, you should set
        // this to false).
        mHelper.enableDebugLogging(true);

        // The dialog cannot be cancelled by the user and stays up until a listener dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        progressDialog.show();
        Log.d("CH_log", "finish googlePlayInit");
        // Posting from a separate thread defers checkPurchase to the Handler's queue instead of
        // calling it inline.
        new Thread() {
            @Override
            public void run() {
                Log.d("CH_log", "start handler.sendEmptyMessage");
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Starts billing setup. On failure it shows a toast and finishes the activity. On success it
     * queries inventory, passing the same one-element sku list for both item and subscription ids
     * with detail lookup enabled, so ownership and SkuDetails come back for that sku.
     */
    private void checkPurchase() {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setupResult = result;
                if (!result.isSuccess()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_google_nologin_error"));
                    mActivity.finish();
                    return;
                }
                // The helper may have been disposed by onDestroy while setup was running.
                if (mHelper == null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                ArrayList<String> additionalSkuList = new ArrayList<>();
                additionalSkuList.add(skuId);
                try {
                    mHelper.queryInventoryAsync(true, additionalSkuList, additionalSkuList, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // In this case inventory is never queried and the progress dialog is not
                    // dismissed.
                    GBLog.e("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Silently does nothing while setup is unfinished or has failed, so the caller must wait for
     * checkPurchase to complete. The JSON from getDeveloperPayload is attached to the purchase.
     */
    public void googlePay() {
        try {
            if (setupResult != null && setupResult.isSuccess()) {
                Log.d("CH_log", "start real googlePay");
                mHelper.launchPurchaseFlow(mActivity, skuId, RC_REQUEST, mPurchaseFinishedListener, getDeveloperPayload());
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            GBLog.e("Error launching purchase flow. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On query failure it dismisses the dialog and shows an alert, leaving the activity open.
        // An owned sku is consumed first with a success toast; otherwise the price is recorded and
        // the dialog is dismissed so the user can buy.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                alert("Failed to query inventory: " + result);
                return;
            }

            GBLog.d("skuId---" + skuId);
            // A purchase of this sku is already owned, so it is consumed before a new one can be
            // bought; needNext false makes the success toast appear.
            if (inventory.hasPurchase(skuId)) {
                consumeProduct(inventory.getPurchase(skuId), false, "未成功發放的訂單，已重新補發", "您有訂單尚未支付完成，請將信箱的Google訂單編號提供客服。");
            } else {
                Purchase purchase = inventory.getPurchase(skuId);
                SkuDetails data = inventory.getSkuDetails(skuId);
                if (data != null) {
                    // Only logged; the price reported to payResult and analytics comes from the
                    // server instead.
                    buy_price = inventory.getSkuDetails(skuId).getPriceAmountMicros();
                    GBLog.d("buy_price---" + buy_price);
                } else {
                    GBLog.d("buy_price is null");
                }

                System.out.println("purchase----->" + purchase);
                // A non-null purchase here is consumed silently, and the dialog closes when the
                // consume finishes; with no purchase the dialog is dismissed at once.
                if (purchase != null) {
                    try {
                        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase consumedPurchase, IabResult consumeResult) {
                                GBLog.i("callback---" + consumedPurchase + ",result" + consumeResult);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        GBLog.e("Error consuming gas. Another async operation in progress.");
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }

    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure it reports a fail result and finishes the activity. A matching sku goes on to
        // server verification. A different sku only shows a toast, with no PayResult notification
        // and no finish.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            System.out.println("result-->" + result + ",purchase-->" + purchase);
            Log.d("CH_log", "onIabPurchaseFinished");
            if (mHelper == null) {
                return;
            }

            if (result.isFailure()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                payResult.setCode(GBConstants.RESPONSE_FAIL);
                payResult.setMessage("recharge fail");
                payResult.setStatus("fail");
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setExtInfo(extInfo);
                payResult.setCpOrderId(cp_orderId);
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();
                return;
            }
            if (purchase.getSku().equals(skuId)) {
                // The dialog was dismissed after the inventory query; it is shown again until
                // verification and consumption finish.
                progressDialog.show();
                verifyDeveloperPayload(purchase);
            } else {
                // The toast uses the activity held by GBSdkAPI, not mActivity.
                CustomerToast.showToast(GBSdkAPI.getInstance().mActivity,
                        "產品代碼有誤：" + purchase.getSku() + " != " + skuId);
            }
        }
    };
    /**
     * Runs after a server-verified purchase is consumed. Either branch dismisses the dialog,
     * notifies PayResult listeners and finishes the activity; only success fills the order ids,
     * payload, token and amount.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            System.out.print("Consume  purchase-->" + purchase + ",result" + result);
            if (mHelper == null) {
                return;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.isSuccess()) {
                payResult.setCode(GBConstants.RESPONSE_SUCCESS);
                payResult.setMessage("recharge and consume success");
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setStatus("success");
                payResult.setGoogleOrderId(purchase.getOrderId());
                payResult.setNortalioOrderId(heima_orderId);
                payResult.setCpOrderId(cp_orderId);
                payResult.setExtInfo(extInfo);
                try{
                    // The amount string must be a plain integer: "30" gives 30, while "30.00"
                    // throws NumberFormatException and the amount becomes 0.
                    payResult.setAmount(Integer.parseInt(amount));
                }catch (Exception e){
                    e.printStackTrace();
                    payResult.setAmount(0);
                }
                payResult.setDeveloperPayload(purchase.getDeveloperPayload());
                payResult.setPurchaseToken(purchase.getToken());
                // 消耗成功，通知支付结果
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();
            } else {
                payResult.setCode(GBConstants.RESPONSE_FAIL);
                payResult.setMessage("recharge success,but consume fail");
                payResult.setStatus("fail");
                payResult.setCpOrderId(cp_orderId);
                payResult.setType(GBConstants.GBCallbackType.PAY);
                payResult.setExtInfo(extInfo);
                // Handle a failure of the consume operation.
                GBSdkAPI.notifyChanged(payResult);
                mActivity.finish();

            }
        }
    };

    /**
     * Plain dialog on mActivity with one OK button that only closes it.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Builds the JSON payload sent with the purchase from the server id, order id and
     * GBHttpHelper's game and user ids. Any exception while building returns null instead of a
     * partial payload.
     */
    private String getDeveloperPayload() {
        JSONObject developerPayloadJson = new JSONObject();
        try {
            developerPayloadJson.put("serverCode", serverId);
            developerPayloadJson.put("gameCode", GBHttpHelper.getInstance().gameCode);
            developerPayloadJson.put("moneyType", "TWD");
            developerPayloadJson.put("orderId", heima_orderId);
            developerPayloadJson.put("payFrom", "nortalio");
            developerPayloadJson.put("userId", GBHttpHelper.getInstance().userId);
            developerPayloadJson.put("orderSign", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return developerPayloadJson.toString();
    }

    /**
     * 进行充值和消耗
     */
    private void verifyDeveloperPayload(final Purchase p) {

        // Time and state become strings by concatenation, e.g. a state of 0 becomes "0".
        google_orderId = p.getOrderId();
        purchaseTime = p.getPurchaseTime() + "";
        purchaseState = p.getPurchaseState() + "";
        purchaseToken = p.getToken();

        Log.d("CH_log", "verifyDeveloperPayload");
        // A result code of 0 means the server accepted the order; any other code is treated as a
        // verification failure.
        GBSdkAPI.getInstance().verifyOrder(new IGBCallback() {

            @Override
            public void onResponse(Result result) {
                if (result.getCode() == 0) {
                    try {
                        GBLog.e("verifyDeveloperPayload code 1 consumeAsync");
                        Log.d("getCpOrderId", google_orderId);
                        Log.d("getAmount", amount);

                        int price = result.getPrice();
                        Log.d("verifyDeveloperPayload", "getBuyPrice" + price + "");
                        int revenue = result.getRevenue();

                        // True only when revenue equals price and price is positive, e.g. price
                        // 150 with revenue 150 logs a first purchase, while revenue 300 does not.
                        if ((revenue - price) == 0 && price >0) {
                            GBSdkAPI.getInstance().logFirstPurchase();
                        }

                        // The else-if logs at most one threshold event: revenue 12000 logs only
                        // the 10000 event, 6000 logs the 5000 event, and 4000 logs neither.
                        if (revenue >= 10000) {
                            GBSdkAPI.getInstance().logFirstPurchase10000();
                        } else if (revenue >= 5000) {
                            GBSdkAPI.getInstance().logFirstPurchase5000();
                        }

                        Log.d("verifyDeveloperPayload", "set revenue-->" + revenue);
                        Log.d("verifyDeveloperPayload", "set price-->" + price);
                        // The purchase is logged only when the server reported a positive price.
                        if(price>0){
                            GBSdkAPI.getInstance().logPurchase(google_orderId, price);
                        }
                        // mConsumeFinishedListener reports the final result and finishes the
                        // activity once the consume completes.
                        mHelper.consumeAsync(p, mConsumeFinishedListener);

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        GBLog.e("Error consuming gas. Another async operation in progress.");
                    }
                } else {
                    // The purchase is still consumed, but with a listener that only logs. The fail
                    // result is reported at once, without waiting for the consume to finish.
                    Log.d("CH_log", "verifyDeveloperPayload onResponse getCode != 0");
                    try {
                        GBLog.e("verifyDeveloperPayload code 2 consumeAsync");
                        mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase consumedPurchase, IabResult consumeResult) {
                                GBLog.i("verify fail consume---" + consumedPurchase + ",result" + consumeResult);
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        GBLog.e("Error consuming gas. Another async operation in progress.");
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_google_xiaohao_fail"));
                    payResult.setCode(GBConstants.RESPONSE_FAIL);
                    payResult.setMessage("recharge verify fail");
                    Log.d("CH_log", "GBCallbackType.PAY" + GBConstants.GBCallbackType.PAY);
                    payResult.setType(GBConstants.GBCallbackType.PAY);
                    payResult.setStatus("fail");
                    Log.d("CH_log", "GooglePay.this.extInfo" + GooglePay.this.extInfo);
                    payResult.setExtInfo(GooglePay.this.extInfo);
                    Log.d("CH_log", "GooglePay.this.cp_orderId" + cp_orderId);
                    payResult.setCpOrderId(cp_orderId);
                    Log.d("CH_log", "p.getOrderId()" + p.getOrderId());
                    payResult.setGoogleOrderId(p.getOrderId());
                    Log.d("CH_log", "p.getDeveloperPayload()" + p.getDeveloperPayload());
                    payResult.setDeveloperPayload(p.getDeveloperPayload());
                    payResult.setPurchaseToken(p.getToken());

                    GBSdkAPI.notifyChanged(payResult);
                    mActivity.finish();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_google_verify_error"));
            }
        });
    }

    /**
     * Disposes the helper and clears the field; listeners that run later see null and return
     * without touching the UI.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
