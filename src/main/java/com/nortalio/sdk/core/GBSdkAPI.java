/*
 * A single shared object that game code calls for setup, login and logout, payment, in-game
 * statistics, the floating button, runtime permissions and per-target branding. It keeps the
 * shared state: the current activity, the credentials, the role data from doEnterGame, the
 * Facebook logger and the AppsFlyer wrapper. Outcomes go to every callback in the static listener
 * list. The expected order is init first, which creates the HTTP helper and the trackers, then
 * login, then doEnterGame before pay. onResume and onPause keep the activity current and show or
 * hide the floating button. In Google mode, pay chains a token refresh, an order-id request and
 * the pay screen, while a daemon timer refreshes the token periodically.
 */
package com.nortalio.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.newFloatView.FloatingView;
import com.nortalio.sdk.newFloatView.GBFloatListener;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.other.NortalioFBID;
import com.nortalio.sdk.other.NortalioThirdPayActivity;
import com.nortalio.sdk.payment.NortalioPayActivity;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.usersystem.floatwindow.FloatWindowManager;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.PermissionFloatWindowUtils;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GBSdkAPI implements IGBSdkAPICore {
    /**
     * Static and shared by every notify call. Registration keeps duplicates, so a callback added
     * twice hears each result twice, and unregisteredCallback removes only its first copy.
     */
    private static ArrayList<IGBCallback> mListeners = new ArrayList<>();
    /**
     * Lazily created by getInstance. Since the constructor is private, getInstance() inside this
     * class returns this same object.
     */
    private static GBSdkAPI instance;
    /**
     * Set by appleSelfPermission and read by doPermission. It stays null until appleSelfPermission
     * runs on API 23 or above.
     */
    public String[] permissions;
    //背景連結所需變數
    public String mClientId;
    public String mClientSecret;
    public String gameCode;
    public String payKey;
    public int target; // 平台代號，決定網域、圖示與條款
    //上報所需參數
    public String roleID;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String payErrorCopyMsg;
    public String testIsShowNewsFirst;
    //tokentime
    public int refreshTime;
    // FB Facebook AppsFlyer
    public AppEventsLogger logger;
    /**
     * Created only when init receives an activity. onResume uses it only for a logged-in user,
     * which requires init to have set httpHelper in the same branch.
     */
    public GBAppsFlyer gbAppsFlyer;
    //setting
    public boolean isHaveShowNewsFirst = false;
    public Boolean testFloatview = false;

    public Boolean isGoogleMode = true;
    public int sendEventCode = 5;
    public int verfityEventCode = 0;
    /**
     * The current host activity. init, commonLogin, onResume, onPause and appleSelfPermission
     * replace it, and the toasts, dialogs and startActivity calls throughout use it.
     */
    public Activity mActivity;  //外部丟入
    public boolean checkResult;
    public int countOfVerifyOrder;
    public String facebookID;
    public String imgName;
    /**
     * Daemon timer used only for the three-second pay tap lock. It is never cancelled, so every
     * pay reuses it.
     */
    Timer timer = new Timer(true);
    /**
     * true means a Google-mode pay tap is accepted. pay clears it and PayClickUnlockTask restores
     * it.
     */
    boolean isCnPay = true;
    /**
     * doRefreshToken replaces this rather than reusing it, because a cancelled java.util.Timer
     * rejects new tasks.
     */
    Timer refrestTokenTimer = new Timer(true);
    /**
     * Set only by init with a non-null activity. Methods that dereference it directly, such as
     * verifyOrder and getPersonalInfo, need init to have run first.
     */
    private GBHttpHelper httpHelper;
    //payment
    private IGBCallback payCallback;

    private GBSdkAPI() {
    }

    /**
     * Creates the singleton under the class lock, so two threads calling at once still get one
     * object.
     */
    public static synchronized GBSdkAPI getInstance() {
        if (instance == null) {
            instance = new GBSdkAPI();
        }
        Log.d("CH_log", "獲得GBSdkAPI");
        return instance;
    }

    /**
     * Private, so Google mode changes only through init.
     */
    private void setGoogleMode(Boolean isGoogleMode) {
        Log.d("CH_log", "setGoogleMode : " + isGoogleMode);
        this.isGoogleMode = isGoogleMode;
    }

    public Boolean getGoogleMode() {
        return isGoogleMode;
    }

    /**
     * Adds the callback without checking for an existing copy.
     */
    public void registeredCallback(IGBCallback callback) {
        Log.d("CH_log", "GBSdkAPI_registeredCallback");
        mListeners.add(callback);
    }

    /**
     * Compares by reference and stops after the first match. A callback that was never registered
     * is simply ignored.
     */
    public void unregisteredCallback(IGBCallback callback) {
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator
                    .hasNext(); ) {
                IGBCallback listener = iterator.next();
                if (listener == callback) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Delivers the same result to each listener in registration order, on the caller's thread. An
     * exception thrown by a listener ends the loop, so the listeners after it miss the result.
     */
    public static void notifyChanged(Result result) {
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator
                    .hasNext(); ) {
                IGBCallback listener = iterator.next();
                listener.onResponse(result);
                Log.d("CH_log", "GBSdkAPI_result:" + result);
            }
        }
    }

    /**
     * Same fan-out as notifyChanged, but through onError.
     */
    public static void notifyChangeError(Exception e) {
        synchronized (mListeners) {
            for (Iterator<IGBCallback> iterator = mListeners.iterator(); iterator
                    .hasNext(); ) {
                IGBCallback listener = iterator.next();
                listener.onError(e);
                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    /**
     * Returns false whatever state the object holds. The readiness checks the other methods rely
     * on are GBHttpHelper's gameCode and isInit.
     */
    @Override
    public boolean isInit() {
        return false;
    }

    /**
     * With a null activity, only the Google mode flag and the null activity are stored and nothing
     * else is set up. Otherwise the credentials and target are stored first, then the Facebook
     * logger and AppsFlyer wrapper are built and started, and the helper is started last.
     */
    @Override
    public void init(Activity activity,
                     String clientId, String clientSecret, String gameCode, String payKey, int target, Boolean isGoogleMode) {
        Log.d("CH_log", "GBSdkAPI_init");
        setGoogleMode(isGoogleMode);
        mActivity = activity;
        if (mActivity != null) { //判斷非NULL 在執行
            this.gameCode = gameCode;
            this.mClientId = clientId;
            this.mClientSecret = clientSecret;
            this.payKey = payKey;
            this.target = target;
            httpHelper = GBHttpHelper.getInstance();
            // getInstance() here is this object. The logger is bound to the activity stored just
            // above.
            getInstance().logger = AppEventsLogger.newLogger(getInstance().mActivity); //宣告
            //apps
            getInstance().gbAppsFlyer = GBAppsFlyer.getIntance(getInstance().mActivity);
            // The tracker is initialised before onResume and the start-app event are sent to it.
            getInstance().gbAppsFlyer.init();  //初始化
            getInstance().gbAppsFlyer.onResume();
            GBAppsFlyer.getIntance(activity).event1StartApp();
            // Starts the helper's first network step. login later checks the helper's gameCode and
            // isInit to decide whether setup finished.
            GBHttpHelper.getInstance().getGameInfoBeforeInit();
        }
    }

    /**
     * Works as a toggle: when a session exists, it logs out instead of opening the login screen.
     * Otherwise it checks, in order, for a missing game code, an uninitialised helper, and finally
     * opens the login screen.
     */
    public void login() {
        GBLog.i("invoke:login");
        Log.d("CH_log", "GBSdkAPI_login");
        if (mActivity != null) { //判斷非NULL 在執行
            if (GBHttpHelper.getInstance().isLogin) {
                Log.d("CH_log", "會員已登入 GBHttpHelper.getInstance().isLogin : " + GBHttpHelper.getInstance().isLogin);
                getInstance().logout();
            } else {
                // A null game code on the helper means setup has not produced game info yet, so
                // only a toast is shown.
                if (GBHttpHelper.getInstance().gameCode == null) {
                    CustomerToast.showToast(mActivity, "尚未初始化");
                } else if (!httpHelper.isInit) {
                    // The dialog's retry button reruns initRequest with the credentials saved by
                    // init. It does not open the login screen, so the user must call login again
                    // afterwards.
                    new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GBHttpHelper.getInstance().initRequest(mActivity, getInstance().mClientId, getInstance().mClientSecret, getInstance().gameCode, getInstance().payKey);
                        }
                    }, "提醒", "網路異常，請檢查網路狀態", "重試", "").show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, NortalioLoginActivity.class);
                    // The login_key value is the only difference between this call, readNotice and
                    // updatePassword, which start the same activity with notice and
                    // update_password.
                    intent.putExtra("login_key", "login");
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Clears the session flag first, so isLogin already reports false to listeners reacting to the
     * LOGOUT result. It then removes the floating button and wipes the stored values through
     * ShareFileUtil. With no stored activity it does nothing and notifies no one.
     */
    public void logout() {
        GBLog.i("invoke:logout");
        Log.d("CH_log", "GBSdkAPI_logout");
        if (mActivity != null) { //判斷非NULL 在執行
            if (httpHelper != null) {
                httpHelper.isLogin = false;
            }
            hideNewFloatView(mActivity);
            ShareFileUtil.cleanValue(mActivity);
            Result result = new Result();
            result.setMessage("logout success");
            result.setStatus("success");
            result.setType(GBConstants.GBCallbackType.LOGOUT);
            result.setCode(GBConstants.RESPONSE_SUCCESS);
            notifyChanged(result);
        }
    }

    /**
     * Google mode checks init, then the tap lock, then login. It then refreshes the token, asks
     * for an order id and opens NortalioPayActivity with the caller's bundle plus role data and
     * the order id. The other mode needs a role name from doEnterGame, opens
     * NortalioThirdPayActivity and does not use the bundle.
     */
    public void pay(final Bundle bundle) {
        //Google模式
        if (getInstance().getGoogleMode()) { //判斷是否為GOOGLE 上架模式
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(mActivity, "尚未初始化");
            } else if (isCnPay == false) {
                CustomerToast.showToast(mActivity, "請勿連續點擊");
            } else {
                // The lock is set before the login check, so a tap while logged out still blocks
                // further taps for three seconds.
                isCnPay = false; //設為false
                Log.d("CH_log", "GBSdkAPI_pay");
                // 3000 ms here is a plain delay, unlike refreshTime. PayClickUnlockTask sets isCnPay back
                // to true on the timer's thread.
                timer.schedule(new PayClickUnlockTask(), 3000);  //過三秒後在允許點

                if (mActivity != null) { //判斷非NULL 在執行
                    if (!httpHelper.isLogin) {
                        //未登入
                        Log.d("CH_log", "httpHelper is not login");
                        CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
                    } else {
                        // Stored in a field and replaced on every pay. It handles the order-id
                        // request that starts only once the token refresh succeeds.
                        payCallback = new IGBCallback() {

                            @Override
                            public void onError(Exception e) {
                                // Failure path: a toast, plus a PAY result with RESPONSE_FAIL sent
                                // to every listener.
                                e.printStackTrace();
                                Log.d("CH_log", "getGooglePlayOrderIdRequest onError");
                                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                                PayResult payResult = PayResult.getInStance();
                                payResult.setCode(GBConstants.RESPONSE_FAIL);
                                payResult.setMessage("返回失败");
                                payResult.setStatus("Failure");
                                payResult.setType(GBConstants.GBCallbackType.PAY);
                                notifyChanged(payResult);
                            }

                            @Override
                            public void onResponse(Result result) {
                                Log.d("CH_log", "getGooglePlayOrderIdRequest onResponse");
                                // Reads the shared PayResult singleton rather than the result
                                // argument, so the outcome is whatever that instance holds when
                                // this runs. On success, its order id goes into the bundle as
                                // nortalio_orderId.
                                PayResult payResult = PayResult.getInStance();
                                if (payResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                                    Intent intent = new Intent();
                                    bundle.putString("nortalio_orderId", payResult.getNortalioOrderId());
                                    intent.putExtras(bundle);
                                    intent.setClass(mActivity, NortalioPayActivity.class);
                                    mActivity.startActivity(intent);
                                } else {
                                    CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                                    // On failure, the shared PayResult is forwarded unchanged
                                    // except that its type is set to PAY.
                                    payResult.setType(GBConstants.GBCallbackType.PAY);
                                    notifyChanged(payResult);
                                }
                            }
                        };

                        // The role fields come from the last doEnterGame call, and any field never
                        // set is put as null. These writes change the caller's own bundle.
                        bundle.putString("roleId", roleID);
                        bundle.putString("roleName", roleName);
                        bundle.putString("serverId", serverId);
                        bundle.putString("roleLevel", roleLevel);
                        // The steps run in this order: refresh the token, request the order id
                        // with the fresh token, then restart the periodic refresh. That way the
                        // periodic refresh counts from this manual one. If the token step fails,
                        // no order is requested and listeners hear of a failed payment.
                        GBHttpHelper.getInstance().refreshTokenRequest(new IGBCallback() {

                            @Override
                            public void onError(Exception e) {
                                // e is never read here, so onResponse can pass null.
                                CustomerToast.showToast(mActivity, "獲取token有誤");
                                PayResult payResult = PayResult.getInStance();
                                payResult.setCode(GBConstants.RESPONSE_FAIL);
                                payResult.setMessage("獲取token有誤");
                                payResult.setStatus("Failure");
                                payResult.setType(GBConstants.GBCallbackType.PAY);
                                notifyChanged(payResult);
                            }

                            @Override
                            public void onResponse(Result result) {
                                // A non-success token reply takes the same failure path as an
                                // error.
                                if (result.getCode() != GBConstants.RESPONSE_SUCCESS) {
                                    onError(null);
                                } else {
                                    Log.d("CH_log", "getGooglePlayOrderIdRequest");
                                    httpHelper.getGooglePlayOrderIdRequest(bundle, payCallback);
                                    doRefreshToken();
                                }

                            }
                        });
                    }
                }
            }

        } else {
            // A non-null roleName means doEnterGame has run; an empty name still passes this
            // check. BaseFragment.isFastDoubleClick drops rapid repeats without any message.
            if (getInstance().roleName != null) {
                if (!BaseFragment.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, NortalioThirdPayActivity.class);
                    mActivity.startActivity(intent);
                }
            } else {
                CustomerToast.showToast(mActivity, "尚未進入遊戲");
            }
        }

    }

    public void verifyOrder(IGBCallback igbCallback) {
        Log.d("CH_log", "verifyOrder");
        // Resets the counter to zero before each verification request is sent.
        countOfVerifyOrder = 0;
        httpHelper.verifyOrderRequest(igbCallback);
    }

    /**
     * On Android N and above, both windows are removed only when the overlay check passes; below N
     * they are always removed. The check uses the stored activity, the removals use the argument,
     * and checkResult keeps the latest answer.
     */
    public void hideFloatView(Activity activity) {
        Log.d("CH_log", "hideFloatView");
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        //權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkResult) {
                FloatWindowManager.removeSmallWindow(activity);
                FloatWindowManager.removeBigWindow(activity);
            }
        } else {
            FloatWindowManager.removeSmallWindow(activity);
            FloatWindowManager.removeBigWindow(activity);

        }

    }

    /**
     * The activity argument is not used; this acts on whatever FloatingView.get() returns.
     */
    public void hideNewFloatView(Activity activity) {
        Log.d("CH_log", "hideNewFloatView");
        FloatingView.get().remove();
    }

    /**
     * Adds the view, sets the listener, then attaches it to the given activity. onResume calls
     * this for a logged-in user, and onPause undoes it through hideNewFloatView.
     */
    public void showNewFloatView(Activity activity) {
        Log.d("CH_log", "showNewFloatView");
        FloatingView.get().add();
        FloatingView.get().listener(GBFloatListener.getInstance());
        FloatingView.get().attach(activity);
    }

    /**
     * Same version and permission gate as hideFloatView, but only the small window is created.
     */
    public void showFloatView2(Activity activity) {
        Log.d("CH_log", "showFloatView2");
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        //權限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkResult) {
                FloatWindowManager.createSmallWindow(activity);
            }
        } else {
            FloatWindowManager.createSmallWindow(activity);
        }

    }

    /**
     * Confirming removes the floating view and finishes the stored activity, not the argument.
     * System.exit(0) then ends the whole process.
     */
    public void showExitDialog(Activity activity) {
        new NortalioDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("CH_log", "showExitDialog 確定");
                hideNewFloatView(mActivity);
                mActivity.finish();
                System.exit(0);
            }
        }, "離開", "是否退出遊戲？", "確定", "取消").show();
    }

    /**
     * The parameter shadows the field; this.mActivity is updated so later calls target the resumed
     * activity. The tracker and floating button resume only for a logged-in user, and checkResult
     * is refreshed here but only logged.
     */
    public void onResume(Activity mActivity) {
        Log.d("CH_log", "GBSdkAPI_onResume");
        Log.d("CH_log", "SDK Version : " + mActivity.getResources().getString(R.string.nortalio_sdk_version));
        this.mActivity = mActivity;
        checkResult = PermissionFloatWindowUtils.getInstance().checkCanShowFloatWindow(mActivity);
        if (isLogin() == true) {
            gbAppsFlyer.onResume();
            Log.d("CH_log", "this.checkResult : " + checkResult);
            showNewFloatView(mActivity);
        }
    }

    /**
     * Sends the trimmed account and password only when the helper holds an access token; otherwise
     * it only logs. A null account, password or helper throws inside the try, and listeners then
     * get a LOGIN failure with login type 1.
     */
    @Override
    public void commonLogin(Activity activity, String acct, String pwd) {
        Log.d("CH_log", "GBSdkAPI_Login");
        mActivity = activity;
        if (mActivity != null) { //判斷非NULL 在執行
            try {
                if (httpHelper.accessToken != null) {
                    httpHelper.commonLoginRequest(mActivity, acct.trim(), pwd.trim());
                } else {
                    Log.d("CH_log", "GBSdkAPI_error:尚未INIT");
                }
            } catch (Exception e) {
                LoginResult loginResult = new LoginResult();
                loginResult.setType(GBConstants.GBCallbackType.LOGIN);
                loginResult.setLoginType(1);
                loginResult.setStatus("fail");
                loginResult.setCode(GBConstants.RESPONSE_FAIL);
                loginResult.setMessage("尚未認證");
                notifyChanged(loginResult);
                Log.d("CH_log", "GBSdkAPI_error:" + e);
            }
        }
    }

    /**
     * false until init has set the helper.
     */
    public boolean isLogin() {
        return httpHelper == null ? false : httpHelper.isLogin;
    }

    /**
     * Starts AgreeActivity only when an activity is stored.
     */
    public void agreeShow() {
        GBLog.i("invoke:agree");
        Log.d("CH_log", "GBSdkAPI_agree");
        if (mActivity != null) { //判斷非NULL 在執行
            Intent intent = new Intent();
            intent.setClass(mActivity, AgreeActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Unlike agreeShow, there is no null check, so mActivity must already be set.
     */
    public void readNotice() {
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        intent.putExtra("login_key", "notice");
        mActivity.startActivity(intent);
    }

    /**
     * Passes the stored activity to the helper, so init must have run.
     */
    public void getPersonalInfo() {
        httpHelper.personalInfoRequest(mActivity);
    }

    public void updatePassword() {
        Intent intent = new Intent(mActivity, NortalioLoginActivity.class);
        intent.putExtra("login_key", "update_password");
        mActivity.startActivity(intent);
    }

    /**
     * Mirrors onResume: stores the activity, pauses the tracker when it exists, and removes the
     * floating view, which onResume restores for a logged-in user.
     */
    public void onPause(Activity mActivity) {
        Log.d("CH_log", "GBSdkAPI_onPause");
        this.mActivity = mActivity;
        if (gbAppsFlyer != null) {
            gbAppsFlyer.onPause();
        }
        hideNewFloatView(mActivity);
    }

    /**
     * The role fields are stored before validation, so even a rejected call changes what pay sends
     * next. Checks run in order: init, login, non-empty role name, non-empty server id. The server
     * id is pushed only when all pass.
     */
    public void doEnterGame(GBStatisticsParames statisticsData) {
        GBLog.i("invoke:doEnterGame");
        Log.d("CH_log", "GBSdkAPI_doEnterGame");
        roleID = statisticsData.getRoleId();
        roleName = statisticsData.getRoleName();
        serverId = statisticsData.getServerId();
        roleLevel = statisticsData.getRoleLevel();
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
        } else if (roleName == null || roleName.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_role_name_error"));
        } else if (serverId == null || serverId.equals("")) {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_server_id_error"));
        } else {
            httpHelper.pushServerIdRequest(serverId);
        }
    }

    /**
     * Builds a fresh logger on the current activity each time, and later first-purchase and
     * user-type events reuse whichever logger was built last.
     */
    public void logCreateRoleEvent() {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
        } else {
            logger = AppEventsLogger.newLogger(mActivity);
            logger.logEvent("FBSDKAppEventNameCreateRole");
            gbAppsFlyer.doGBCreateRole(); //AF

        }
    }

    /**
     * Types 1 and 3 both report as normal, 2 as facebook and 4 as guest; any other value logs
     * nothing. The logger and tracker must already exist from init.
     */
    public void logFirstUserTypeEvent(int type) {  //1 一般註冊 2 Facebook 3 GAMEBOSS註冊 4 訪客
        Log.d("CH_log", "logFirstUserTypeEvent :" + type);
        switch (type) {
            case 1:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Normal");  //一般註冊
                gbAppsFlyer.doGBFirstUserType("normal");
                break;
            case 2:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Facebook");  //FACEBOOK
                gbAppsFlyer.doGBFirstUserType("facebook");
                break;
            case 3:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Normal");   //GAMEBOSS註冊
                gbAppsFlyer.doGBFirstUserType("normal");
                break;
            case 4:
                logger.logEvent("FBSDKAppEventNameFirstUserType_Guest");   //GUEST
                gbAppsFlyer.doGBFirstUserType("guest");
                break;
        }
    }

    /**
     * The level is appended to the event name, so "5" gives FBSDKAppEventNameAchievedLevel_5, and
     * the tracker receives the string as given.
     */
    public void logAchievedLevelEvent(String levelString) {
        if (GBHttpHelper.getInstance().gameCode == null) {
            CustomerToast.showToast(mActivity, "尚未初始化");
        } else if (!httpHelper.isLogin) {
            Log.d("CH_log", "httpHelper is not login");
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_first"));
        } else {
            logger = AppEventsLogger.newLogger(mActivity);
            logger.logEvent("FBSDKAppEventNameAchievedLevel_" + levelString);
            gbAppsFlyer.doGBAchievedLevel(levelString);
        }
    }

    public void logAchievedAppEvent() {
    }

    /**
     * Only the AppsFlyer wrapper receives this; no Facebook event is logged, and revenue is passed
     * on unchanged.
     */
    public void logPurchase(String orderId, int revenue) {
        //AF
        gbAppsFlyer.doGBPurchase(orderId, revenue);
    }

    /**
     * Only logs the parameters; nothing is sent anywhere.
     */
    public void doSubmitPayInfo2(GBStatisticsParames statisticsData) {
        Log.d("CH_log", "GBSdkAPI_doSubmitPayInfo: " + statisticsData.toString());
    }

    /**
     * Each of these first-purchase methods sends one event to both trackers, using the logger from
     * init or the latest create-role or level call.
     */
    public void logFirstPurchase() {
        logger.logEvent("FBSDKAppEventNameFirstPurchase");
        gbAppsFlyer.doGBFirstPurchase();
    }

    public void logFirstPurchase5000() {
        logger.logEvent("FBSDKAppEventNamePurchase5000");
        gbAppsFlyer.doGBFirstPurchase5000();
    }

    public void logFirstPurchase10000() {
        logger.logEvent("FBSDKAppEventNamePurchase10000");
        gbAppsFlyer.doGBFirstPurchase10000();
    }

    /**
     * Does nothing below API 23, not even storing the arguments. The first call ever shows an
     * explanation dialog whose button runs doPermission. The showPermissionMsg flag is written
     * before the dialog appears, so every later call goes straight to doPermission, whatever
     * happened to that dialog.
     */
    public void appleSelfPermission(Activity mActivity, String[] permissions, String showMsg) {
        Log.d("CH_log", "Build.VERSION.SDK_INT :" + android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            this.mActivity = mActivity;
            this.permissions = permissions;
            //第一次針對跳訊息出來
            SharedPreferences prefs = this.mActivity.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE);
            boolean isShow = prefs.getBoolean("isShow", false);
            Log.d("CH_log", "isShow :" + isShow);
            if (isShow) {
                doPermission();
            } else {
                SharedPreferences pref =
                        this.mActivity.getSharedPreferences("showPermissionMsg", Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is saved before the dialog is shown.
                pref.edit().putBoolean("isShow", true).commit();
                new NortalioDialog(this.mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doPermission();
                    }
                }, "權限說明", showMsg, "確定", "取消").show();
            }
        }
    }

    /**
     * Requests only what getDeniedPermissions returns, and an empty list sends no request. The
     * host activity's onRequestPermissionsResult receives request code 0.
     */
    private void doPermission() {
        Log.d("CH_log", "doPermission");
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> needPermissions = getDeniedPermissions(permissions);
            if (needPermissions.size() > 0) {
                Log.d("CH_log", "needPermissions.size() > 0");
                ActivityCompat.requestPermissions(mActivity, needPermissions.toArray(new String[needPermissions.size()]), 0);
            }
        }
    }

    // 獲取請求權限中需要授權的權限
    private List<String> getDeniedPermissions(String[] permissions) {
        // Keeps a permission when it is not granted, or when the platform says a rationale should
        // be shown. permissions must already be set by appleSelfPermission, or the loop throws on
        // null.
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity,
                    permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                            permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        Log.d("CH_log", "needRequestPermissionList : " + needRequestPermissionList);
        return needRequestPermissionList;
    }

    //獲得現在時間
    public String getCurrentTime() {
        // Builds a new formatter per call, using the default locale and time zone; colons separate
        // the date parts as well as the time parts.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return format.format(calendar.getTime());
    }

    public void showPayErrorMsg(Activity context, String title, String nortalioOrderID, String googleOrderId) {
        // Kept in a field because the copy listener set below reads it. Unlike the dialog message,
        // it begins with the title, and getCurrentTime runs once for each string.
        payErrorCopyMsg = title + "\n訂單號:" + nortalioOrderID + "\nGoogle:" + googleOrderId + "\n購買時間:" + getCurrentTime() + "\n請將此截圖提供客服。\n客服將會協助您確認訂單情況!";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("訂單號:" + nortalioOrderID + "\nGoogle:" + googleOrderId + "\n購買時間:" + getCurrentTime() + "\n請將此截圖提供客服。\n客服將會協助您確認訂單情況!")
                .setNegativeButton("複製", null)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //點選什麼都不做
                    }
                })
                .create();
        // The button's View listener is swapped after the dialog is shown, so tapping copy does
        // not dismiss the dialog the way default button handling would.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnCopy = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the stored activity, not the dialog's context, for the clipboard
                        // and toasts.
                        ClipboardManager myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("text", payErrorCopyMsg);
                        myClipboard.setPrimaryClip(myClip);
                        CustomerToast.showToast(mActivity, "複製成功!");
                        CustomerToast.showToast(mActivity, "複製成功!");
                        CustomerToast.showToast(mActivity, "複製成功!");
                    }
                });
            }
        });
        dialog.show();
    }


    public void getSDKVersion(Activity mActivity) {
        // Reads the version from the argument but shows the toast on the stored activity.
        CustomerToast.showToast(this.mActivity, mActivity.getResources().getString(R.string.nortalio_sdk_version));
    }

    /**
     * Targets 0, 1, 2 and 10 each have a host; any other value, such as 3, falls back to target
     * 0's host.
     */
    public String getMainUrl() {
        Log.d("CH_log", "getMainUrl : " + target);
        String mainUrl;
        switch (target) {
            case 0:
                mainUrl = "site-a.example";
                break;
            case 1:
                mainUrl = "site-b.example";
                break;
            case 2:
                mainUrl = "site-c.example";
                break;
            case 10:
                mainUrl = "site-d.example";
                break;
            default:
                mainUrl = "site-a.example";
        }

        return mainUrl;
    }

    public int getPicResId(int position) {
        Log.d("CH_log", "getPicResId : " + position);
        int[] picResIds = new int[5];
        switch (target) {
            case 0:
                picResIds[0] = R.mipmap.gb_float_logo;
                picResIds[1] = R.mipmap.gb_float_logo_left;
                picResIds[2] = R.mipmap.gb_float_logo_right;
                picResIds[3] = R.mipmap.nortalio_logo;
                picResIds[4] = R.mipmap.nortalio_dialog_logo;
                break;
            case 1:
                picResIds[0] = R.mipmap.gb_float_logo1;
                picResIds[1] = R.mipmap.gb_float_logo_left1;
                picResIds[2] = R.mipmap.gb_float_logo_right1;
                picResIds[3] = R.mipmap.nortalio_logo1;
                picResIds[4] = R.mipmap.nortalio_dialog_logo1;
                break;
            case 2:
                picResIds[0] = R.mipmap.gb_float_logo1;
                picResIds[1] = R.mipmap.gb_float_logo_left1;
                picResIds[2] = R.mipmap.gb_float_logo_right1;
                picResIds[3] = R.mipmap.nortalio_logo1;
                picResIds[4] = R.mipmap.nortalio_dialog_logo1;
                break;
            default:
                picResIds[0] = R.mipmap.gb_float_logo;
                picResIds[1] = R.mipmap.gb_float_logo_left;
                picResIds[2] = R.mipmap.gb_float_logo_right;
                picResIds[3] = R.mipmap.nortalio_logo;
                picResIds[4] = R.mipmap.nortalio_dialog_logo;
        }

        // position must be 0 to 4, or the array access throws. 0 is the float logo, 1 and 2 its
        // left and right variants, 3 the main logo and 4 the dialog logo. Targets 1 and 2 share
        // the same image set, and any other target uses target 0's set.
        return picResIds[position];
    }

    /**
     * Returns a string resource id, not text. Targets 1 and 2 have their own text; target 10,
     * which has its own host in getMainUrl, gets target 0's text here.
     */
    public int getAgreebook1() {
        Log.d("CH_log", "getAgreebook1 : ");
        int agreebook1;
        switch (target) {
            case 0:
                agreebook1 = R.string.agree_book_1_target0;
                break;
            case 1:
                agreebook1 = R.string.agree_book_1_target1;
                break;
            case 2:
                agreebook1 = R.string.agree_book_1_target2;
                break;
            default:
                agreebook1 = R.string.agree_book_1_target0;
        }
        return agreebook1;
    }

    public void getFbID(Activity mActivity) {
        Log.d("CH_log", "getFbID");
        // Only starts NortalioFBID from the given activity.
        Intent intent = new Intent(mActivity, NortalioFBID.class);
        mActivity.startActivity(intent);

    }

    /**
     * Takes the shorter of the two sides from UIUtil.getXY and returns 15/16 of it with integer
     * division. For example, 1080 and 1920 give 1080 * 15 / 16 = 1012. getActY computes the same
     * value, so the result is a square.
     */
    public int getActX(Activity mActivity) {
        int x = UIUtil.getXY(mActivity)[1];
        int y = UIUtil.getXY(mActivity)[0];
        int shorterSide = Math.min(x, y);
        return (shorterSide * 15 / 16);
    }

    /**
     * Same formula as getActX.
     */
    public int getActY(Activity mActivity) {
        int x = UIUtil.getXY(mActivity)[1];
        int y = UIUtil.getXY(mActivity)[0];
        int shorterSide = Math.min(x, y);
        return (shorterSide * 15 / 16);
    }

    public void event2BeforeLoading() {
        // Each of these tracker events looks up the wrapper again with the current activity
        // instead of using gbAppsFlyer.
        GBAppsFlyer.getIntance(mActivity).event2BeforeLoading();
    }

    public void event3AfterLoading() {
        GBAppsFlyer.getIntance(mActivity).event3AfterLoading();
    }

    public void eventStartAppEveryTime() {
        GBAppsFlyer.getIntance(mActivity).eventStartAppEveryTime();
    }

    // 刷新token
    public void doRefreshToken() {
        // Cancels any running schedule and starts a new one; nothing runs at once. refreshTime is
        // in seconds, and 0 means unset and becomes 3000. The first refresh then comes after
        // 3,000,000 ms (50 minutes) and repeats every 50 minutes.
        Log.d("CH_log", "doRefreshToken");
        refrestTokenTimer.cancel();
        refrestTokenTimer = new Timer(true);
        if (refreshTime == 0) {
            refreshTime = 3000;
            Log.d("CH_log", "refreshTime = 60 *50");
        }
        refrestTokenTimer.schedule(new RefreshTokenTimerTask(), refreshTime * 1000, refreshTime * 1000);
    }

    //刷新token
    private class RefreshTokenTimerTask extends TimerTask {
        /**
         * Runs on the timer's daemon thread and passes a null callback, so no caller hears the
         * result.
         */
        @Override
        public void run() {
            Log.d("CH_log", "RefreshTokenTimerTask");
            GBHttpHelper.getInstance().refreshTokenRequest(null);
        }
    }

    /**
     * Runs once, three seconds after an accepted Google-mode pay tap, and reopens the tap lock.
     */
    private class PayClickUnlockTask extends TimerTask {
        @Override
        public void run() {
            Log.d("CH_log", "Time's up");
            isCnPay = true;
        }
    }
}
