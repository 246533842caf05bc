/*
 * Activity that delivers the user's Facebook ID to the SDK's listeners through
 * GBSdkAPI.notifyChanged and then finishes. A cached GBSdkAPI.facebookID is returned at once.
 * Otherwise a Facebook login asking for the email permission is started, and its success, cancel
 * or error outcome is reported. A successful login also stores the ID in GBSdkAPI, so later
 * launches skip the login.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortalio.sdk.R;
import com.nortalio.sdk.callback.FBIDResult;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.log.GBLog;

import java.util.Arrays;

public class NortalioFBID extends Activity{

    private NortalioFBID mActivity;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nortalio_fbid);
        mActivity = NortalioFBID.this;
        Log.d("CH_log", "getFbID");

        // One result object is reused for whichever outcome occurs, and status is set only for
        // cancel and failure.
        final FBIDResult fbidResult = new FBIDResult();
        fbidResult.setType(GBConstants.GBCallbackType.FBID);

        if(GBSdkAPI.getInstance().facebookID != null){
            Log.d("CH_log", "facebookID != null");
            fbidResult.setCode(GBConstants.RESPONSE_SUCCESS);
            fbidResult.setMessage("返回成功");
            fbidResult.setFacebookID(GBSdkAPI.getInstance().facebookID);
            GBSdkAPI.notifyChanged(fbidResult);
            mActivity.finish();
        }else{
            Log.d("CH_log", "facebookID == null");
            // Registering after the login starts still works, because the Facebook result only
            // arrives through onActivityResult after onCreate has returned.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            GBLog.i("facebook getUserID success" + loginResult.toString());
                            Log.d("CH_log", "loginResult fb UserId : " + loginResult.getAccessToken().getUserId());
                            // Cached in the shared SDK instance, so the cached branch above
                            // returns it next time without logging in again.
                            GBSdkAPI.getInstance().facebookID = loginResult.getAccessToken().getUserId();

                            fbidResult.setCode(GBConstants.RESPONSE_SUCCESS);
                            fbidResult.setMessage("返回成功");
                            fbidResult.setFacebookID(GBSdkAPI.getInstance().facebookID);
                            GBSdkAPI.notifyChanged(fbidResult);
                            mActivity.finish();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("CH_log","facebookID onCancel");
                            // Cancel and error notify listeners before finishing too, so the
                            // caller gets a result for every outcome, not only for success.
                            fbidResult.setCode(GBConstants.RESPONSE_CANCEL);
                            fbidResult.setMessage("取消");
                            fbidResult.setStatus("cancel");
                            GBSdkAPI.notifyChanged(fbidResult);
                            mActivity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("CH_log","facebookID onError " + error);
                            fbidResult.setCode(GBConstants.RESPONSE_FAIL);
                            fbidResult.setMessage("返回失败");
                            fbidResult.setStatus("Failure");
                            GBSdkAPI.notifyChanged(fbidResult);
                            mActivity.finish();
                        }

                    });
        }
    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login Activity's result to the Facebook SDK, which then calls the callback
        // registered in onCreate. Without this forward, none of the three callbacks would fire.
        // callbackManager exists only on the login path.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
