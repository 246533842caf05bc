/*
 * Demo screen that drives the SDK singleton from six buttons: initialize, log in, start a
 * purchase, report entering the game, report role creation and report a role level. Button taps go
 * through onClick, which checks the shared GBHttpHelper state before calling into GBSdkAPI.
 * Results come back asynchronously through mGbCallback, which writes them into txtContent. The
 * callback is registered in onCreate and removed in onDestroy, and onResume and onPause are
 * forwarded so the SDK follows the activity lifecycle.
 */
package com.nortalio.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;

public class MainAc extends BaseActivity implements View.OnClickListener {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    Button btn_init;
    Button btn_login;
    Button btn_google_pay;
    Button btn_in_game;
    Button btn_create_role;
    Button btn_role_level;
    TextView txtContent;
    EditText edit_acct, edit_pwd;

    /**
     * Process-wide SDK instance obtained in onCreate; every button action and lifecycle forward
     * goes through it, so it must be set before any click arrives.
     */
    GBSdkAPI gbSdkAPI;

    AppEventsLogger logger;

    /**
     * Starts empty and is replaced only by a successful INIT response, so it stays empty when
     * initialization fails or has not run.
     */
    String accessToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        // findViewById
        btn_init = (Button) findViewById(R.id.btn_init);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_google_pay = (Button) findViewById(R.id.btn_google_pay);
        btn_in_game = (Button) findViewById(R.id.btn_in_game);
        btn_create_role = (Button) findViewById(R.id.btn_create_role);
        btn_role_level = (Button) findViewById(R.id.btn_role_level);
        btn_init.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_google_pay.setOnClickListener(this);
        btn_in_game.setOnClickListener(this);
        btn_create_role.setOnClickListener(this);
        btn_role_level.setOnClickListener(this);
        txtContent = (TextView) findViewById(R.id.txtContent);
        edit_acct = (EditText) findViewById(R.id.edit_acct);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        gbSdkAPI = GBSdkAPI.getInstance();
        // mGbCallback is a field initializer, so it already exists here; registering before any
        // click gives INIT and LOGIN responses a listener.
        gbSdkAPI.registeredCallback(mGbCallback);
        logger = AppEventsLogger.newLogger(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Buttons are told apart by view id; an id matching no branch is ignored.
        if (vId == R.id.btn_init) {
            gbSdkAPI.init(MainAc.this, "YOUR_GAME_CLIENT_ID", "YOUR_GAME_CLIENT_SECRET", "KWU", "", 0, true);
        } else if (vId == R.id.btn_login) {
            // Once the helper reports a logged-in session, the tap only shows a toast, so a second
            // tap starts no new login flow.
            if (GBHttpHelper.getInstance().isLogin) {
                //  登入完成圖示真的登入完成,再次點新登入按鈕,該按鈕則無作用（設個提示「你已登入」即可)
                CustomerToast.showToast(MainAc.this, "會員已登入");
            } else {
                // A null gameCode on the helper is taken to mean init has not completed, so each
                // SDK action in this method is blocked with the same toast until then.
                if (GBHttpHelper.getInstance().gameCode == null) {
                    CustomerToast.showToast(MainAc.this, "尚未初始化");
                } else {
                    test_common_login();
                }
            }
        } else if (vId == R.id.btn_google_pay) {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(MainAc.this, "尚未初始化");
            } else {
                test_google_getorderID();
            }
        } else if (vId == R.id.btn_in_game) {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(MainAc.this, "尚未初始化");
            } else {
                test_TjEnterGame();
            }
        } else if (vId == R.id.btn_create_role) {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(MainAc.this, "尚未初始化");
            } else {
                gbSdkAPI.logCreateRoleEvent();
            }
        } else if (vId == R.id.btn_role_level) {
            if (GBHttpHelper.getInstance().gameCode == null) {
                CustomerToast.showToast(MainAc.this, "尚未初始化");
            } else {
                gbSdkAPI.logAchievedLevelEvent("3");
            }
        }
    }


    private void test_common_login() {
        gbSdkAPI.login();
    }

    private void test_google_getorderID() {
        // Purchase parameters are keyed by GBConstants.ParamKey names, with the amount sent as a
        // string rather than a number.
        Bundle params = new Bundle();
        params.putString(GBConstants.ParamKey.GB_AMOUNT, "30"); // 購買的金額
        params.putBoolean(GBConstants.ParamKey.GB_DEBUG_MODE, false);// 後台沙盒測試 True, 其他情況一律 false
        params.putString(GBConstants.ParamKey.GB_GOOGLE_SKUID, "bwu_60_gold");// 商品id
        params.putString(GBConstants.ParamKey.GB_PRODUCT_NAME, "商品名称");// 商品名称
        params.putString(GBConstants.ParamKey.GB_ORDERNUMBER, "订单号0000001");// 订单号
        params.putString(GBConstants.ParamKey.GB_PAY_EXTINFO, "扩展透传信息");// 扩展透传信息

        gbSdkAPI.pay(params);
    }


    private void test_TjEnterGame() {
        // Role data for the enter-game statistics report; every field, including the ids and
        // level, is set as a string.
        GBStatisticsParames param = new GBStatisticsParames();
        param.setRoleName("test1"); // 角色名
        param.setRoleId("1"); // 角色ID 参数呼叫给予的字符串
        param.setServerId("1001"); // 区服ID 参数呼叫给予的字符串
        param.setRoleLevel("1"); // 角色等级 参数呼叫给予的字符串
        gbSdkAPI.doEnterGame(param);
    }

    /**
     * Handles responses for all SDK calls; only INIT and LOGIN are acted on, and every other type
     * falls to default and is dropped.
     */
    @SuppressLint("SetTextI18n")
    IGBCallback mGbCallback = new IGBCallback() {
        @Override
        public void onResponse(Result result) {
            switch (result.getType()) {
                case INIT: {
                    // The cast relies on the SDK delivering an InitResult whenever the type is
                    // INIT.
                    InitResult initResult = (InitResult) result;
                    if (initResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        // Only a RESPONSE_SUCCESS code stores and shows the token; any other code
                        // leaves the field and the screen unchanged.
                        accessToken = initResult.getAccessAoken();
                        txtContent.setText(accessToken);
                        Log.e("accessToken", accessToken);
                    }
                }
                break;
                case LOGIN:
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult.getCode() == GBConstants.RESPONSE_SUCCESS) {
                        // On success the message, user id and user name are shown on three lines;
                        // on any other code only the message is shown, and both paths log the full
                        // result.
                        txtContent.setText(loginResult.getMessage() + "\n" + loginResult.getUserId() + "\n" + loginResult.getUserName());
                        Log.e("loginResult", loginResult.toString());
                    } else {
                        txtContent.setText(loginResult.getMessage());
                        Log.e("loginResult", loginResult.toString());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
            // Any SDK exception replaces the display with the fixed GBString.ERROR text rather
            // than the exception message.
            e.printStackTrace();
            txtContent.setText(GBConstants.GBString.ERROR);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told after the framework's own resume and pause, keeping it in step with the
        // activity.
        gbSdkAPI.onResume(MainAc.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gbSdkAPI.onPause(MainAc.this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the SDK stops calling into a destroyed
        // activity whose views are gone.
        gbSdkAPI.unregisteredCallback(mGbCallback);
    }
}
