// Stand-in for the Facebook SDK's login LoginManager: Facebook sign-in. There is no Facebook app or server here: the
// sign-in screen answers at once with a signed-in test user, and its result reaches the registered callback through the
// CallbackManager, as the real sign-in screen's activity result does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    /** The signed-in test user. */
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_TOKEN = "test-user-access-token";

    private static final String TAG = "LoginManager";
    private static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    private static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    private static LoginManager instance;

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        signIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        signIn(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    /** The sign-in answer is posted, so a callback registered right after this call receives it. */
    private void signIn(Collection<String> permissions) {
        Log.i(TAG, "sign in, read permissions " + permissions);
        final Intent data = new Intent().putExtra(EXTRA_USER_ID, TEST_USER_ID).putExtra(EXTRA_TOKEN, TEST_USER_TOKEN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager == null || !callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data)) {
                    Log.w(TAG, "sign-in result with no callback registered");
                }
            }
        });
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("sign-in result without an access token"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
        }
        return true;
    }
}
