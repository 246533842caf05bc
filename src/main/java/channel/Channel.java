package channel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.mireto.quickey.callback.KExitCallback;
import com.mireto.quickey.callback.KLoginCallback;
import com.mireto.quickey.callback.KLogoutCallback;
import com.mireto.quickey.callback.KPayCallback;
import com.mireto.quickey.callback.KPlatformInitCallback;
import com.mireto.quickey.platform.AbsPlatform;
import com.mireto.quickey.platform.bean.KOrderInfo;
import com.mireto.quickey.platform.bean.KPayInfo;
import com.mireto.quickey.platform.bean.KRoleInfo;
import com.mireto.quickey.platform.bean.KUserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends AbsPlatform {
    private Activity mActivity;
    private boolean isFloating;
    private KLogoutCallback mKlogoutCallback;
    /**
     * Chooses the obb extraction path in init and is also passed to the SDK's init. It starts
     * true, and nothing in this class sets it false.
     */
    private boolean isobb = true;
    private ProgressDialog mProgressDialog;

    /**
     * Set true only on a successful LOGIN response. It is cleared as soon as logout() is called,
     * before the SDK confirms.
     */
    private boolean mIsLogin = false;
    private KLoginCallback kLoginCallback;
    private KPayCallback kPayCallback;
    private KPlatformInitCallback kPlatformInitCallback;
    /**
     * Role saved by enterGame. pay reads its name and level from here, so enterGame has to run
     * before pay.
     */
    private KRoleInfo kRoleInfo;

    private KExitCallback mExitCallback;
    private GBSdkAPI gbSdkAPI = GBSdkAPI.getInstance();

    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Saved by pay so the later PAY response can build the order info. Only the latest order is
     * kept, so a second pay before the first answer replaces both values.
     */
    private String mInnerOrderId;
    private String mCustomDefine;


    @Override
    public void setParam(JSONObject param, boolean isLandscape, boolean isDebug) {

    }

    @Override
    public int getInitLocation() {
        return 1;
    }

    @Override
    public String getPlatformVersion() {
        return "6.0.6";
    }

    @Override
    public String getPlatformID() {
        // Also appended as the last field of payextinfo in pay.
        return "heimanewand";
    }

    @Override
    public boolean isLogin() {
        return mIsLogin;
    }

    @Override
    public void onRestart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        // Forwarded to the SDK together with the activity, while most other hooks only record the
        // activity.
        gbSdkAPI.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mActivity = activity;
        gbSdkAPI.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDestory(Activity activity) {
        mActivity = activity;
        // Removes the listener registered in init, so SDK responses after this no longer reach the
        // stored callbacks.
        gbSdkAPI.unregisteredCallback(igbCallback);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        mActivity = activity;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void init(Application application, KPlatformInitCallback kPlatformInitCallback) {

    }

    @Override
    public void init(Activity activity, KPlatformInitCallback callback) {
        mActivity = activity;
        kPlatformInitCallback = callback;
        gbSdkAPI = GBSdkAPI.getInstance();
        gbSdkAPI.registeredCallback(igbCallback);
        if (isobb) {
            todoinitobb(kPlatformInitCallback, mActivity);
        } else {
            todoinit();
        }

    }

    public void todoinitobb(final KPlatformInitCallback kPlatformInitCallback, final Activity activity) {
        // Built here but shown only when UNZIP_START arrives. setMax(100) matches the 0 to 100
        // percent sent with UNZIP_RUNNING.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    // 设置水平进度条
        mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle("loading");
        mProgressDialog.setMessage("Resource load does not consume traffic");
        // Without mounted external storage the resources cannot be placed, so init fails at once.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            try {
                // projectPath names the resource folder under the external storage root, and
                // mainFileName names a file inside it. A missing asset raises IOException and
                // fails init.
                InputStream is = activity.getAssets().open("config.properties");
                Properties properties = new Properties();
                properties.load(is);
                is.close();
                String projectPath = properties.getProperty("projectPath");
                String mainFileName = properties.getProperty("mainFileName");

                File resDir = new File(sdPath, projectPath);
                if (!resDir.exists()) {
                    resDir.mkdirs();
                }
                String packageName = activity.getPackageName();
                // versionCode forms the obb file name, while versionName is matched against the
                // marker file. A failing getPackageInfo raises NameNotFoundException and fails
                // init.
                String versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(packageName, 0).versionCode);

                String versionName = String.valueOf(activity.getPackageManager().getPackageInfo(packageName, 0).versionName);
                // The marker file is hidden: for projectPath "game" it is game/.game.xml.
                File versionFile = new File(resDir, "." + projectPath + ".xml");
                File mainFile = new File(resDir, mainFileName);
                // Re-extracts when the marker is missing, when its version text differs from
                // versionName ignoring case, or when the main file is gone. getXml returns null on
                // any read failure, which never equals the version, so an unreadable marker also
                // triggers extraction.
                if (!versionFile.exists() || !versionName.equalsIgnoreCase(ObbUtil.getXml(versionFile, "version")) || !mainFile.exists()) {
                    File expPath = new File(sdPath + "/Android/obb/" + packageName);

                    // For versionCode 12 and package com.example.app, the file is
                    // Android/obb/com.example.app/main.12.com.example.app.obb.
                    File obbFile = new File(expPath, "main." + versionCode + "." + packageName + ".obb");
                    Log.i("ggfs", "init: main." + versionCode + "." + packageName + ".obb");
                    if (obbFile.exists()) {

                        // Returns right after extraction starts, keeping the source obb (last
                        // argument false). Init then continues from mHandler.
                        ObbUtil.unZipFileWithProgress(obbFile, resDir.getAbsolutePath(), mHandler, false);
                    } else {
                        Toast.makeText(mActivity, "没有找到obb文件", Toast.LENGTH_LONG).show();
                        kPlatformInitCallback.initFailed("初始化失败");
                    }

                } else {
                    // The resources are current, so the SDK starts without showing the dialog.
                    todoinit();
                }
            } catch (IOException e) {
                e.printStackTrace();
                kPlatformInitCallback.initFailed("初始化失败");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                kPlatformInitCallback.initFailed("初始化失败");
            } catch (ZipException e) {
                e.printStackTrace();
                kPlatformInitCallback.initFailed("初始化失败");
            }
        } else {
            Toast.makeText(mActivity, "not found sd", Toast.LENGTH_LONG).show();
            kPlatformInitCallback.initFailed("初始化失败");
        }
    }


    /**
     * Starts the SDK with the app credentials and public key. The outcome arrives later as an INIT
     * response in igbCallback, which reports it to kPlatformInitCallback.
     */
    public void todoinit() {
        gbSdkAPI.init(mActivity, "YOUR_APP_ID", "YOUR_APP_KEY",
                "MXM", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApeuDT2RVXW8fy4pT8JUG2sbnFEPGiduyUh4ZoSpNrXT6U5A92WUpT+T5WdJDBgTEu8HPtPMJIeOK7+u8vnhJ1jPbUdRYYFgJbMTw9GKa0CE/XQuFN0pvkOwz1d2rNc1oRx3nhSkmB/WnndQfyB4c3BxGzOrH4Ouecja9Bjl9ym3NMh5Fz2OjOFcyHeC2uOO+v4AQQxGPZ3bsQXo00BjJh/XrLWvH1xafwO6OSdgpFVEUcg23ljQZIStiYZyzb3wdcHzyTjK9JVJ55iF8wsXL9Wt8mZccV28AyZJJlKlu0rRXogY+R9jho/f8BxPipxNsENyEAp/9HGlr0hoeWBwzXQIDAQAB",1,isobb);


    }

    @Override
    public void login(KLoginCallback callback) {
        Log.e("channelll", "login");
        // Reports the loading stage to the SDK before asking it to log in. The result arrives as a
        // LOGIN response handled in igbCallback.
        GBSdkAPI.getInstance().event3AfterLoading();
        gbSdkAPI.login();
        kLoginCallback = callback;
    }

    @Override
    public void logout(KLogoutCallback callback) {
        // Cleared before the SDK confirms, so isLogin reports false even while the logout is still
        // pending.
        mIsLogin = false;
        // Kept until the LOGOUT response, which calls it once and then clears it.
        mKlogoutCallback = callback;
        gbSdkAPI.logout();

    }

    @Override
    public void pay(String innerOrderId, String notifyUrl, KPayInfo kPayInfo, KPayCallback callback) {
        // Stored for the PAY response in igbCallback. The role name and level below come from
        // kRoleInfo, set by enterGame.
        kPayCallback = callback;
        Bundle payParams = new Bundle();
        mInnerOrderId = innerOrderId;
        mCustomDefine = kPayInfo.getCustom_define();
        Log.e("channel", innerOrderId);
        // The amount is count times price, truncated to an int: 2 items at 4.99 give 9.98, which
        // is sent as "9".
        payParams.putString("amount", String.valueOf((int) (kPayInfo.getProduct_count() * kPayInfo.getProduct_price())));
        payParams.putString("serverId", kPayInfo.getServer_ID());
        payParams.putString("roleName", kRoleInfo.getRole_name());
        payParams.putString("roleLevel", String.valueOf(kRoleInfo.getRole_rank()));
        payParams.putString("debug_mode", "false");
        payParams.putString("sku", kPayInfo.getProduct_ID());
        payParams.putString("productName", kPayInfo.getProduct_name());
        payParams.putString("orderNumber", innerOrderId);
        // Packed as sku|innerOrderId|platformID, for example gem100|A123|heimanewand.
        String extInfo = kPayInfo.getProduct_ID() + "|" + innerOrderId + "|" + getPlatformID();
        Log.e("channel", extInfo);
        payParams.putString("payextinfo", extInfo);
        gbSdkAPI.pay(payParams);
    }

    @Override
    public boolean hasExitPage() {
        return false;
    }

    @Override
    public void exitPage(KExitCallback callback) {
        mExitCallback = callback;
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public void userCenter() {

    }

    @Override
    public void antiAddiction() {

    }

    @Override
    public void realNameSignIn() {

    }

    @Override
    public void showPausePage() {
    }

    @Override
    public boolean hasBBS() {
        return false;
    }

    @Override
    public void enterBBS() {

    }

    @Override
    public boolean hasFeedBack() {
        return false;
    }

    @Override
    public void userFeedBack() {

    }

    @Override
    public void createRole(KRoleInfo kRoleInfo) {
        gbSdkAPI.logCreateRoleEvent();
    }

    @Override
    public void roleUpgrade(KRoleInfo kRoleInfo) {
        // Sends the new role level to the SDK as a string.
        gbSdkAPI.logAchievedLevelEvent(String.valueOf(kRoleInfo.getRole_rank()));
    }

    @Override
    public void enterGame(KRoleInfo roleInfo) {
        // Stored for pay, which reads the role name and level from it.
        kRoleInfo = roleInfo;
        GBStatisticsParames gbStatisticsParames = new GBStatisticsParames();
        gbStatisticsParames.setRoleName(roleInfo.getRole_name());
        gbStatisticsParames.setRoleId(roleInfo.getRole_ID());
        gbStatisticsParames.setServerId(roleInfo.getServer_ID());
        gbStatisticsParames.setRoleLevel(String.valueOf(roleInfo.getRole_rank()));
        // Reports the role name, id, server and level to the SDK as the role enters the game.
        gbSdkAPI.doEnterGame(gbStatisticsParames);

    }

    @Override
    public void submitExtendData(KRoleInfo kRoleInfo) {

    }

    @Override
    public void showBalance() {

    }

    @Override
    public String PakgeName() {
        return null;
    }

    @Override
    public String Pcustom() {
        return null;
    }

    @Override
    public String ProductVersion() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void showFloatView() {
        isFloating = true;
    }

    private void hideFloatView() {
        isFloating = false;
    }


    /**
     * Bound to the main looper, so messages from ObbUtil's progress thread update the dialog on
     * the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ObbUtil.UNZIP_START:
                    mProgressDialog.show();
                    break;
                case ObbUtil.UNZIP_RUNNING:
                    Bundle bundle = msg.getData();
                    // The percent runs from 0 to 100, matching the dialog's maximum.
                    int percent = bundle.getInt(ObbUtil.PERCENT);
                    mProgressDialog.setProgress(percent);
                    break;
                case ObbUtil.UNZIP_END:
                    mProgressDialog.dismiss();
                    // Extraction has finished, so the SDK is started now.
                    todoinit();
                    break;
                case ObbUtil.UNZIP_ERR:
                    mProgressDialog.dismiss();
                    // Extraction failed, so init ends here without starting the SDK.
                    kPlatformInitCallback.initFailed("初始化失败");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Single listener for every SDK response. Each case takes the matching result and calls the
     * callback saved by the request that started it.
     */
    public IGBCallback igbCallback = new IGBCallback() {
        @Override
        public void onResponse(Result result) {
            switch (result.getType()) {
                case INIT://初始化回调逻辑
                    InitResult initResult = (InitResult) result;
                    // Code 0 reports success. Another code reports a failure while init has not
                    // succeeded yet; a later re-init (after a login error) keeps the game's state.
                    if (initResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        // Reports the pre-loading stage to the SDK before telling the game that
                        // init succeeded.
                        GBSdkAPI.getInstance().event2BeforeLoading();
                        kPlatformInitCallback.initSuccess();
                    } else if (!GBHttpHelper.getInstance().isInit) {
                        kPlatformInitCallback.initFailed(initResult.getMessage());
                    }
                    break;
                case LOGIN://登录回调逻辑
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult.getCode() == GBConstants.RESPONSE_SUCCESS) {

                        // The user id fills both id fields, and the token comes from the SDK. The
                        // sign and timestamp go into the extra JSON passed with the user info.
                        KUserInfo kUserInfo = new KUserInfo(loginResult.getUserId(), loginResult.getUserId(), "", loginResult.getToken(), "", "");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sign", loginResult.getSign());
                            jsonObject.put("time", loginResult.getTimeStamp());

                        } catch (JSONException e) {
                            // A failed put only leaves the JSON incomplete; login is still
                            // reported as successful.
                            e.printStackTrace();
                        }
                        mIsLogin = true;
                        kLoginCallback.onSuccess(kUserInfo, jsonObject, true);

                    } else {
                        kLoginCallback.onFailed("");
                    }

                    break;
                case PAY://支付回调逻辑
                    // Reads the PayResult singleton, not the result argument. On success, the
                    // saved mInnerOrderId, the SDK's order id and the saved custom data form the
                    // order info.
                    PayResult payResult = PayResult.getInStance();
                    if (payResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        kPayCallback.onSuccess(new KOrderInfo(mInnerOrderId, payResult.getNortalioOrderId(), mCustomDefine, "1"));
                    } else {
                        kPayCallback.onFailed("");
                    }
                    break;
                case LOGOUT://登出回调逻辑
                    // A LOGOUT with a non-success code is ignored and reaches no callback.
                    if (result.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        // After logout() has been called, responses go to its callback. Otherwise
                        // the logout came from the SDK side and is reported through onUserLogout.
                        // The callback answers that one logout() only, so a later logout from
                        // the SDK side (float panel) is reported through onUserLogout again.
                        if (mKlogoutCallback != null) {
                            mKlogoutCallback.onSuccess();
                            mKlogoutCallback = null;
                        } else if (kPlatformInitCallback != null) {
                            kPlatformInitCallback.onUserLogout();
                        }
                    }
                    break;
            }

        }

        @Override
        public void onError(Exception e) {

        }
    };
    int i = 0;

}
