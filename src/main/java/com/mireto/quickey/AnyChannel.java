/*
 * Serves as the one object a game calls for its channel SDK: it finds a platform adapter,
 * initializes it, forwards Activity lifecycle events to it, and routes login, logout, pay, exit,
 * role and community calls through it, reporting every outcome to an AnyChannelAdapterListener. A
 * login or account switch is checked again by encrypting the user fields with the platform key and
 * posting them to the account server, whose encrypted reply can replace the stored KUserInfo. A
 * payment may first fetch an order id from ordercreate.php, then runs the adapter's pay, then
 * reports the result to ordercallback.php. A second path posts device, game, recharge, health and
 * crash statistics to a counting service, with counters and retry rows kept in local databases.
 * The singleton's shared state needs setNeadParams first, then an initPlatform overload to set
 * mQUICKEYCallback, and an Activity lifecycle call to set mActivity before login, pay or the
 * UI-thread helpers run.
 */
package com.mireto.quickey;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.mireto.quickey.callback.AnyChannelAdapterListener;
import com.mireto.quickey.callback.AnyChannelInitListener;
import com.mireto.quickey.callback.KExitCallback;
import com.mireto.quickey.callback.KLoginCallback;
import com.mireto.quickey.callback.KLogoutCallback;
import com.mireto.quickey.callback.KPayCallback;
import com.mireto.quickey.callback.KPlatformInitCallback;
import com.mireto.quickey.callback.KServerReaultCallback;
import com.mireto.quickey.db.DBOpenHelper;
import com.mireto.quickey.db.KCountStatuService;
import com.mireto.quickey.db.KCountStatusDAO;
import com.mireto.quickey.db.KNetworkDAO;
import com.mireto.quickey.db.KNetworkService;
import com.mireto.quickey.db.PersonDao;
import com.mireto.quickey.db.PersonService;
import com.mireto.quickey.exception.HttpException;
import com.mireto.quickey.http.KHttpClient;
import com.mireto.quickey.platform.AbsPlatform;
import com.mireto.quickey.platform.bean.KOrderInfo;
import com.mireto.quickey.platform.bean.KPayInfo;
import com.mireto.quickey.platform.bean.KRechargeInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.mireto.quickey.platform.bean.KTGuserInfo;
import com.mireto.quickey.platform.bean.KUserInfo;
import com.mireto.quickey.platform.bean.KappInfo;
import com.mireto.quickey.security.Security;
import com.mireto.quickey.utils.AnyChannelParamUtil;
import com.mireto.quickey.utils.KLog;
import com.mireto.quickey.utils.KStatistics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * SDK 接口类
 */
public class AnyChannel extends AbsAnyChannel {
    /**
     * Key string that every initPlatform overload, and login or pay when no key check has run yet,
     * passes to the inherited checkKey.
     */
    public static String tempKey = "app_1_1_0";// 初始key
    /**
     * SDK version placed in each KappInfo built for the statistics reports; it is separate from
     * getVersion, whose value is sent as the "v" form field.
     */
    public static String QUICKEYver = "1.1.0";// 版本号
    /**
     * Eagerly created singleton, so the private constructor, and with it Quickey4cpp.initJNI, runs
     * once when the class is first loaded.
     */
    private static AnyChannel mAnyChannel = new AnyChannel();

    /**
     * Static listener that the third initPlatform overload uses in place of its callback argument
     * when isSetInit is false.
     */
    public static AnyChannelAdapterListener adapterListener;
    /**
     * Token copied from the decrypted server reply after a verified login or account switch; it is
     * not cleared on logout.
     */
    public static String access_token;
    /**
     * Plain-text JSON of the most recent statistics payload; the failure paths store it in the
     * local network queue so it can be resent. Every count request writes this one field, so
     * overlapping requests replace each other's value.
     */
    String count_dataObject;
    String count_params;
    /**
     * Selects which branch of initPlatform(Activity, AnyChannelAdapterListener) runs: true uses
     * the passed activity and callback, false uses INactivity and adapterListener.
     */
    public static boolean isSetInit = true;
    /**
     * Activity that initPlatform uses for checkKey and platform init when isSetInit is false.
     */
    static Activity INactivity;
    /**
     * Last Activity passed to a lifecycle callback. Login, logout, pay, the platform UI calls and
     * most async tasks post to its UI thread and use it as their Context, so it must be set before
     * they run.
     */
    private Activity mActivity = null;
    private Activity iActivity = null;
    private String ranOrder;
    /**
     * Platform key read in setNeadParams; it is the key for every Security.encryption and
     * decryption call made here.
     */
    private String mPlatformKey = null;// 平台key
    /**
     * App key read in setNeadParams; getAppKey returns it and IsCountStatus sends it as the status
     * "id".
     */
    private String mAppKey = null;// 游戏key
    /**
     * Channel adapter chosen by findPlatform; when it is null setNeadParams marks init as finished
     * and failed.
     */
    private AbsPlatform mPlatform = null;// 平台接口

    /**
     * Receives every init, user, pay, exit and anti-addiction result. Most paths call it with no
     * null check, so an initPlatform overload must set it before login, logout or pay runs and
     * before the platform fires any callback.
     */
    private AnyChannelAdapterListener mQUICKEYCallback = null;
    /**
     * True once the platform reported initSuccess; only read together with mInited.
     */
    protected boolean mInitResult = false;
    /**
     * Failure text from initFailed, or the missing-SDK message when no platform was found; pay
     * returns it when there is no platform.
     */
    protected String mInitMsg = null;
    /**
     * True once init has reached a final result, either success or failure, including the case
     * where no platform was found.
     */
    protected boolean mInited = false;
    // 服务器根路径
    private String mServerRootUrl = null;
    public static final int ACTION_CREATEROLE = 0;
    public static final int ACTION_ROLEUPGRADE = 1;
    public static final int ACTION_SETSERVERID = 2;
    /**
     * Optional login check URL from the config. When it is null, checks post to mServerRootUrl
     * plus accountverify.php.
     */
    private String mLoginUrl = null; // 登陆验证路径
    /**
     * Passed to MyAsyncTas by the login, order and statistics tasks; setNeedBusyAnimattion sets
     * it. notifyServerPaySuccess always passes false.
     */
    private boolean mNeedAnimation = false;

    /**
     * App description built by count_init. The game, recharge, health and crash payloads read this
     * field, and onCatchCrash only queues a crash record once it is non-null.
     */
    private KappInfo kapp;

    /**
     * Value of the server's "code" field that means success, for both the account and order
     * endpoints.
     */
    private static final int OK = 1;
    private boolean MCOUNT = false;
    /**
     * Turns on the statistics work in enterGame. count_init sets it; CountStatus clears it when
     * the status server answers with a status other than "1".
     */
    private boolean IsCount = false;
    /**
     * Base URL that every statistics endpoint path is added to.
     */
    private String COUNT_URL = "http://msyn.mobimirage.com/";

    /**
     * User the game reads through getUid and the other user getters. It is replaced by the
     * verified reply, or by the client's user info when verification is not mandatory.
     */
    protected KUserInfo mKUserInfo = null;
    /**
     * Last order returned by a pay callback; getOrderID, getPlatformOrderID and getCustomData read
     * it.
     */
    protected KOrderInfo mKOrderInfo = null;
    /**
     * Pay request most recently passed to notifyServerPaySuccess.
     */
    protected KPayInfo mKPayInfo = null;
    /**
     * Debounce flag for login: it is set when a login starts and cleared by a task posted 1000 ms
     * later, so repeat calls inside that second do nothing.
     */
    private boolean isLogining = false;
    /**
     * Handler created in setNeadParams; login posts its delayed work to it, so login cannot run
     * before setNeadParams.
     */
    public Handler mHandler = null;

    /**
     * Private constructor, used only for the singleton, which loads the native bridge before any
     * other call.
     */
    private AnyChannel() {
        Quickey4cpp.initJNI();
    }

    // 下面是获取平台数据的方法,游戏可以调用
    // 渠道ID
    @Override
    public String getChannel() {
        // Returns "" when no platform has been found. The user and order getters below use the
        // same rule for missing info, but a field that is null inside a loaded object is still
        // returned as null.
        return mPlatform == null ? "" : mPlatform.getPlatformID();
    }

    @Override
    public String getUid() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_ID();
    }

    @Override
    public String getUserName() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_name();
    }

    @Override
    public String getNickName() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_nickname();
    }

    @Override
    public String getSessionID() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_token();
    }

    @Override
    public String getEmail() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_email();
    }

    @Override
    public String getUserAvatar() {
        return mKUserInfo == null ? "" : mKUserInfo.getUser_avatar();
    }

    /**
     * The order getters read mKOrderInfo, which is only set when the platform's pay reports
     * success or an unknown result.
     */
    @Override
    public String getOrderID() {
        return mKOrderInfo == null ? "" : mKOrderInfo.getOrderID();
    }

    @Override
    public String getPlatformOrderID() {
        return mKOrderInfo == null ? "" : mKOrderInfo.getPlatformOrderID();
    }

    @Override
    public String getCustomData() {
        return mKOrderInfo == null ? "" : mKOrderInfo.getCustomFields();
    }

    /**
     * Returns the single shared instance; all state lives in its instance fields and the statics
     * above.
     */
    public static AnyChannel getInstance() {
        return mAnyChannel;
    }

    /**
     * Must run first, with the Application. It chooses the platform adapter and reads keys and
     * URLs from the inherited rootObject. Adapters whose init location is 0 start init here with
     * the Application; adapters at location 1 wait for initPlatform, which passes an Activity.
     */
    public void setNeadParams(Application application, boolean isLandscape,
                              boolean isDebug, String platformId, String sdkClassName, String platformClassName) {

          mPlatform = findPlatform(application, isLandscape, isDebug, platformId,
                          sdkClassName, platformClassName);
          System.out.println("platform:"+mPlatform);
        // The no-argument Handler binds to the calling thread's Looper, so this call must come
        // from a thread that has one, normally the main thread; login's delayed tasks then run on
        // that thread.
        mHandler = new Handler();
        // With no adapter, init counts as finished and failed, so every initPlatform overload
        // reports INIT_FAILED at once and never dereferences mPlatform.
        if (mPlatform == null) {
            Log.e("QUICKEY", "mPlatform == null");
            mInited = true;
            mInitResult = false;
            mInitMsg = "请在项目中添加渠道的sdk";
        } else {
            // Keys and URLs come from the config object inherited from AbsAnyChannel.
            mPlatformKey = AnyChannelParamUtil.getKKEY(rootObject);
            mAppKey = AnyChannelParamUtil.getAPPKEY(rootObject);
            String url = AnyChannelParamUtil.getHostUrl(rootObject);
            mLoginUrl = AnyChannelParamUtil.getLoginUrl(rootObject);
            if (url != null && (!url.trim().equals(""))) {
                if (!url.endsWith("/")) {
                    url += "/";
                }
                mServerRootUrl = url;
            }
            // Init location 0 means init with the Application now; location 1 is handled in
            // initPlatform with an Activity; any other value starts no init here or there.
            final int location = mPlatform.getInitLocation();
            if (location == 0) {
                mPlatform.init(application, new KPlatformInitCallback() {

                    @Override
                    public void onUserLogout() {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate");
                        mQUICKEYCallback
                                .onUserState(
                                        AnyChannelAdapterListener.USER_STATE.USER_INITIATIVE_LOGOUT_SUCC,
                                        null);
                    }

                    // A platform-side account switch is checked with the server in the same way as
                    // a login, but its results are reported as SWITCH_ACCOUNT_* states.
                    @Override
                    public void onSwitchUsered(KUserInfo userinfo,
                                               JSONObject ext, boolean mustcheck) {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate");
                        checkSwitchLogin(userinfo, ext, mustcheck);
                    }

                    // Only records the result; a later initPlatform call reads these flags and
                    // reports INIT_SUCCESS to the game.
                    @Override
                    public void initSuccess() {
                        mInited = true;
                        mInitResult = true;
                    }

                    // The message is saved so pay can return it; initPlatform reports INIT_FAILED
                    // from the flags.
                    @Override
                    public void initFailed(String msg) {
                        mInited = true;
                        mInitResult = false;
                        mInitMsg = msg;
                    }

                    // Anti-addiction, real-name and exit results are passed to the game callback
                    // unchanged.
                    @Override
                    public void onAntiAddictionResult(
                            AnyChannelAdapterListener.ANTI_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onAntiAddictionResult(e_state, errMsg);
                    }

                    @Override
                    public void onRealNameSignInResult(
                            AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onRealNameSignInResult(e_state, errMsg);
                    }

                    @Override
                    public void onExitResult(
                            AnyChannelAdapterListener.EXIT_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onExitResult(e_state, errMsg);
                    }
                });
            }
        }
    }

    /**
     * Each lifecycle hook stores the activity in mActivity before forwarding it, which is how
     * later calls get an Activity whose UI thread they can use.
     */
    @Override
    public void onRestart(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnRestart");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnStart");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnResume");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onResume(activity);
        }

    }

    @Override
    public void onPause(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnPause");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnStop");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onStop(activity);
        }
    }

    /**
     * Forwards to the adapter's onDestory; mActivity still points at the destroyed activity
     * afterwards.
     */
    @Override
    public void onDestroy(Activity activity) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kOnDestory");
        mActivity = activity;
        if (mPlatform != null) {
            mPlatform.onDestory(activity);
        }
        activity.getApplication();
    }

    /**
     * The intent, permission, activity-result and configuration hooks are forwarded only when an
     * adapter exists and do not change mActivity.
     */
    public void onNewIntent(Intent intent) {
        if (mPlatform != null) {
            mPlatform.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (mPlatform != null) {
            mPlatform.onSaveInstanceState(activity, outState);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (mPlatform != null) {
            mPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onActivityResult");
        if (mPlatform != null) {
            mPlatform.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onConfigurationChanged");
        if (mPlatform != null) {
            mPlatform.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Stores the GL view in a static field of Quickey4cpp.
     */
    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        Quickey4cpp.surfaceView = surfaceView;
    }

    /**
     * Init entry point that reports through a listener and through the adapter callback taken from
     * Quickey4cpp. If init already finished (location 0 done, or no adapter) it reports at once;
     * otherwise a location 1 adapter is initialized with this activity and reports from its
     * callbacks. With location 0 still pending, neither receiver hears anything from this call.
     */
    @Override
    public void initPlatform(final Activity activity,
                             final AnyChannelInitListener initListener) {
        // Runs the inherited key check with tempKey on every call, before any result is reported.
        checkKey(activity, tempKey);
        // The game callback comes from Quickey4cpp here rather than from an argument, and replaces
        // any earlier mQUICKEYCallback.
        mQUICKEYCallback = Quickey4cpp.getQuickeyAdapterCallback();
        // Both receivers get the result: the listener first, then the adapter callback with
        // INIT_SUCCESS.
        if (mInited && mInitResult) {
            initListener.onSuccess();
            mQUICKEYCallback
                    .onInitializeResult(
                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                            null);
        } else if (mInited) {
            // A failed init passes null to the listener; the failure text stays in mInitMsg.
            initListener.onFailed(null);
            mQUICKEYCallback
                    .onInitializeResult(
                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                            null);
        } else {
            // Reaching this branch means init has not finished. Because a missing adapter already
            // set mInited, mPlatform is non-null here provided setNeadParams ran.
            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate no callback kInit");
            final int location = mPlatform.getInitLocation();
            // Only location 1 adapters are initialized here; those at location 0 were started by
            // setNeadParams.
            if (location == 1) {
                // The adapter receives the Activity instead of the Application for this init.
                mPlatform.init(activity, new KPlatformInitCallback() {
                    @Override
                    public void onUserLogout() {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onUserLogout");
                        mQUICKEYCallback
                                .onUserState(
                                        AnyChannelAdapterListener.USER_STATE.USER_INITIATIVE_LOGOUT_SUCC,
                                        null);
                    }

                    @Override
                    public void onSwitchUsered(KUserInfo userinfo,
                                               JSONObject ext, boolean mustcheck) {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onSwitchUsered");
                        checkSwitchLogin(userinfo, ext, mustcheck);
                    }

                    // The flags are set before either receiver is told, so a login started from
                    // inside onSuccess already sees init as done.
                    @Override
                    public void initSuccess() {
                        mInited = true;
                        mInitResult = true;
                        initListener.onSuccess();
                        mQUICKEYCallback
                                .onInitializeResult(
                                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                                        null);
                    }

                    // The failure text reaches the listener and mInitMsg, but the adapter callback
                    // receives null as its message.
                    @Override
                    public void initFailed(String msg) {
                        mInited = true;
                        mInitResult = false;
                        mInitMsg = msg;
                        initListener.onFailed(msg);
                        mQUICKEYCallback
                                .onInitializeResult(
                                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                                        null);
                    }

                    @Override
                    public void onAntiAddictionResult(
                            AnyChannelAdapterListener.ANTI_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onAntiAddictionResult(e_state, errMsg);
                    }

                    @Override
                    public void onRealNameSignInResult(
                            AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onRealNameSignInResult(e_state, errMsg);
                    }

                    // If the inherited exitCallback is set it takes the result: EXIT calls exit(),
                    // and any other state calls enterBBS(). Only when it is null does the adapter
                    // callback receive onExitResult.
                    @Override
                    public void onExitResult(
                            AnyChannelAdapterListener.EXIT_STATE e_state,
                            String errMsg) {
                        // Overloads that use this routing match exitPage, where a set exitCallback
                        // is also passed to the platform instead of the adapter callback.
                        if (exitCallback != null) {
                            if (e_state == AnyChannelAdapterListener.EXIT_STATE.EXIT)
                                exitCallback.exit();
                            else
                                exitCallback.enterBBS();
                        } else
                            mQUICKEYCallback.onExitResult(e_state, errMsg);
                    }
                });
            }
        }
    }

    /**
     * Same flow as the listener overload above, except that the GL view is stored first so it is
     * already in Quickey4cpp when the adapter initializes.
     */
    @Override
    public void initPlatform(final Activity activity, final GLSurfaceView surfaceview,
                             final AnyChannelInitListener initListener) {
        checkKey(activity, tempKey);
        // Stored before the init result is reported, so code that runs on success can already use
        // the view.
        Quickey4cpp.surfaceView = surfaceview;
        mQUICKEYCallback = Quickey4cpp.getQuickeyAdapterCallback();
        if (mInited && mInitResult) {
            initListener.onSuccess();
            mQUICKEYCallback
                    .onInitializeResult(
                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                            null);
        } else if (mInited) {
            initListener.onFailed(null);
            mQUICKEYCallback
                    .onInitializeResult(
                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                            null);
        } else {
            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate no callback kInit");
            final int location = mPlatform.getInitLocation();
            if (location == 1) {
                mPlatform.init(activity, new KPlatformInitCallback() {
                    @Override
                    public void onUserLogout() {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onUserLogout");
                        mQUICKEYCallback
                                .onUserState(
                                        AnyChannelAdapterListener.USER_STATE.USER_INITIATIVE_LOGOUT_SUCC,
                                        null);
                    }

                    @Override
                    public void onSwitchUsered(KUserInfo userinfo,
                                               JSONObject ext, boolean mustcheck) {
                        KLog.d(KLog.Tag.QUICKEY, "QUICKEY onSwitchUsered");
                        checkSwitchLogin(userinfo, ext, mustcheck);
                    }

                    @Override
                    public void initSuccess() {
                        mInited = true;
                        mInitResult = true;
                        initListener.onSuccess();
                        mQUICKEYCallback
                                .onInitializeResult(
                                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                                        null);
                    }

                    @Override
                    public void initFailed(String msg) {
                        mInited = true;
                        mInitResult = false;
                        mInitMsg = msg;
                        initListener.onFailed(msg);
                        mQUICKEYCallback
                                .onInitializeResult(
                                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                                        null);
                    }

                    @Override
                    public void onAntiAddictionResult(
                            AnyChannelAdapterListener.ANTI_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onAntiAddictionResult(e_state, errMsg);
                    }

                    @Override
                    public void onRealNameSignInResult(
                            AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE e_state,
                            String errMsg) {
                        mQUICKEYCallback.onRealNameSignInResult(e_state, errMsg);
                    }

                    @Override
                    public void onExitResult(
                            AnyChannelAdapterListener.EXIT_STATE e_state,
                            String errMsg) {
                        if (exitCallback != null) {
                            if (e_state == AnyChannelAdapterListener.EXIT_STATE.EXIT)
                                exitCallback.exit();
                            else
                                exitCallback.enterBBS();
                        } else
                            mQUICKEYCallback.onExitResult(e_state, errMsg);
                    }
                });
            }
        }
    }

    /**
     * Init overload that reports only through an AnyChannelAdapterListener. isSetInit selects the
     * source of the activity and the callback; with a null callback in either branch, no result is
     * reported and no platform init starts.
     */
    @Override
    public void initPlatform(final Activity activity,
                             final AnyChannelAdapterListener callback) {

        // True branch: the passed callback becomes mQUICKEYCallback and the passed activity is
        // used for the key check and platform init.
        if (isSetInit) {
            mQUICKEYCallback = callback;
            checkKey(activity, tempKey);
            // Each result branch checks callback for null, so a null callback skips reporting and
            // also skips starting a location 1 init.
            if (mInited && mInitResult && callback != null) {
                callback.onInitializeResult(
                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                        null);
            } else if (mInited && callback != null) {
                callback.onInitializeResult(
                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                        null);
            } else if (callback != null) {
                // Init runs with the activity argument. Callbacks that reuse this result use the
                // captured callback directly, and the later anti-addiction and exit forwards use
                // mQUICKEYCallback, which equals it in this branch.
                KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate kInit");
                final int location = mPlatform.getInitLocation();
                if (location == 1) {
                    mPlatform.init(activity, new KPlatformInitCallback() {
                        @Override
                        public void onUserLogout() {
                            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onUserLogout");
                            callback.onUserState(
                                    AnyChannelAdapterListener.USER_STATE.USER_INITIATIVE_LOGOUT_SUCC,
                                    null);
                        }

                        @Override
                        public void onSwitchUsered(KUserInfo userinfo,
                                                   JSONObject ext, boolean mustcheck) {
                            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onSwitchUsered");
                            checkSwitchLogin(userinfo, ext, mustcheck);
                        }

                        // After setting the shared flags it reports to the captured callback; no
                        // separate listener exists in this overload.
                        @Override
                        public void initSuccess() {
                            mInited = true;
                            mInitResult = true;
                            callback.onInitializeResult(
                                    AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                                    null);
                        }

                        @Override
                        public void initFailed(String msg) {
                            mInited = true;
                            mInitResult = false;
                            mInitMsg = msg;
                            callback.onInitializeResult(
                                    AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                                    null);
                        }

                        @Override
                        public void onAntiAddictionResult(
                                AnyChannelAdapterListener.ANTI_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onAntiAddictionResult(e_state, errMsg);
                        }

                        @Override
                        public void onRealNameSignInResult(
                                AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onRealNameSignInResult(e_state, errMsg);
                        }

                        @Override
                        public void onExitResult(
                                AnyChannelAdapterListener.EXIT_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onExitResult(e_state, errMsg);
                        }
                    });
                }
            }
        } else {
            // False branch: adapterListener replaces mQUICKEYCallback and INactivity replaces the
            // activity argument. The callback argument is only checked for null here, and results
            // go to adapterListener.
            mQUICKEYCallback = adapterListener;
            // Both statics must already be set by the caller, because checkKey and platform init
            // receive them directly.
            checkKey(INactivity, tempKey);
            // A non-null callback still gates reporting, even though the report goes to
            // mQUICKEYCallback.
            if (mInited && mInitResult && callback != null) {
                mQUICKEYCallback.onInitializeResult(
                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                        null);
            } else if (mInited && callback != null) {
                mQUICKEYCallback.onInitializeResult(
                        AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                        null);
            } else if (callback != null) {
                KLog.d(KLog.Tag.QUICKEY, "QUICKEY onCreate kInit");
                final int location = mPlatform.getInitLocation();
                if (location == 1) {
                    // The platform is initialized with the static INactivity, not the activity
                    // argument.
                    mPlatform.init(INactivity, new KPlatformInitCallback() {
                        @Override
                        public void onUserLogout() {
                            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onUserLogout");
                            mQUICKEYCallback
                                    .onUserState(
                                            AnyChannelAdapterListener.USER_STATE.USER_INITIATIVE_LOGOUT_SUCC,
                                            null);
                        }

                        @Override
                        public void onSwitchUsered(KUserInfo userinfo,
                                                   JSONObject ext, boolean mustcheck) {
                            KLog.d(KLog.Tag.QUICKEY, "QUICKEY onSwitchUsered");
                            checkSwitchLogin(userinfo, ext, mustcheck);
                        }

                        @Override
                        public void initSuccess() {
                            mInited = true;
                            mInitResult = true;
                            mQUICKEYCallback
                                    .onInitializeResult(
                                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_SUCCESS,
                                            null);
                        }

                        @Override
                        public void initFailed(String msg) {
                            mInited = true;
                            mInitResult = false;
                            mInitMsg = msg;

                            mQUICKEYCallback
                                    .onInitializeResult(
                                            AnyChannelAdapterListener.INITIALIZE_STATE.INIT_FAILED,
                                            null);
                        }

                        @Override
                        public void onAntiAddictionResult(
                                AnyChannelAdapterListener.ANTI_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onAntiAddictionResult(e_state, errMsg);
                        }

                        @Override
                        public void onRealNameSignInResult(
                                AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onRealNameSignInResult(e_state, errMsg);
                        }

                        @Override
                        public void onExitResult(
                                AnyChannelAdapterListener.EXIT_STATE e_state,
                                String errMsg) {
                            mQUICKEYCallback.onExitResult(e_state, errMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns statistics on and sends the device report. It needs mPlatform, because the platform id
     * and version go into the app info.
     */
    public void count_init(Activity activity) {
        IsCount = true;
        KStatistics.health(activity);
        // Sets kapp, which the recharge, health and crash payloads read later; the device report
        // below gets its own KappInfo with the same values.
        kapp = new KappInfo("id", mPlatform.getPlatformID(),
                mPlatform.getPlatformVersion(), QUICKEYver, "");
        // The device report is posted on the given activity's UI thread, so it works before
        // mActivity has been set.
        count_InitenterGame(new KappInfo("id", mPlatform.getPlatformID(),
                mPlatform.getPlatformVersion(), QUICKEYver, ""), activity);

    }

    /**
     * Starts the platform login. The game receives LOGIN_ERROR when init has not finished or
     * failed; otherwise the platform login is posted 500 ms later and a success goes on to server
     * verification in checkLogin.
     */
    @Override
    public void login() {
        KLog.d(KLog.Tag.QUICKEY, "QUICKEY kLogin");
        // Runs the key check with mActivity if no init call has done it yet.
        if (!mQUICKEYKeyChecked) {
            checkKey(mActivity, tempKey);
        }
        // Two separate error messages: init has not finished yet, or init finished with failure.
        if (!mInited) {
            mQUICKEYCallback.onUserState(
                    AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR, "未进行初始化");
        } else if (!mInitResult) {
            mQUICKEYCallback.onUserState(
                    AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                    "初始化失败,不能进行登录");
        } else {

            // Debounce: a second call while isLogining is true does nothing, so calls within 1000
            // ms of the first start only one platform login.
            if (!isLogining) {
                isLogining = true;
                // Clears the debounce flag 1000 ms later, independently of whether the platform
                // login has finished.
                mHandler.postDelayed(new KRunOnUIRunnable(mActivity) {

                    @Override
                    public void run() {
                        isLogining = false;
                    }
                }, 1000);
                // The platform login runs 500 ms after the call on the Handler's thread, which is
                // the thread that ran setNeadParams.
                mHandler.postDelayed(new KRunOnUIRunnable(mActivity) {

                    @Override
                    public void run() {
                        // On success, the platform's user and extra JSON go to checkLogin; the
                        // mustcheck flag decides whether a failed server check still counts as a
                        // successful login.
                        mPlatform.login(new KLoginCallback() {

                            @Override
                            public void onSuccess(KUserInfo userinfo,
                                                  JSONObject jsonext, boolean mustcheck) {

                                // mKUserInfo is only set inside checkLogin's result handling, so
                                // the user getters still return the old values until the server
                                // check completes.
                                checkLogin(userinfo, jsonext, mustcheck);

                            }

                            @Override
                            public void onFailed(String msg) {
                                mQUICKEYCallback
                                        .onUserState(
                                                AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                msg);
                            }
                        });
                    }
                }, 500);

            }

        }
    }

    /**
     * Reports LOGOUT_SUCC at once when there is no adapter or the adapter says nobody is logged
     * in; otherwise runs the platform logout on mActivity's UI thread and passes on its result.
     * mKUserInfo is left unchanged on either path.
     */
    @Override
    public void logout() {

        // The check is short-circuited, so a null mPlatform never reaches isLogin.
        if (mPlatform == null || (!mPlatform.isLogin())) {
            mQUICKEYCallback
                    .onUserState(
                            AnyChannelAdapterListener.USER_STATE.LOGOUT_SUCC,
                            null);
        } else {
            // Uses mActivity, so a lifecycle callback must have run before a logout that reaches
            // the platform.
            mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

                @Override
                public void run() {
                    mPlatform.logout(new KLogoutCallback() {

                        @Override
                        public void onSuccess() {
                            mQUICKEYCallback
                                    .onUserState(
                                            AnyChannelAdapterListener.USER_STATE.LOGOUT_SUCC,
                                            null);

                        }

                        @Override
                        public void onFailed() {
                            mQUICKEYCallback
                                    .onUserState(
                                            AnyChannelAdapterListener.USER_STATE.LOGOUT_FAILED,
                                            null);

                        }
                    });

                }
            });

        }
    }

    /**
     * Pay entry point. After the key gates it either asks the server for an order id and then
     * calls the platform pay with it, or calls the platform pay directly; success and unknown
     * results are reported to the game and then to ordercallback.php.
     */
    @Override
    public void pay(final KPayInfo payInfo) {
        // Runs the key check with mActivity if no init call has done it yet.
        if (!mQUICKEYKeyChecked) {
            checkKey(mActivity, tempKey);
        }
        // Stops the payment only when the key check has run and marked the key as not accessible;
        // a key that was never checked does not block here.
        if (!mQUICKEYKeyAccessable && mQUICKEYKeyChecked) {
            mQUICKEYCallback.onPayResult(
                    AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR,
                    "使用过期,注册会员会提供更加优质的服务");
            return;
        }
        // The payment goes ahead if the user is logged in and known, if there is no adapter, or if
        // the adapter does not require login to pay. Example: the adapter reports logged in, but
        // mKUserInfo is null because the server check failed under mustcheck, and isPayNeedLogin
        // is true, so the result is PAY_UNLOGIN.
        if ((mPlatform != null && mPlatform.isLogin() && mKUserInfo != null)
                || mPlatform == null || !mPlatform.isPayNeedLogin()) {
            // No adapter fails the payment with the stored init message, which is the missing-SDK
            // text set in setNeadParams.
            if (mPlatform == null) {
                // 没有渠道 sdk：和初始化一样失败
                mQUICKEYCallback.onPayResult(
                        AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR, mInitMsg);
            } else if (mPlatform.isNeedGetOrderID()) {
                // 生成orderid
                getOrderID(payInfo, new KServerReaultCallback() {

                    @Override
                    public void onResult(int rtn, final String msg,
                                         final String notifyUrl) {

                        // The order call reports OK with the order string in msg and the server's
                        // notify URL in notifyUrl; any other code sends msg to the game as a
                        // failure text.
                        if (rtn == OK) {

                            // The platform pay runs on mActivity's UI thread, because getOrderID's
                            // callback may arrive on another thread.
                            mActivity
                                    .runOnUiThread(new KRunOnUIRunnable(mActivity) {

                                        @Override
                                        public void run() {
                                            // The server order string (which may have the extra or
                                            // submit-time parts appended with "//") and the notify
                                            // URL are passed to the adapter as they are.
                                            mPlatform
                                                    .pay(msg,
                                                            notifyUrl,
                                                            payInfo,
                                                            new KPayCallback() {

                                                                @Override
                                                                public void onUnknownResult(
                                                                        KOrderInfo orderInfo) {
                                                                    // An unknown result still stores the order and is
                                                                    // reported as PAY_SUBMIT, and the server is notified
                                                                    // the same way as on success.
                                                                    mKOrderInfo = orderInfo;
                                                                    mQUICKEYCallback
                                                                            .onPayResult(
                                                                                    AnyChannelAdapterListener.PAY_STATE.PAY_SUBMIT,
                                                                                    "订单提交,但是结果未知");
                                                                    // The server report runs after the game has already
                                                                    // heard the result, and its outcome is only logged,
                                                                    // never passed back to the game.
                                                                    notifyServerPaySuccess(
                                                                            mActivity,
                                                                            payInfo,
                                                                            orderInfo,
                                                                            new KServerReaultCallback() {

                                                                                @Override
                                                                                public void onResult(
                                                                                        int rtn,
                                                                                        String data,
                                                                                        String extra) {
                                                                                    KLog.e(KLog.Tag.QUICKEY,
                                                                                            data);
                                                                                }
                                                                            });
                                                                }

                                                                @Override
                                                                public void onSuccess(
                                                                        KOrderInfo orderInfo) {
                                                                    // On success the order is stored before the game
                                                                    // callback, so getOrderID() already returns it
                                                                    // inside onPayResult.
                                                                    mKOrderInfo = orderInfo;
                                                                    mQUICKEYCallback
                                                                            .onPayResult(
                                                                                    AnyChannelAdapterListener.PAY_STATE.PAY_SUCCESS,
                                                                                    null);

                                                                    notifyServerPaySuccess(
                                                                            mActivity,
                                                                            payInfo,
                                                                            orderInfo,
                                                                            new KServerReaultCallback() {

                                                                                @Override
                                                                                public void onResult(
                                                                                        int rtn,
                                                                                        String data,
                                                                                        String extra) {
                                                                                    KLog.e(KLog.Tag.QUICKEY,
                                                                                            data);
                                                                                }
                                                                            });

                                                                }

                                                                @Override
                                                                public void onFailed(
                                                                        String msg) {
                                                                    mQUICKEYCallback
                                                                            .onPayResult(
                                                                                    AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR,
                                                                                    msg);

                                                                }
                                                            });

                                        }
                                    });

                        } else {
                            // A failed order-id request ends the payment; the platform pay is
                            // never called.
                            mQUICKEYCallback
                                    .onPayResult(
                                            AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR,
                                            msg);
                        }
                    }
                });

            } else {
                // Adapters that need no server order id are called with null order and null notify
                // URL.
                mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

                    @Override
                    public void run() {
                        // The callbacks below behave exactly like the order-id path: record the
                        // order, report to the game, then notify the server.
                        mPlatform.pay(null, null, payInfo, new KPayCallback() {

                            @Override
                            public void onUnknownResult(KOrderInfo orderInfo) {
                                mKOrderInfo = orderInfo;
                                mQUICKEYCallback
                                        .onPayResult(
                                                AnyChannelAdapterListener.PAY_STATE.PAY_SUBMIT,
                                                "订单提交,但是结果未知");

                                notifyServerPaySuccess(
                                        mActivity,
                                        payInfo,
                                        orderInfo,
                                        new KServerReaultCallback() {

                                            @Override
                                            public void onResult(int rtn,
                                                                 String data, String extra) {
                                                KLog.e(KLog.Tag.QUICKEY, data);

                                            }
                                        });

                            }

                            @Override
                            public void onSuccess(KOrderInfo orderInfo) {
                                mKOrderInfo = orderInfo;
                                mQUICKEYCallback
                                        .onPayResult(
                                                AnyChannelAdapterListener.PAY_STATE.PAY_SUCCESS,
                                                null);
                                notifyServerPaySuccess(mActivity, payInfo,
                                        orderInfo, new KServerReaultCallback() {

                                            @Override
                                            public void onResult(int rtn,
                                                                 String data, String extra) {
                                                KLog.e(KLog.Tag.QUICKEY, data);

                                            }
                                        });
                            }

                            @Override
                            public void onFailed(String msg) {
                                mQUICKEYCallback
                                        .onPayResult(
                                                AnyChannelAdapterListener.PAY_STATE.PAY_FAILED_ERROR,
                                                msg);
                            }
                        });

                    }
                });

            }
        } else {
            // Reached when the adapter exists, needs login to pay, and either is not logged in or
            // has no verified user.
            mQUICKEYCallback.onPayResult(
                    AnyChannelAdapterListener.PAY_STATE.PAY_UNLOGIN, "未登录");
        }

    }

    /**
     * The has-feature queries and the simple forwards below call mPlatform directly, so they need
     * an adapter to have been found.
     */
    @Override
    public boolean hasExitPage() {
        return mPlatform.hasExitPage();
    }

    /**
     * Shows the platform exit page on mActivity's UI thread. A set exitCallback gets the
     * platform's answer directly; otherwise exit and BBS choices become onExitResult calls on the
     * game callback.
     */
    @Override
    public void exitPage() {

        mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

            @Override
            public void run() {
                // The inherited exitCallback takes priority, the same rule used by the
                // initPlatform exit routing.
                if (exitCallback != null)
                    mPlatform.exitPage(exitCallback);
                else {
                    // This adapter-based callback maps the platform's two choices to
                    // EXIT_STATE.EXIT and EXIT_STATE.ENTER_BBS.
                    mPlatform.exitPage(new KExitCallback() {

                        @Override
                        public void exit() {
                            mQUICKEYCallback
                                    .onExitResult(
                                            AnyChannelAdapterListener.EXIT_STATE.EXIT,
                                            null);
                        }

                        @Override
                        public void enterBBS() {
                            mQUICKEYCallback
                                    .onExitResult(
                                            AnyChannelAdapterListener.EXIT_STATE.ENTER_BBS,
                                            null);

                        }
                    });
                }
            }
        });

    }

    /**
     * hasUserCenter and userCenter forward to the adapter; the UI call runs on mActivity's UI
     * thread.
     */
    @Override
    public boolean hasUserCenter() {
        return mPlatform.hasUserCenter();
    }

    @Override
    public void userCenter() {
        mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

            @Override
            public void run() {
                mPlatform.userCenter();
            }
        });

    }

    /**
     * The platform's anti-addiction query runs only for a logged-in user, on mActivity's UI
     * thread; otherwise the game receives NOMESSAGE with a not-logged-in message.
     */
    @Override
    public void antiAddiction() {
        // isLogin is asked of the adapter itself, not decided from mKUserInfo.
        if (mPlatform.isLogin()) {
            mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

                @Override
                public void run() {
                    mPlatform.antiAddiction();
                }
            });
        } else {
            // The not-logged-in case is reported right away on the calling thread.
            mQUICKEYCallback.onAntiAddictionResult(
                    AnyChannelAdapterListener.ANTI_STATE.NOMESSAGE, "未登录");
        }
    }

    /**
     * Same gate as antiAddiction; without login the game receives REAL_NAME_SIGNIN_OVER with a
     * not-logged-in message.
     */
    @Override
    public void realNameSignIn() {
        if (mPlatform.isLogin()) {
            mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

                @Override
                public void run() {
                    mPlatform.realNameSignIn();
                }
            });
        } else {
            mQUICKEYCallback.onRealNameSignInResult(
                    AnyChannelAdapterListener.REAL_NAME_SIGNIN_STATE.REAL_NAME_SIGNIN_OVER,
                    "未登录");
        }
    }

    /**
     * The pause page is shown on mActivity's UI thread; showBalance and the role calls below are
     * forwarded on the calling thread.
     */
    @Override
    public void showPausePage() {
        mActivity.runOnUiThread(new KRunOnUIRunnable(mActivity) {

            @Override
            public void run() {
                mPlatform.showPausePage();
            }
        });
    }

    @Override
    public void enterBBS() {
        mPlatform.enterBBS();
    }

    /**
     * Feedback goes to the adapter's enterBBS, the same call enterBBS makes.
     */
    @Override
    public void userFeedBack() {
        mPlatform.enterBBS();
    }

    @Override
    public boolean hasBBS() {
        return mPlatform.hasBBS();
    }

    @Override
    public boolean hasFeedBack() {
        return mPlatform.hasFeedBack();
    }

    /**
     * createRole, roleUpgrade and submitExtendData are plain forwards; only enterGame adds
     * statistics.
     */
    @Override
    public void createRole(KRoleInfo roleInfo) {
        mPlatform.createRole(roleInfo);

    }

    @Override
    public void roleUpgrade(KRoleInfo roleInfo) {
        mPlatform.roleUpgrade(roleInfo);

    }

    /**
     * Forwards the role to the adapter and, when statistics are on, sends the game report, renews
     * the health period if it has ended, and resends every queued network record in one batch.
     */
    @Override
    public void enterGame(KRoleInfo roleInfo) {
        // Reads the rank before the forward, so a null roleInfo fails here, before the adapter is
        // called.
        Log.e("AnyChannel-submit", "" + roleInfo.getRole_rank());
        mPlatform.enterGame(roleInfo);
        // IsCount is only true after count_init ran, either from IsCountStatus or from a "1"
        // status reply.
        if (IsCount) {
            // Saved in the ktGuserInfo field for the recharge and crash payloads; the game user id
            // fills both the first and third fields.
            ktGuserInfo = new KTGuserInfo(roleInfo.getGameUser_ID(),
                    roleInfo.getRole_name(), roleInfo.getGameUser_ID(),
                    roleInfo.getRole_rank() + "", roleInfo.getServer_name());
            // A fresh KappInfo with the same values as kapp is passed, but count_enterGame builds
            // its payload from kapp.
            count_enterGame(
                    new KappInfo("id", mPlatform.getPlatformID(),
                            mPlatform.getPlatformVersion(), QUICKEYver, ""),
                    ktGuserInfo, mActivity);
            // Current time in whole seconds as text, the value compared against the stored health
            // period end.
            String now = System.currentTimeMillis() / 1000 + "";
            JSONObject health = KStatistics.health(mActivity);
            try {
                // isPeriodOver compares the stored "ctimeend" with now; when it returns true,
                // upCtimeend updates the stored end. A missing key only prints a stack trace.
                if (KStatistics.isPeriodOver(health.getString("ctimeend"),
                        now)) {
                    KStatistics.upCtimeend(mActivity);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads every queued statistics record, whether it came from a failed device, game,
            // recharge or crash report.
            KNetworkService networkService = new KNetworkDAO(mActivity);
            // A null filter is passed to listNetworkMaps to select the rows.
            List<Map<String, String>> datas = networkService.listNetworkMaps(null);
            Log.i("TAG", "---补发查询所有记录--->> " + datas.toString());
            // index only grows when a row parses, so records that fail are skipped without leaving
            // gaps in the array.
            int index = 0;
            if (!datas.isEmpty()) {
                JSONArray records = new JSONArray();
                Iterator<Map<String, String>> rows = datas.iterator();
                while (rows.hasNext()) {
                    // Each row is turned into text with the Map's string form and then parsed as a
                    // JSONObject; a row that does not parse is printed and skipped.
                    String row = "" + rows.next();
                    try {
                        // The parsed record goes to the next free array index.
                        JSONObject record = new JSONObject(row);
                        records.put(index, record);
                        index++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // One request carries all parsed records; count_network deletes or updates them
                // based on the reply. An empty queue sends nothing.
                count_network(records);

            }

        }
    }

    @Override
    public void submitExtendData(KRoleInfo roleInfo) {
        mPlatform.submitExtendData(roleInfo);
    }

    @Override
    public void showBalance() {
        mPlatform.showBalance();
    }

    @Override
    public void setNeedBusyAnimattion(boolean need) {
        mNeedAnimation = need;
    }

    /**
     * Key used for encryption and decryption by every login, order, payment and statistics
     * request.
     */
    @Override
    public String getPlatformKey() {
        return mPlatformKey;
    }

    /**
     * Fixed value sent as the "v" form field on the account and order requests, separate from
     * QUICKEYver.
     */
    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Turns null or whitespace-only text into "" and otherwise returns the input untrimmed: "  "
     * gives "", " a " stays " a ".
     */
    private String checkHttpString(String str) {
        return (str == null || str.trim().equalsIgnoreCase("")) ? "" : str;
    }

    /**
     * Verifies a platform login with the account server. On mActivity's UI thread it creates a
     * MyAsyncTas whose getResponse encrypts the user fields and posts them, and whose onResult
     * sets mKUserInfo and reports LOGIN_SUCC or LOGIN_ERROR. The mustcheck flag decides whether a
     * failed or missing verification still accepts the client's user.
     */
    private void checkLogin(final KUserInfo userinfo, final JSONObject ext,
                            final boolean mustcheck) {
        // MyAsyncTas is created from the UI thread, since login's callback may arrive on any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The task label is "checkLogin", and the busy animation follows mNeedAnimation.
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "checkLogin", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // If JSON building fails or encryption returns null, the "data" field is
                        // sent as "" and the request still goes out.
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("uid", checkHttpString(userinfo
                                    .getUser_ID()));
                            dataObject.put("username", checkHttpString(userinfo
                                    .getUser_name()));
                            dataObject.put("nickname", checkHttpString(userinfo
                                    .getUser_nickname()));
                            dataObject.put("token", checkHttpString(userinfo
                                    .getUser_token()));
                            dataObject.put("email", checkHttpString(userinfo
                                    .getUser_email()));
                            dataObject.put("avatar", checkHttpString(userinfo
                                    .getUser_avatar()));
                            // The platform's extra JSON is sent as a string, or as "" when it is
                            // absent.
                            dataObject.put("ext", checkHttpString(ext != null ? ext
                                    .toString() : null));
                            // The whole user JSON is encrypted with the platform key; the server
                            // reply's "data" field is decrypted with the same key below.
                            String ret = Security.encryption(getInstance()
                                    .getPlatformKey(), dataObject.toString(), null);
                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        // Form fields: the encrypted data, the platform id as "pid", and
                        // getVersion as "v".
                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("data", str);
                        params.put("pid", mPlatform.getPlatformID());
                        params.put("v", getInstance().getVersion());
                        String response = null;
                        boolean isOk = false;
                        // tryTime is decremented before each post and the loop ends at the first
                        // post that does not throw or once tryTime drops below 0: 3 gives posts at
                        // 2, 1, 0 and -1, so up to four posts, with no delay between them.
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                // 没使用服务器接口的
                                if (mLoginUrl == null) {
                                    // With no login URL the fixed accountverify.php endpoint under
                                    // the root URL is used; otherwise the configured login URL is
                                    // used as is.
                                    Log.e("loginurl", mServerRootUrl + params);
                                    response = httpClient.post(mServerRootUrl
                                            + "accountverify.php", null, params,
                                            null);
                                } else {
                                    response = httpClient.post(mLoginUrl, null,
                                            params, null);
                                    Log.d("mLoginUrl", mLoginUrl
                                            + "mLoginUrl " + params);
                                }
                                // Set only after post returns, so an HttpException skips it and
                                // the loop tries again; any other exception type leaves the loop.
                                isOk = true;

                                Log.d("mServerRootUrl", mServerRootUrl + " "
                                        + params);

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                                if (tryTime == 0) {
                                    KLog.w(e);
                                }
                            }
                        }
                        return response;
                    }

                    // Cancelling the task reports LOGIN_ERROR with a cancel message and keeps the
                    // earlier mKUserInfo.
                    @Override
                    public void onCancel() {
                        mQUICKEYCallback
                                .onUserState(
                                        AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                        "客户取消登录验证!");
                    }

                    // Chooses the final login state from the response. Four cases: no response,
                    // code not OK, OK with undecryptable data, and OK with a reply missing fields;
                    // each applies mustcheck where the code checks it.
                    @Override
                    public void onResult(String response) {
                        Log.e("result==", String.valueOf(response));
                        // A null response means every post failed. Without mustcheck the client's
                        // user is accepted as is; with it, login fails with a null message.
                        if (response == null) {
                            if (!mustcheck) {

                                mKUserInfo = userinfo;
                                mQUICKEYCallback
                                        .onUserState(
                                                AnyChannelAdapterListener.USER_STATE.LOGIN_SUCC,
                                                null);
                            } else {
                                mQUICKEYCallback
                                        .onUserState(
                                                AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                null);

                            }
                        } else {
                            // -10000 stays in rtn when the body is not JSON or has no int "code",
                            // so such replies take the not-OK branch below.
                            int rtn = -10000;
                            JSONObject jObject;
                            String rmsg = null;
                            // rmsg is only read for non-OK codes, so on the OK path the messages
                            // below append whatever rmsg still holds.
                            try {
                                jObject = new JSONObject(response);
                                rtn = jObject.getInt("code");
                                if (rtn != OK)
                                    rmsg = jObject.getString("msg");
                                KLog.d(KLog.Tag.QUICKEY, " login code: " + rtn);
                            } catch (JSONException e1) {
                                KLog.w(e1);
                            }
                            // Only code 1 leads to decryption; any other code, including -10000,
                            // goes to the mustcheck decision at the end.
                            if (rtn == OK) {
                                try {
                                    String data = new JSONObject(response)
                                            .getString("data");
                                    // The server's "data" is decrypted with the platform key; a
                                    // null result is always a LOGIN_ERROR, whatever mustcheck is.
                                    String decryption_data = Security
                                            .decryption(
                                                    getPlatformKey(),
                                                    data,
                                                    null);
                                    if (decryption_data == null) {
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                        "客户端登录成功,但是验证失败! 解密有问题!\n"
                                                                + rmsg);
                                    } else {
                                        // Every user field is read with getString, so one missing
                                        // key throws and sends control to the catch below before
                                        // mKUserInfo is changed.
                                        JSONObject check_results = new JSONObject(
                                                decryption_data);

                                        KUserInfo uInfo = new KUserInfo();
                                        uInfo.setUser_ID(check_results
                                                .getString("uid"));
                                        uInfo.setUser_name(check_results
                                                .getString("username"));
                                        uInfo.setUser_nickname(check_results
                                                .getString("nickname"));
                                        uInfo.setUser_token(check_results
                                                .getString("token"));
                                        uInfo.setUser_email(check_results
                                                .getString("email"));
                                        uInfo.setUser_avatar(check_results
                                                .getString("avatar"));

                                        // Replaces the stored user with the server's version, then
                                        // copies the token into the static access_token before
                                        // reporting success.
                                        mKUserInfo = uInfo;

                                        access_token = check_results
                                                .getString("token");
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.LOGIN_SUCC,
                                                        null);

                                    }

                                } catch (JSONException e) {
                                    // A reply that decrypts but has missing or bad fields: without
                                    // mustcheck the client's user is accepted with a warning
                                    // message; with it, login fails.
                                    KLog.w(e);

                                    if (!mustcheck) {

                                        mKUserInfo = userinfo;
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.LOGIN_SUCC,
                                                        "客户端登录成功,但是验证失败!\n" + rmsg);
                                    } else {
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                        "客户端登录成功,但是验证失败! 返回数据有问题!\n"
                                                                + rmsg);

                                    }
                                }

                            } else {
                                // A non-OK or unreadable code: without mustcheck the client's user
                                // is accepted with a warning message; with it, LOGIN_ERROR is
                                // reported with a bad-channel-id message.
                                if (!mustcheck) {
                                    mKUserInfo = userinfo;
                                    mQUICKEYCallback
                                            .onUserState(
                                                    AnyChannelAdapterListener.USER_STATE.LOGIN_SUCC,
                                                    "客户端登录成功,但是验证失败!");
                                } else {
                                    mQUICKEYCallback
                                            .onUserState(
                                                    AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                    "客户端登录成功,但是验证失败!Bad channel id");

                                }
                            }

                        }

                    }

                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Same server check as checkLogin for an account switch started by the platform, reporting
     * SWITCH_ACCOUNT_SUCC or SWITCH_ACCOUNT_FAILED. The request, the retry and the response rules
     * match checkLogin except for the retry limit and the last-failure report.
     */
    private void checkSwitchLogin(final KUserInfo userinfo, final JSONObject ext,
                                  final boolean mustcheck) {
        // Needs mActivity, because the platform's switch callback is handed to that activity's UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The task label is "checkLogin" here as well.
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "checkLogin", new KRunnable() {

                    @Override
                    public String getResponse() {
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("uid", checkHttpString(userinfo
                                    .getUser_ID()));
                            dataObject.put("username", checkHttpString(userinfo
                                    .getUser_name()));
                            dataObject.put("nickname", checkHttpString(userinfo
                                    .getUser_nickname()));
                            dataObject.put("token", checkHttpString(userinfo
                                    .getUser_token()));
                            dataObject.put("email", checkHttpString(userinfo
                                    .getUser_email()));
                            dataObject.put("avatar", checkHttpString(userinfo
                                    .getUser_avatar()));
                            dataObject.put("ext", checkHttpString(ext != null ? ext
                                    .toString() : null));
                            String ret = Security.encryption(getInstance()
                                    .getPlatformKey(), dataObject.toString(), null);
                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("data", str);
                        params.put("pid", mPlatform.getPlatformID());
                        params.put("v", getInstance().getVersion());
                        String response = null;
                        boolean isOk = false;
                        // With "<= 0" the loop allows at most three posts: tryTime 3 gives posts
                        // at 2, 1 and 0, then the check stops it.
                        int tryTime = 3;
                        while (!isOk) {
                            // A failure at tryTime 0 is the third and last attempt.
                            if (tryTime <= 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                // 没使用服务器接口的
                                if (mLoginUrl == null) {
                                    Log.e("libo1", mServerRootUrl);
                                    response = httpClient.post(mServerRootUrl
                                            + "accountverify.php", null, params,
                                            null);
                                } else {
                                    Log.e("libo2", mLoginUrl);
                                    response = httpClient.post(mLoginUrl, null,
                                            params, null);
                                }
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                                // On the last failed attempt LOGIN_ERROR is reported with the
                                // exception text from inside getResponse; onResult then also
                                // receives a null response.
                                if (tryTime == 0) {
                                    mQUICKEYCallback
                                            .onUserState(
                                                    AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                                    e.getMessage());
                                    KLog.w(e);
                                }
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {
                        mQUICKEYCallback
                                .onUserState(
                                        AnyChannelAdapterListener.USER_STATE.LOGIN_ERROR,
                                        "客户取消登录验证!");
                    }

                    // Mirrors checkLogin.onResult with switch states: null, not-OK and bad-data
                    // cases follow mustcheck, and a null decryption always fails.
                    @Override
                    public void onResult(String response) {
                        // No response: without mustcheck the platform's user becomes mKUserInfo
                        // and the switch counts as successful.
                        if (response == null) {
                            if (!mustcheck) {

                                mKUserInfo = userinfo;
                                mQUICKEYCallback
                                        .onUserState(
                                                AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_SUCC,
                                                null);
                            } else {
                                mQUICKEYCallback
                                        .onUserState(
                                                AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_FAILED,
                                                null);

                            }
                        } else {
                            // The same -10000 rule as in checkLogin: a body that is not JSON, or
                            // has no int code, is treated as not OK.
                            int rtn = -10000;
                            JSONObject jObject;
                            String rmsg = null;
                            try {
                                jObject = new JSONObject(response);
                                rtn = jObject.getInt("code");
                                if (rtn != OK)
                                    rmsg = jObject.getString("msg");
                                KLog.d(KLog.Tag.QUICKEY, " login code: " + rtn);
                            } catch (JSONException e1) {
                                KLog.w(e1);
                            }
                            // Only code 1 leads to decryption of "data".
                            if (rtn == OK) {
                                try {
                                    String data = new JSONObject(response)
                                            .getString("data");
                                    String decryption_data = Security
                                            .decryption(
                                                    getPlatformKey(),
                                                    data,
                                                    null);
                                    if (decryption_data == null) {
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_FAILED,
                                                        "客户切换账号成功,但是验证失败! 解密有问题!\n"
                                                                + rmsg);
                                    } else {
                                        JSONObject check_results = new JSONObject(
                                                decryption_data);

                                        // The decrypted fields replace mKUserInfo and
                                        // access_token, exactly as in checkLogin.
                                        KUserInfo uInfo = new KUserInfo();
                                        uInfo.setUser_ID(check_results
                                                .getString("uid"));
                                        uInfo.setUser_name(check_results
                                                .getString("username"));
                                        uInfo.setUser_nickname(check_results
                                                .getString("nickname"));
                                        uInfo.setUser_token(check_results
                                                .getString("token"));
                                        uInfo.setUser_email(check_results
                                                .getString("email"));
                                        uInfo.setUser_avatar(check_results
                                                .getString("avatar"));

                                        mKUserInfo = uInfo;

                                        access_token = check_results
                                                .getString("token");
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_SUCC,
                                                        null);

                                    }

                                } catch (JSONException e) {
                                    // Missing fields in the decrypted reply fall back to the
                                    // platform's user unless mustcheck is set.
                                    KLog.w(e);

                                    if (!mustcheck) {
                                        mKUserInfo = userinfo;
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_SUCC,
                                                        "客户切换成功,但是验证失败!\n" + rmsg);
                                    } else {
                                        mQUICKEYCallback
                                                .onUserState(
                                                        AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_FAILED,
                                                        "客户端切换成功,但是验证失败! 返回数据有问题!\n"
                                                                + rmsg);

                                    }
                                }

                            } else {
                                // A rejected switch still keeps the platform's user unless
                                // mustcheck is set.
                                if (!mustcheck) {
                                    mKUserInfo = userinfo;
                                    mQUICKEYCallback
                                            .onUserState(
                                                    AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_SUCC,
                                                    "客户端切换成功,但是验证失败!");
                                } else {
                                    mQUICKEYCallback
                                            .onUserState(
                                                    AnyChannelAdapterListener.USER_STATE.SWITCH_ACCOUNT_FAILED,
                                                    "客户端切换成功,但是验证失败!Bad channel id");

                                }
                            }

                        }

                    }

                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Asks ordercreate.php for an order id and passes the result to callback.onResult with OK, the
     * order string and the notify URL, or with -1 and a message. Runs as a MyAsyncTas started on
     * mActivity's UI thread, so pay relies on mActivity being set.
     */
    public void getOrderID(final KPayInfo payInfo,
                           final KServerReaultCallback callback) {
        // The task is created on the UI thread; pay then returns to the UI thread again to call
        // the platform pay.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The busy animation follows mNeedAnimation, and the task label is "getOrderID".
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "getOrderID", new KRunnable() {

                    @Override
                    public String getResponse() {
                        String str = "";
                        float amount = (float) (payInfo.getProduct_price() * payInfo.getProduct_count());
                        DecimalFormat df = new DecimalFormat(".00");
                        df.format(amount);
                        String productname = payInfo.getProduct_name();
                        try {
                            JSONObject dataObject = new JSONObject();
                            // The user id is sent as "" when no user is stored, so adapters that
                            // pay without login still get a well-formed request.
                            dataObject
                                    .put("uid", checkHttpString(mKUserInfo == null || mKUserInfo
                                            .getUser_ID() == null ? ""
                                            : mKUserInfo.getUser_ID()));
                            dataObject.put("server", checkHttpString(payInfo
                                    .getServer_ID()));
                            dataObject.put("custom", checkHttpString(payInfo
                                    .getCustom_define()));
                            // Package name, product version, Pcustom and platform version come
                            // from the adapter; checkHttpString turns missing values into "".
                            dataObject
                                    .put("package", checkHttpString(mPlatform.PakgeName()));
                            dataObject
                                    .put("ProductVersion", checkHttpString(mPlatform.ProductVersion()));

                            dataObject
                                    .put("Pcustom", checkHttpString(mPlatform.Pcustom()));

                            dataObject
                                    .put("v", checkHttpString(mPlatform.getPlatformVersion()));
                            // 渠道可选的 platformHandleOrder 方法提供订单描述
                            Method[] methods = mPlatform
                                    .getClass().getMethods();
                            // Looks through the adapter's public methods for one named
                            // platformHandleOrder and calls it with payInfo; a String result
                            // becomes "description". The first call that succeeds ends the search;
                            // a call that throws is logged and the search continues.
                            for (Method m : methods) {
                                // Only the name is matched, so any public method with this name
                                // and one parameter that accepts payInfo is used.
                                if (m.getName().equals("platformHandleOrder")) {

                                    // If no such method exists or every call fails, the request is
                                    // sent without a "description" key.
                                    try {
                                        String des = (String) m.invoke(
                                                mPlatform, payInfo);
                                        dataObject.put("description", des);
                                        break;
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                        KLog.w(e);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                        KLog.w(e);
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                        KLog.w(e);
                                    }
                                }
                            }

                            Log.e("anychannel", dataObject.toString());
                            KLog.d(KLog.Tag.QUICKEY,
                                    " getOrderID data: "
                                            + dataObject.toString());
                            // The request JSON is encrypted with the platform key; a null result
                            // sends "data" as "".
                            String ret = Security.encryption(
                                    getInstance()
                                            .getPlatformKey(), dataObject.toString(),
                                    null);
                            KLog.d(KLog.Tag.QUICKEY,
                                    " getOrderID encryption: " + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            // A JSON build failure reports -1 right away and returns null, so
                            // onResult, which ignores null, reports nothing more.
                            callback.onResult(-1,
                                    "getOrderID 请求数据不全! JSONException", null);
                            KLog.w(e1);
                            return null;
                        }

                        // Form fields match the login check: encrypted data, pid and v.
                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("data", str);
                        params.put("pid", mPlatform.getPlatformID());
                        params.put("v", getInstance().getVersion());
                        String response = null;
                        boolean isOk = false;
                        // Up to three posts, with the same "<= 0" counting as checkSwitchLogin; no
                        // delay between attempts.
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime <= 0) {
                                break;
                            }
                            tryTime--;
                            try {

                                // The order endpoint is always under mServerRootUrl; mLoginUrl is
                                // not used here.
                                response = httpClient.post(mServerRootUrl
                                        + "ordercreate.php", null, params, null);
                                isOk = true;
                            } catch (HttpException e) {
                                // After the third failure the exception text goes to the callback
                                // from inside getResponse; onResult then gets null and adds no
                                // second report.
                                if (tryTime == 0) {
                                    callback.onResult(-1, e.getMessage(), null);
                                    KLog.w(e);
                                }
                            }
                        }

                        return response;

                    }

                    // Cancelling reports -1 with a payment-cancelled message.
                    @Override
                    public void onCancel() {
                        callback.onResult(-1, "用户取消支付", null);

                    }

                    // Turns the server reply into the order string. With code 1 the decrypted data
                    // supplies "order", optional "ext", optional "submit_time" and "paycallback";
                    // the order string passed on depends on which of these exist and on the
                    // platform id.
                    @Override
                    public void onResult(String response) {
                        // A null response was already reported by getResponse, so this method only
                        // handles real responses.
                        if (response != null) {
                            // rtn stays -10000 if the body is not JSON; the catch then passes it
                            // to the callback with the parse message.
                            int rtn = -10000;
                            JSONObject jObject = null;
                            try {
                                jObject = new JSONObject(response);
                                // A body without an int "code" also lands in the catch below, and
                                // a non-OK code without "msg" does the same.
                                rtn = jObject.getInt("code");

                                String rmsg = null;
                                if (rtn != OK) {
                                    rmsg = jObject.getString("msg");

                                }
                                KLog.d(KLog.Tag.QUICKEY, " getOrderID code: "
                                        + rtn);

                            } catch (JSONException e) {
                                // Bad JSON ends the request here with rtn as it stood, so the
                                // callback may get -10000 or the server's non-OK code.
                                callback.onResult(rtn, "orderid 返回的json有问题! JSONException"
                                        + e.getMessage(), null);

                                KLog.w(e);

                                return;
                            }
                            // Only code 1 leads to decryption of "data"; any other code returns
                            // the server's "msg" with -1.
                            if (rtn == OK) {
                                try {
                                    String data = jObject
                                            .getString("data");

                                    // Decryption uses the mPlatformKey field directly, which holds
                                    // the same key that getPlatformKey returns.
                                    String decryption_data = Security.decryption(mPlatformKey,
                                            data, null);
                                    if (decryption_data != null) {
                                        JSONObject check_results = new JSONObject(
                                                decryption_data);
                                        // "order" and "paycallback" are required, so a reply
                                        // without them goes to the JSONException branch and
                                        // reports -1.
                                        String oid = check_results
                                                .getString("order");
                                        String ext = null;

                                        // "ext" and "submit_time" are optional and only read when
                                        // present.
                                        if (check_results.has("ext")) {
                                            ext = check_results
                                                    .getString("ext");
                                        }

                                        // submit_time is only used when there is no ext, because
                                        // the ext check below comes first.
                                        String submit_time = null;
                                        if (check_results
                                                .has("submit_time")) {
                                            submit_time = check_results
                                                    .getString("submit_time");
                                        }

                                        // The notify URL is sent to the adapter's pay as its
                                        // second argument.
                                        String notifyUrl = check_results
                                                .getString("paycallback");
                                        KLog.d(KLog.Tag.QUICKEY, " getOrderID data: " + decryption_data);
                                        // With ext present, the order string is built from three
                                        // parts joined by "//": order "A1" with ext "E" gives
                                        // "A1//E//" followed by ranOrder.
                                        if (ext != null) {
                                            callback.onResult(
                                                    OK,
                                                    oid + "//" + ext + "//"
                                                            + ranOrder,
                                                    notifyUrl);
                                        } else if (submit_time == null) {
                                            // Without ext or submit_time, three platform ids take
                                            // the order string from the reply's "id" field instead
                                            // of "order"; a missing "id" lands in the
                                            // JSONException branch.
                                            if (mPlatform.getPlatformID()
                                                    .equals("heandroid")) {
                                                String oid1 = check_results
                                                        .getString("id");
                                                callback.onResult(OK, oid1,
                                                        notifyUrl);

                                            } else if (mPlatform
                                                    .getPlatformID()
                                                    .equals("unicomandroid")) {
                                                String oid1 = check_results
                                                        .getString("id");
                                                callback.onResult(OK, oid1,
                                                        notifyUrl);
                                            } else if (mPlatform
                                                    .getPlatformID()
                                                    .equals("hemmandroid")) {
                                                String oid1 = check_results
                                                        .getString("id");
                                                callback.onResult(OK, oid1,
                                                        notifyUrl);
                                            } else {
                                                // Every other platform gets the plain "order" value.
                                                callback.onResult(OK, oid,
                                                        notifyUrl);

                                            }

                                        } else {
                                            // With submit_time and no ext the two are joined:
                                            // order "A1" with submit_time "20" gives "A1//20".
                                            callback.onResult(OK, oid + "//"
                                                    + submit_time, notifyUrl);
                                        }

                                    } else {
                                        // A null decryption is reported as -1 even though the
                                        // server said OK.
                                        callback.onResult(-1,
                                                "getOrderid 成功,但是返回data验证失败! decryption = null",
                                                null);
                                    }

                                } catch (JSONException e) {
                                    // Missing required fields in the decrypted data are reported
                                    // as -1 with a fixed message.
                                    callback.onResult(-1,
                                            "getOrderid JSONException! ", null);
                                    KLog.w(e);
                                }

                            } else {
                                // jObject is non-null here, because a parse failure already
                                // returned above.
                                String rmsg = null;

                                try {
                                    rmsg = jObject.getString("msg");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e("QUICKEY", "cant get orderid: " + rmsg);
                                // The server's message, or null when it has no "msg", is passed on
                                // with -1; pay then sends it to the game as PAY_FAILED_ERROR.
                                callback.onResult(-1, rmsg, null);
                            }

                        }

                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Reports a finished or submitted payment to ordercallback.php and passes the server's code
     * and message to callback. It is called from the platform's pay callbacks, with waits between
     * retries that can total sixteen minutes.
     */
    private void notifyServerPaySuccess(Activity activity,
                                        final KPayInfo payInfo, final KOrderInfo orderInfo,
                                        final KServerReaultCallback callback) {
        // Records the pay request before anything is sent, even if the report later fails.
        mKPayInfo = payInfo;
        // Unlike the other tasks this one never shows the busy animation and is created directly,
        // without first moving to the UI thread.
        MyAsyncTas assyncTask = new MyAsyncTas(activity, false,
                "notifyServerPaySuccess", new KRunnable() {

            // Cancelling does nothing and does not call the callback.
            @Override
            public void onCancel() {

            }

            // Null responses are ignored; otherwise "code" and "msg" are read and passed on to the
            // callback.
            @Override
            public void onResult(String response) {
                Log.i("QUICKEY", "notify:" + response);
                // A null response after the last retry was already reported as -1 inside
                // getResponse.
                if (response != null) {
                    int rtn = -10000;
                    JSONObject jObject;
                    String rmsg = "";
                    // If "code" parses but "msg" is missing, rtn keeps the code and rmsg stays "",
                    // so the callback still gets the real code.
                    try {
                        jObject = new JSONObject(response);
                        rtn = jObject.getInt("code");
                        rmsg = jObject.getString("msg");
                    } catch (JSONException e) {
                        KLog.w(e);
                    }
                    // Both branches pass the actual code; OK and rtn are equal when the first
                    // branch runs.
                    if (rtn == OK) {
                        callback.onResult(OK, rmsg, null);
                    } else {
                        callback.onResult(rtn, rmsg, null);
                    }
                    KLog.d(KLog.Tag.QUICKEY, "pay upload: " + rtn + " :" + rmsg);

                }

            }

            // Builds the encrypted payment report, then posts it up to four times with growing
            // waits.
            @Override
            public String getResponse() {
                String str = "";
                try {
                    JSONObject dataObject = new JSONObject();

                    dataObject.put("status",
                            checkHttpString(orderInfo.getStatus()));
                    // Reads mKUserInfo with no null check, so a stored user is expected here.
                    dataObject.put("uid",
                            checkHttpString(mKUserInfo.getUser_ID()));
                    dataObject.put("server",
                            checkHttpString(payInfo.getServer_ID()));
                    // order is put without checkHttpString; porder is "" when the platform order
                    // id is null.
                    dataObject.put("order", orderInfo.getOrderID());
                    dataObject
                            .put("porder",
                                    orderInfo.getPlatformOrderID() == null ? ""
                                            : orderInfo.getPlatformOrderID());
                    // "amount" is the unit price and "count" the quantity; no total is computed
                    // here.
                    dataObject.put("amount", payInfo.getProduct_price());
                    dataObject.put("count", payInfo.getProduct_count());
                    dataObject.put("product",
                            checkHttpString(payInfo.getProduct_name()));
                    // "description" is always a single space.
                    dataObject.put("description", " ");
                    dataObject.put("custom",
                            checkHttpString(payInfo.getCustom_define()));
                    KLog.d(KLog.Tag.QUICKEY, " ordercallback data: " + dataObject.toString());
                    String ret = Security.encryption(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                            null);
                    KLog.d(KLog.Tag.QUICKEY, " ordercallback encryption: " + ret);
                    if (ret != null) {
                        str = ret;
                    }
                } catch (JSONException e) {
                    // A JSON build failure reports AnyChannelIDs.PayResultID.ERROR and returns
                    // null, so nothing is posted.
                    callback.onResult(AnyChannelIDs.PayResultID.ERROR, "ordercallback 请求数据不全!", null);
                    KLog.w(e);
                    return null;
                }
                KHttpClient httpClient = new KHttpClient();
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", str);
                params.put("pid", mPlatform.getPlatformID());
                params.put("v", getInstance().getVersion());
                String response = null;

                // Counts down from 3 to 0 with a post at each value, stopping at the first post
                // that succeeds: up to four posts.
                boolean isOk = false;
                int tryTime = 3;
                // Trace: at 3 the post is made at once; at 2 it first sleeps 1 minute, at 1 it
                // sleeps 5 minutes, at 0 it sleeps 10 minutes, then tryTime becomes -1 and the
                // loop ends.
                while (!isOk && (tryTime >= 0)) {
                    // SystemClock.sleep blocks whichever thread runs getResponse for the whole
                    // wait.
                    if (tryTime - 2 == 0) {
                        Log.i("QUICKEY", "tryTimes:1");
                        SystemClock.sleep(1 * 60 * 1000);
                    }
                    if (tryTime - 1 == 0) {
                        Log.i("QUICKEY", "tryTimes:2");
                        SystemClock.sleep(5 * 60 * 1000);
                    }
                    if (tryTime == 0) {
                        Log.i("QUICKEY", "tryTimes:3");
                        SystemClock.sleep(10 * 60 * 1000);
                    }
                    // Only an HttpException is caught for a retry; the -1 report happens only on
                    // the last attempt, at tryTime 0.
                    try {

                        response = httpClient
                                .post(mServerRootUrl + "ordercallback.php", null,
                                        params, null);
                        isOk = true;
                    } catch (HttpException e) {
                        if (tryTime == 0) {
                            callback.onResult(-1, e.getMessage(), null);
                            KLog.w(e);
                        }
                    }
                    // The counter drops after each attempt, so the sleep checks above see the
                    // value for the next attempt.
                    tryTime--;
                }

                return response;

            }
        });
        assyncTask.execute();

    }

    /**
     * Asks orderstatus.php for an order's status and updates the recharge statistics. A confirmed
     * payment is sent as a recharge report; anything else records the order locally, either as a
     * new row when checkgm is 0 or as an update carrying checkgm and the custom fields.
     */
    public void getRecharge(final KOrderInfo orderInfo, final int checkgm) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task label is "TG_enterGame", the same as the statistics tasks.
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();
                            // Only the order id is sent, as text, so a null id becomes "null".
                            dataObject.put("order",
                                    "" + orderInfo.getOrderID());

                            // The request uses Security.encryption, while the reply is decrypted
                            // below with decryption_tg.
                            String ret = Security.encryption(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                                    null);
                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        // Form fields are data, pid and v, as on the account and order requests.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("data", str);
                        params.put("pid", mPlatform.getPlatformID());
                        params.put("v", getInstance().getVersion()); // SDK版本

                        String response = null;
                        boolean isOk = false;
                        // The counter is decremented before the waits, so every attempt, the first
                        // included, can be delayed.
                        int tryTime = 3;
                        // Trace: 3 becomes 2 and sleeps 10 s, then 1 and sleeps 30 s, then 0 and
                        // sleeps 70 s, then -1 with no sleep; a failure at -1 stops the loop on
                        // the next check. That gives up to four posts after 110 s of waiting.
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            // The waits are keyed to the value after the decrement.
                            tryTime--;
                            // 延迟线程运行时间
                            if (tryTime - 2 == 0) {
                                // Blocks the task's thread for 10 s before the first post.
                                SystemClock.sleep(10 * 1000);
                            }
                            if (tryTime - 1 == 0) {
                                SystemClock.sleep(30 * 1000);
                            }
                            if (tryTime == 0) {
                                SystemClock.sleep(70 * 1000);
                            }
                            // Failures are swallowed with no report; a null response after the
                            // last attempt is simply ignored by onResult.
                            try {
                                response = httpClient.post(mServerRootUrl
                                        + "orderstatus.php", null, params, null);
                                isOk = true;
                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // Only a non-null response is handled. A non-OK or unreadable code and a
                    // pstatus other than "1" lead to the same local bookkeeping, chosen by
                    // checkgm.
                    @Override
                    public void onResult(String response) {
                        // Nothing is recorded when every post failed.
                        if (response != null) {
                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);
                                // A missing "code" or "msg" leaves rtn at -10000, which sends
                                // control to the outer else branch.
                                int rtn = -10000;
                                try {
                                    rtn = jObject.getInt("code");
                                    String msg = jObject.getString("msg");
                                } catch (JSONException e) {
                                    KLog.w(e);
                                }
                                // Only code 1 leads to decryption and a check of pstatus.
                                if (rtn == OK) {
                                    String data = jObject.getString("data");

                                    // The reply is decrypted with decryption_tg and the platform
                                    // key, then parsed as the status record.
                                    String decryption = Security.decryption_tg(
                                            getPlatformKey(), data, null);
                                    JSONObject jsonObject = new JSONObject(
                                            decryption);
                                    // Both times use the "yyyy-MM-dd HH:mm:ss" format in the
                                    // device's default time zone; text in any other form throws
                                    // ParseException, which the outer catch prints.
                                    SimpleDateFormat df = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");// 设置日期格式

                                    // A pstatus of "1" is the only paid state; anything else,
                                    // blank included, counts as not paid.
                                    String payStatus = checkHttpString(jsonObject.getString("pstatus"));
                                    // Paid: both times are converted to epoch seconds and the
                                    // recharge report is sent.
                                    if (payStatus.equals("1")) {
                                        Log.d("TAB", "成功呢");
                                        String ptime;
                                        // A JSON null ptime reads as the text "null" through
                                        // getString and becomes "0"; any other value must parse
                                        // with the date format.
                                        if (checkHttpString(jsonObject.getString("ptime")).equals("null")) {
                                            ptime = "0";
                                        } else {
                                            // Milliseconds are divided by 1000, so fractions of a
                                            // second are dropped.
                                            Date ptimeDate = df.parse(jsonObject
                                                    .getString("ptime"));
                                            ptime = ptimeDate.getTime() / 1000 + "";
                                        }

                                        // gtime has no "null" case, so a null gtime goes to the
                                        // ParseException catch and no report is sent.
                                        Date gtimeDate = df.parse(jsonObject
                                                .getString("gtime"));
                                        String gtime = gtimeDate.getTime() / 1000
                                                + "";
                                        // KStatistics.getrecharge turns the seven status fields
                                        // into the recharge JSON; count_Recharge then sends it
                                        // along with kapp.
                                        JSONObject rechargejsonObject = KStatistics
                                                .getrecharge(new KRechargeInfo(
                                                        checkHttpString(jsonObject.getString("order")),
                                                        checkHttpString(jsonObject.getString("porder")),
                                                        checkHttpString(jsonObject.getString("amount")),
                                                        checkHttpString(jsonObject.getString("pstatus")),
                                                        ptime,
                                                        checkHttpString(jsonObject.getString("gstatus")),
                                                        checkHttpString(gtime)));
                                        // The report goes out on mActivity's UI thread through
                                        // count_Recharge.
                                        count_Recharge(kapp, rechargejsonObject,
                                                mActivity);

                                    } else if (!payStatus.equals("1")) {
                                        // Not paid: checkgm chooses between adding the order and
                                        // updating it.
                                        Log.d("TAB", "失败呢");
                                        // checkgm 0 adds a row of order id and 0 and bumps the
                                        // Gsend counter.
                                        if (checkgm == 0) {
                                            PersonService personService = new PersonDao(
                                                    mActivity);
                                            // The row arguments are positional: order id, then 0.
                                            Object[] args = new Object[2];
                                            args[0] = orderInfo.getOrderID();
                                            args[1] = 0;
                                            boolean added = personService
                                                    .addPersion(args);
                                            Log.i("TAG_统计",
                                                    "addPersion--->"
                                                            + added);
                                            Log.d("TAB", "成功呢");
                                            KStatistics.upGsend(mActivity);
                                        } else {
                                            // Any other checkgm updates the row with the order id,
                                            // checkgm and the order's custom fields, then bumps
                                            // the Gfail counter.
                                            PersonService personService = new PersonDao(
                                                    mActivity);
                                            // Three positional arguments, in the order
                                            // updatePerson receives them.
                                            Object[] args = new Object[3];
                                            args[0] = orderInfo.getOrderID();
                                            args[1] = checkgm;
                                            args[2] = orderInfo.getCustomFields();
                                            boolean updated = personService
                                                    .updatePerson(args);
                                            Log.i("TAG_统计",
                                                    "updatePerson--->"
                                                            + updated);
                                            Log.d("TAB", "失败呢");
                                            KStatistics.upGfail(mActivity);
                                        }

                                    }
                                } else {
                                    // A non-OK or unreadable server code is treated exactly like
                                    // an unpaid status.
                                    if (checkgm == 0) {
                                        PersonService personService = new PersonDao(
                                                mActivity);
                                        Object[] args = new Object[2];
                                        args[0] = orderInfo.getOrderID();
                                        args[1] = 0;
                                        boolean added = personService
                                                .addPersion(args);
                                        Log.i("TAG_统计", "addPersion--->"
                                                + added);
                                        Log.d("TAB", "成功呢");
                                        KStatistics.upGsend(mActivity);
                                    } else {
                                        PersonService personService = new PersonDao(
                                                mActivity);
                                        Object[] args = new Object[3];
                                        args[0] = orderInfo.getOrderID();
                                        args[1] = checkgm;
                                        args[2] = orderInfo.getCustomFields();
                                        boolean updated = personService
                                                .updatePerson(args);
                                        Log.i("TAG_统计", "updatePerson--->"
                                                + updated);
                                        Log.d("TAB", "失败呢");
                                        KStatistics.upGfail(mActivity);
                                    }
                                }

                            } catch (JSONException e1) {
                                // JSON errors in the status record end the handling silently, with
                                // nothing recorded.
                                KLog.w(e1);
                            } catch (ParseException e) {
                                // A time that does not match the format ends the handling with no
                                // report and no local row.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Sends the device report to syn/api/device/index.php. On any failure it bumps the Dfail
     * counter and queues the payload under type "1" for the batch resend in enterGame; a status of
     * "1" bumps Dsend.
     */
    public void count_InitenterGame(final KappInfo kappInfo,
                                    final Activity activity) {

        // Uses the activity argument rather than mActivity, both for the UI thread and as the
        // Context, so it can run during count_init before any lifecycle call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation flag still comes from mNeedAnimation.
                MyAsyncTas assyncTask = new MyAsyncTas(activity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // Statistics endpoints are built on COUNT_URL, not on the configured
                        // server root.
                        String countuRL = COUNT_URL + "syn/api/device/index.php";
                        String str = "";

                        try {
                            // The payload holds device, app and an "other" block tagged "device",
                            // each built by KStatistics.
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("device",
                                    KStatistics.getDevice(activity));
                            dataObject.put("app",
                                    KStatistics.getApp(activity, kappInfo));
                            dataObject.put("other",
                                    KStatistics.getother("device"));
                            // Saves the plain-text payload before encryption so a failed send can
                            // queue the readable JSON.
                            count_params = dataObject.toString();

                            // Device, recharge, health and crash payloads are encrypted with
                            // encryption_tg; the game report uses encryption.
                            String ret = Security.encryption_tg(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                                    null);

                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        // Only a "data" field is sent; no pid or version is added for the
                        // statistics service.
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("data", str);

                        String response = null;
                        boolean isOk = false;
                        // Up to four posts with no wait, counted as in checkLogin; failures are
                        // silent.
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                response = httpClient.post(countuRL, null,
                                        params, null);
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // Turns the reply into counters and queue entries: no reply, a status other
                    // than "1", or a body that is not JSON all count as a failure and queue the
                    // payload.
                    @Override
                    public void onResult(String response) {
                        // No response after all retries counts as a device failure, and the
                        // payload is queued.
                        if (response == null) {
                            KStatistics.upDfail(activity);
                            KStatistics.addNetwork(activity, "1", count_params);
                        } else {
                            // Success needs a JSON body with "status" equal to "1".
                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);
                                String status = jObject.getString("status");
                                // Success only bumps the Dsend counter and queues nothing.
                                if (status.equals("1")) {
                                    KStatistics.upDsend(activity);
                                } else {
                                    Log.d("TAB", "失败呢");
                                    KStatistics.upDfail(activity);
                                    KStatistics.addNetwork(activity, "1",
                                            count_params);
                                }
                            } catch (JSONException e) {
                                // An unreadable reply is treated like a failed send.
                                KStatistics.upDfail(activity);
                                KStatistics.addNetwork(activity, "1", count_params);
                            }

                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Sends the game report to syn/api/game/index.php with device, app, user and an "other" block
     * tagged "app". A failure with no response queues the payload under "2"; a status other than
     * "1" also bumps Gfail; "1" bumps Gsend.
     */
    public void count_enterGame(final KappInfo kappInfo,
                                final KTGuserInfo ktGuserInfo, final Activity activity) {
        // Runs on mActivity and uses it as the Context, ignoring the activity argument.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // Endpoint for game entry reports.
                        String countuRL = COUNT_URL + "syn/api/game/index.php";
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();

                            dataObject.put("device",
                                    KStatistics.getDevice(mActivity));

                            // The app block uses the kapp field; the kappInfo argument is not
                            // read.
                            dataObject.put("app",
                                    KStatistics.getApp(mActivity, kapp));
                            // User data comes from ktGuserInfo, which enterGame sets just before
                            // calling this method.
                            dataObject.put("user",
                                    KStatistics
                                            .getUser(ktGuserInfo, mActivity));
                            dataObject.put("other",
                                    KStatistics.getother("app"));
                            count_params = dataObject.toString();

                            // Encrypted with Security.encryption, unlike the device and recharge
                            // reports, which use encryption_tg.
                            String ret = Security.encryption(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                                    null);

                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("data", str);

                        String response = null;
                        boolean isOk = false;
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                response = httpClient.post(countuRL, null,
                                        params, null);
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // Null replies are queued under "2" without a counter; JSON errors are only
                    // logged, with nothing queued.
                    @Override
                    public void onResult(String response) {

                        // No failure counter is bumped for a missing response, only the queue
                        // entry.
                        if (response == null) {
                            KStatistics.addNetwork(mActivity, "2",
                                    count_params);

                        } else {
                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);

                                String status = jObject.getString("status");
                                // Success needs status "1"; any other value bumps Gfail and queues
                                // the payload.
                                if (status.equals("1")) {
                                    Log.d("TAB", "成功呢");
                                    KStatistics.upGsend(mActivity);
                                } else {
                                    Log.d("TAB", "失败呢");
                                    KStatistics.upGfail(mActivity);
                                    KStatistics.addNetwork(mActivity, "2",
                                            count_params);
                                }

                            } catch (JSONException e) {
                                // A reply that is not JSON is logged only, and the payload is not
                                // queued.
                                KLog.w(e);
                            }

                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Sends a recharge report to syn/api/app/index.php. A status of "1" bumps Asend and deletes
     * the local order row named by the recharge JSON's "corder"; a rejection bumps Afail and
     * queues under "3"; no response queues under "2".
     */
    public void count_Recharge(final KappInfo kappInfo,
                               final JSONObject rechargeJson, final Activity activity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // Endpoint for recharge reports.
                        String countuRL = COUNT_URL + "syn/api/app/index.php";
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();

                            dataObject.put("device",
                                    KStatistics.getDevice(mActivity));

                            dataObject.put("app",
                                    KStatistics.getApp(mActivity, kapp));
                            // The user block is built from ktGuserInfo, the role from the last
                            // enterGame.
                            dataObject.put("user",
                                    KStatistics
                                            .getUser(ktGuserInfo, mActivity));
                            // The recharge JSON from KStatistics.getrecharge is embedded as an
                            // object, not as a string.
                            dataObject
                                    .put("recharge", rechargeJson);
                            dataObject.put("other",
                                    KStatistics.getother("user"));
                            count_params = dataObject.toString();

                            // Encrypted with encryption_tg, like the device report.
                            String ret = Security.encryption_tg(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                                    null);

                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("data", str);

                        String response = null;
                        boolean isOk = false;
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                response = httpClient.post(countuRL, null,
                                        params, null);
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // The three outcomes use different queue types: "2" for no response, "3" for a
                    // rejected status; a reply that is not JSON only bumps Afail.
                    @Override
                    public void onResult(String response) {
                        // A missing response queues the payload under "2", the same type the game
                        // report uses.
                        if (response == null) {
                            KStatistics.addNetwork(mActivity, "2",
                                    count_params);

                        } else {
                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);

                                String status = jObject.getString("status");
                                // On success the order is removed from the local table that
                                // getRecharge fills.
                                if (status.equals("1")) {
                                    Log.d("TAB", "成功呢");
                                    KStatistics.upAsend(mActivity);
                                    // "corder" must be in the recharge JSON; if it is missing, the
                                    // JSONException catch bumps Afail after Asend has already been
                                    // bumped.
                                    KStatistics.deletePerson(mActivity,
                                            rechargeJson.getString("corder"));

                                } else {
                                    // A rejected report bumps Afail and is queued under "3".
                                    Log.d("TAB", "失败呢");
                                    KStatistics.upAfail(mActivity);
                                    KStatistics.addNetwork(mActivity, "3",
                                            count_params);
                                }

                            } catch (JSONException e) {
                                // An unreadable reply bumps Afail but is not queued.
                                KLog.w(e);
                                KStatistics.upAfail(mActivity);
                            }

                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Sends a health report to syn/api/health/index.php with device, app, the health JSON and an
     * "other" block tagged "health". Its replies bump the same Asend and Afail counters as
     * recharge reports, and nothing is queued for a resend.
     */
    public void count_Health(final JSONObject kLog, final JSONObject json,
                             final Activity activity) {

        // Runs on mActivity's UI thread and uses mActivity as the Context, not the activity
        // argument.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // Endpoint for health reports.
                        String countuRL = COUNT_URL
                                + "syn/api/health/index.php";
                        String str = "";
                        try {
                            JSONObject dataObject = new JSONObject();
                            dataObject.put("device",
                                    KStatistics.getDevice(mActivity));

                            dataObject.put("app",
                                    KStatistics.getApp(mActivity, kapp));
                            // The json argument is embedded as the "health" object; kLog is not
                            // read.
                            dataObject.put("health", json);
                            dataObject.put("other",
                                    KStatistics.getother("health"));

                            // count_params is not updated here, so it keeps the previous report's
                            // payload.
                            String ret = Security.encryption_tg(getInstance()
                                    .getPlatformKey(), dataObject.toString(),
                                    null);

                            KLog.d(KLog.Tag.QUICKEY, " login encryption: "
                                    + ret);
                            if (ret != null) {
                                str = ret;
                            }
                        } catch (JSONException e1) {
                            KLog.w(e1);
                        }

                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();

                        params.put("data", str);

                        String response = null;
                        boolean isOk = false;
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                response = httpClient.post(countuRL, null,
                                        params, null);
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // A null response is ignored; a status of "1" bumps Asend, any other status or
                    // unreadable JSON bumps Afail.
                    @Override
                    public void onResult(String response) {
                        // No retry queue exists for health reports.
                        if (response != null) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                String status = jObject.getString("status");
                                // Uses the recharge counters Asend and Afail, not a separate
                                // health counter.
                                if (status.equals("1")) {
                                    Log.d("TAB", "健康成功呢");
                                    KStatistics.upAsend(mActivity);
                                } else {
                                    Log.d("TAB", "健康失败呢");
                                    KStatistics.upAfail(mActivity);
                                }

                            } catch (JSONException e) {

                                // JSON parse errors count as a health failure.
                                KLog.w(e);
                                KStatistics.upAfail(mActivity);

                            }
                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Resends queued statistics records as one batch to syn/api/network/index.php. Success deletes
     * those records from the local queue; any failure bumps Nfail and updates them in place.
     */
    public void count_network(final JSONArray json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MyAsyncTas assyncTask = new MyAsyncTas(mActivity,
                        mNeedAnimation, "TG_enterGame", new KRunnable() {

                    @Override
                    public String getResponse() {
                        // Endpoint for the batch resend of queued records.
                        String countuRL = COUNT_URL
                                + "syn/api/network/index.php";
                        String str = "";
                        JSONObject dataObject = new JSONObject();

                        // The whole array is encrypted with encryption_array; no device or app
                        // wrapper is added.
                        String ret = Security.encryption_array(getInstance()
                                .getPlatformKey(), json.toString(), null);

                        KLog.d(KLog.Tag.QUICKEY, " login encryption: " + ret);
                        if (ret != null) {
                            str = ret;
                        }
                        // count_params is set to the array text, replacing the last single
                        // report's payload.
                        count_params = json.toString();

                        KHttpClient httpClient = new KHttpClient();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("data", str);

                        String response = null;
                        boolean isOk = false;
                        int tryTime = 3;
                        while (!isOk) {
                            if (tryTime < 0) {
                                break;
                            }
                            tryTime--;
                            try {
                                response = httpClient.post(countuRL, null,
                                        params, null);
                                isOk = true;

                                KLog.d(KLog.Tag.QUICKEY,
                                        "MyAsyncTas logincheck getResponse: "
                                        + response);
                            } catch (HttpException e) {
                            }
                        }
                        return response;
                    }

                    @Override
                    public void onCancel() {

                    }

                    // The reply decides the fate of every record in json at once: status "1"
                    // deletes them all; no response, another status or bad JSON keeps them all.
                    @Override
                    public void onResult(String response) {
                        // No response bumps Nfail and calls updateNetwork on the whole batch.
                        if (response == null) {
                            KStatistics.upNfail(mActivity);
                            KStatistics.updateNetwork(mActivity, json);

                        } else {

                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);

                                String status = jObject.getString("status");
                                // Success deletes the resent records from the queue and bumps
                                // Nsend.
                                if (status.equals("1")) {
                                    Log.d("TAB", "成功呢");
                                    KStatistics.upNsend(mActivity);
                                    // deleteNetwork receives the same array that was sent, so it
                                    // removes exactly those records.
                                    KStatistics.deleteNetwork(mActivity, json);

                                } else {
                                    Log.d("TAB", "失败呢");
                                    KStatistics.upNfail(mActivity);
                                    KStatistics.updateNetwork(mActivity, json);
                                }

                            } catch (JSONException e) {

                                // A reply that is not JSON is treated like a rejection.
                                KStatistics.upNfail(mActivity);
                                KStatistics.updateNetwork(mActivity, json);
                                KLog.w(e);
                            }
                        }
                    }
                });
                assyncTask.execute();
            }
        });
    }

    /**
     * Returns the app key read in setNeadParams, or null before then.
     */
    @Override
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Role info from the last enterGame with statistics on; the game, recharge and crash payloads
     * read it, and it stays null until then.
     */
    KTGuserInfo ktGuserInfo;

    /**
     * No-op override.
     */
    @Override
    public void onOpenGl(String ogengl, String miragever) {

    }

    /**
     * Recharge info put into the crash payload under "recharge"; JSONObject.put removes the key
     * when the value is null.
     */
    JSONObject kRechargeInfo;

    /**
     * Records a crash for a later resend: it builds device, app, user, recharge, crash and "other"
     * blocks, stores the plain text in count_params, and queues it under "4" when kapp exists.
     * Nothing is sent at this point; the record goes out with the next enterGame batch.
     */
    @Override
    public void onCatchCrash(Thread thread, Throwable e, Context ctx) {
        try {
            // Uses the Context passed in, since a crash may happen with no usable mActivity.
            JSONObject dataObject = new JSONObject();
            dataObject.put("device", KStatistics.getDevice(ctx));
            dataObject.put("app", KStatistics.getApp(ctx, kapp));
            dataObject.put("user", KStatistics.getUser(ktGuserInfo, ctx));
            // While kRechargeInfo is null this put leaves no "recharge" key.
            dataObject.put("recharge", kRechargeInfo);
            // KStatistics.crash builds the crash block from "0" and the Throwable.
            dataObject.put("crash", KStatistics.crash("0", e));
            dataObject.put("other", KStatistics.getother("crash"));

            // The encrypted text is only logged; the plain JSON is what gets queued.
            String ret = Security.encryption_tg(getInstance()
                    .getPlatformKey(), dataObject.toString(),
                    null);
            // count_params is set after encryption, so a JSONException above leaves the previous
            // payload in it.
            count_params = dataObject.toString();
            KLog.d(KLog.Tag.QUICKEY, " login encryption: " + ret);

        } catch (JSONException e1) {
            KLog.w(e1);
        }
        // kapp is set only by count_init, so crashes before statistics start are not queued.
        if (kapp != null) {
            // Queued under type "4"; enterGame's batch resend later sends it with the other queued
            // records.
            KStatistics.addNetwork(ctx, "4", count_params);
        }

    }

    /**
     * Decides whether statistics run, using a local status row. When the row's counter is below
     * 10, it increments the counter and starts statistics if the stored status is "1"; at 10 or
     * more, or when no row exists, it asks the status server. It returns true only when count_init
     * was started by the local row; answers that come from the server return false and start
     * statistics later.
     */
    public boolean IsCountStatus(final Activity activity) {
        // Opening a writable database and closing it again makes sure the database and its tables
        // exist before the DAO reads them.
        DBOpenHelper dbHelper = new DBOpenHelper(activity);
        dbHelper.getWritableDatabase();
        dbHelper.close();
        // The DAO opens its own connection to the database created above.
        KCountStatuService countStatusService = new KCountStatusDAO(activity);
        // A null filter is passed to listStatusMaps to select the rows.
        List<Map<String, String>> datas = countStatusService.listStatusMaps(null);
        // An existing row is handled locally, or by the server once its counter reaches 10; an
        // empty table starts a first registration.
        if (!datas.isEmpty()) {

            JSONObject jsonObject = null;

            try {
                // Each row is parsed, and only the last one is kept in jsonObject.
                Iterator<Map<String, String>> rows = datas.iterator();
                while (rows.hasNext()) {

                    String row = rows.next() + "";
                    System.out.println(row);
                    // The row's Map string form is parsed as JSON, the same technique enterGame
                    // uses for network rows.
                    jsonObject = new JSONObject(row);

                }
                // kcount and kstatus are stored as text and parsed with Integer.valueOf.
                String kcount = jsonObject.getString("kcount");
                // Trace: kcount "3" with kstatus "1" is rewritten as kstatus "1" and count 4 and
                // returns true; once the row reads "10", the server is asked instead.
                if (Integer.valueOf(kcount) < 10) {
                    // The next count is written back before statistics start.
                    int nextKcount = Integer.valueOf(kcount) + 1;
                    String kstatus = jsonObject.getString("kstatus");
                    // The update arguments are the unchanged kstatus, the new count and 1.
                    Object[] args = {kstatus, nextKcount, 1};
                    countStatusService.updateStatus(args);// 更新
                    // Only a stored status of 1 starts statistics from the local row; any other
                    // status returns false without asking the server.
                    if (Integer.valueOf(kstatus) == 1) {
                        count_init(activity);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Reaching 10 calls asks the server again; its reply rewrites the row with
                    // count 1, which starts the next cycle of ten local checks.
                    CountStatus(jsonObject, activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // A new row stores the app key, platform id, app version name, count 0 and 1.
            Object[] args = {getInstance().getAppKey(), mPlatform.getPlatformID(), KStatistics.getAppVersionName(activity), 0, 1};
            countStatusService.addStatus(args);
            // The server request uses the same id, channel and app version that were just stored.
            JSONObject json = new JSONObject();
            try {
                json.put("id", getInstance().getAppKey());
                json.put("channel", mPlatform.getPlatformID());
                json.put("pakgever", KStatistics.getAppVersionName(activity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first run always asks the server, and its reply decides whether count_init runs.
            CountStatus(json, activity);
        }
        // Reached on first registration, after the server is asked, and after a JSON error on an
        // existing row.
        return false;
    }

    /**
     * Posts id, channel and pakgever as a plain form to syn/api/status/index.php. A status of "1"
     * starts statistics through count_init(mActivity); any other status turns IsCount off. Either
     * way the local row is rewritten with the returned status and count 1.
     */
    public void CountStatus(final JSONObject json, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity argument is used for the UI thread and the task's Context.
                MyAsyncTas assyncTask = new MyAsyncTas(activity,
                        mNeedAnimation, "CountStatus", new KRunnable() {

                    @Override
                    public String getResponse() {
                        try {
                            // Unlike the other requests, this one is not encrypted: three plain
                            // form fields, UTF-8 URL-encoded.
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            NameValuePair idParam = new BasicNameValuePair("id",
                                    json.getString("id"));
                            NameValuePair channelParam = new BasicNameValuePair("channel",
                                    json.getString("channel"));
                            NameValuePair versionParam = new BasicNameValuePair(
                                    "pakgever", json.getString("pakgever"));
                            params.add(idParam);
                            params.add(channelParam);
                            params.add(versionParam);
                            // The form is encoded as UTF-8.
                            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
                                    params, "UTF-8");
                            // A new DefaultHttpClient is created for this request and its
                            // connection manager is shut down after the body is read.
                            HttpClient client = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(COUNT_URL
                                    + "syn/api/status/index.php");
                            httppost.setEntity(urlEncodedFormEntity);
                            // The body is read whatever the HTTP status code is.
                            HttpResponse response = client.execute(httppost);
                            InputStream in = response.getEntity().getContent();
                            // Stores the body in post, the variable this method returns; on any
                            // exception the stack trace is printed and post is returned with
                            // whatever value it already had.
                            post = readString(in);
                            in.close();
                            client.getConnectionManager().shutdown();
                            System.out.println(post + "post====");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null result leaves the status row and IsCount unchanged.
                        return post;

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onResult(String response) {
                        // Only a non-null body with a "status" key updates the row; a JSON error
                        // is logged and changes nothing.
                        if (response != null) {
                            KCountStatuService countStatusService = new KCountStatusDAO(
                                    activity);
                            JSONObject jObject;
                            try {
                                jObject = new JSONObject(response);

                                String status = jObject.getString("status");
                                // Status "1" enables statistics; the row is rewritten with status
                                // "1" and count 1 after count_init has started.
                                if (status.equals("1")) {
                                    Log.d("TAB", "错误成功呢");

                                    // The row gets the server's status, count 1 and 1, so the next
                                    // nine IsCountStatus calls work locally.
                                    Object[] args = {jObject.getString("status"), 1, 1};
                                    // count_init receives mActivity, not this method's activity
                                    // argument, so mActivity must already be set.
                                    count_init(mActivity);
                                    countStatusService.updateStatus(args);// 更新

                                } else {
                                    // Any other status disables the enterGame statistics and
                                    // stores that status, so later local checks return false until
                                    // the counter reaches 10 again.
                                    IsCount = false;
                                    Object[] args = {jObject.getString("status"), 1, 1};
                                    countStatusService.updateStatus(args);// 更新
                                }

                            } catch (JSONException e) {
                                KLog.w(e);
                            }
                        }
                    }
                });
                assyncTask.execute();
            }
        });

    }

    /**
     * Reads a stream to its end and decodes it as UTF-8. The caller closes the stream.
     */
    protected String readString(InputStream in) throws Exception {
        // Reads 1 KB at a time; the buffer size only sets how many reads a long body takes.
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Collects raw bytes until read returns -1, so a short read never ends the loop early.
        while (true) {
            int read = in.read(buf);
            if (read == -1) {
                break;
            }
            bout.write(buf, 0, read);
        }
        // All bytes are decoded in one pass at the end, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return new String(bout.toByteArray(), "UTF-8");
    }

}
