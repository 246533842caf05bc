/*
 * Builds one screen that holds both a login form and a registration form in a single FrameLayout
 * and switches between them by visibility, so text typed in either form survives a switch. Taps on
 * the registered controls arrive in onClickRaw. It tells the controls apart by comparing each view
 * with the stored fields, checks the input locally, and only then calls GBHttpHelper or GBSdkAPI.
 * Facebook login is asynchronous: facebookLogin registers a callback on a new CallbackManager, and
 * the result reaches that callback only because onActivityResult forwards to the manager. The
 * member-rules link hides this fragment and adds NortalioMemberFragment on the back stack, so
 * closing the rules returns to the half-filled form.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.StringUtil;

import java.util.Arrays;

/**
 * 登入頁：帳號密碼登入、快速登入（遊客）、Facebook 登入、忘記密碼；
 * 「註冊」切換到註冊表單（nortalio_fragment_register，與綁定表單同一個版面）。
 * 每個登入請求之前先 checkNewsRequest，讓登入成功後知道要不要開公告。
 * 請求的結果由 GBHttpHelper 處理（成功開歡迎頁並關掉本頁的 Activity）。
 */
public class CommonLoginFragment extends BaseFragment {
    /**
     * Holds only the most recently created instance, because getInstance overwrites it on every
     * call.
     */
    public static CommonLoginFragment mFragment;

    /**
     * 每次都建一個新的（NortalioLoginActivity 會先放它，可能馬上換掉，所以建立時不做任何事）
     */
    public static CommonLoginFragment getInstance() {
        mFragment = new CommonLoginFragment();
        return mFragment;
    }

    private Activity mActivity;
    private GBHttpHelper httpHelper;
    /**
     * Stays null until the Facebook button is first tapped, and is replaced on each later tap.
     */
    private CallbackManager callbackManager;

    // 登入表單
    private View loginView;
    private EditText nortalio_account;
    private EditText nortalio_login_pwd;
    private Button nortalio_login;
    private Button nortalio_tourist_login;
    private Button nortalio_facebook_login;
    private TextView nortalio_to_register;
    private TextView nortalio_forget_pwd;

    // 註冊表單
    private View registerView;
    private ImageButton nortalio_close;
    private EditText nortalio_mail;
    private EditText nortalio_pwd;
    private EditText nortalio_pwd_confirm;
    private TextView nortalio_register;
    private TextView nortalio_backlogin;
    private LinearLayout nortalio_ll1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity captured here is the context for every later toast and request, including
        // those made from the asynchronous Facebook callback.
        mActivity = getActivity();
        httpHelper = GBHttpHelper.getInstance();
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);

        // Inflated with no parent, so the MATCH_PARENT params passed to root.addView below decide
        // the size of each form rather than the layout file's root params.
        loginView = layoutInflater.inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_login"), null);
        ImageView loginLogo = (ImageView) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_logo"));
        loginLogo.setImageResource(GBSdkAPI.getInstance().getPicResId(3));
        nortalio_account = (EditText) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_account"));
        nortalio_login_pwd = (EditText) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_login_pwd"));
        nortalio_login = (Button) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_login"));
        nortalio_tourist_login = (Button) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_tourist_login"));
        nortalio_facebook_login = (Button) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_facebook_login"));
        nortalio_to_register = (TextView) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_to_register"));
        nortalio_forget_pwd = (TextView) loginView.findViewById(ResourceUtil.getId(mActivity, "nortalio_forget_pwd"));

        registerView = layoutInflater.inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_register"), null);
        ImageView registerLogo = (ImageView) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_logo"));
        // Both forms show the same logo from the same GBSdkAPI lookup.
        registerLogo.setImageResource(GBSdkAPI.getInstance().getPicResId(3));
        nortalio_close = (ImageButton) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
        nortalio_mail = (EditText) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_mail"));
        nortalio_pwd = (EditText) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_pwd"));
        nortalio_pwd_confirm = (EditText) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_pwd_confirm"));
        nortalio_register = (TextView) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_register"));
        nortalio_backlogin = (TextView) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_backlogin"));
        nortalio_ll1 = (LinearLayout) registerView.findViewById(ResourceUtil.getId(mActivity, "nortalio_ll1"));

        // Every clickable control in both forms uses this fragment as its listener, and a control
        // left out of this array does nothing when tapped. If an id is absent from its layout,
        // findViewById returns null and this loop throws.
        View[] controls = {nortalio_login, nortalio_tourist_login, nortalio_facebook_login, nortalio_to_register,
                nortalio_forget_pwd, nortalio_close, nortalio_register, nortalio_backlogin, nortalio_ll1};
        for (View v : controls) {
            v.setOnClickListener(this);
        }

        // The FrameLayout stacks the two forms on top of each other, and showRegister makes
        // exactly one of them visible.
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(loginView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(registerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come after both forms are inflated, because showRegister changes the visibility of
        // both views.
        showRegister(false);

        // Size the view to the activity's dimensions
        root.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
                GBSdkAPI.getInstance().getActY(getActivity())));
        return root;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden form takes no space and gets no taps. The views
     * are never recreated, so the field contents stay when the user switches forms.
     */
    private void showRegister(boolean register) {
        loginView.setVisibility(register ? View.GONE : View.VISIBLE);
        registerView.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickRaw(View view) {
        super.onClickRaw(view);
        // Controls are matched by object identity against the fields bound in onCreateView.
        if (view == nortalio_login) {
            String account = nortalio_account.getText().toString().trim();
            String pwd = nortalio_login_pwd.getText().toString().trim();
            // Both values are trimmed first, so a field holding only spaces counts as empty: the
            // prompt is shown and no request is sent.
            if (account.equals("") || pwd.equals("")) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
            } else {
                httpHelper.checkNewsRequest();
                // Account login goes through GBSdkAPI.commonLogin, while the other requests go
                // straight to httpHelper.
                GBSdkAPI.getInstance().commonLogin(mActivity, account, pwd);
            }
        } else if (view == nortalio_tourist_login) {
            httpHelper.checkNewsRequest();
            // Tourist login needs no input from the form.
            httpHelper.touristInRequest(mActivity);
        } else if (view == nortalio_facebook_login) {
            facebookLogin();
        } else if (view == nortalio_forget_pwd) {
            // 忘記密碼：新密碼寄到帳號欄填的信箱
            String email = nortalio_account.getText().toString().trim();
            // An empty field and a malformed address give different prompts, and only a value that
            // passes StringUtil.isEmail reaches findPasswordRequest.
            if (email.equals("")) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_input_email_first"));
            } else if (!StringUtil.isEmail(email)) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
            } else {
                httpHelper.findPasswordRequest(mActivity, email);
            }
        } else if (view == nortalio_to_register) {
            showRegister(true);
        } else if (view == nortalio_backlogin || view == nortalio_close) {
            // Both the close button and the back link return to the login form without clearing
            // the registration fields.
            showRegister(false);
        } else if (view == nortalio_register) {
            // checkParams shows its own toast when it fails, so nothing more happens here when it
            // returns false.
            if (checkParams()) {
                httpHelper.checkNewsRequest();
                // The trimmed email and password are sent. The confirmation field is used only for
                // the equality check in checkParams.
                httpHelper.signInRequest(mActivity, nortalio_mail.getText().toString().trim(), nortalio_pwd.getText().toString().trim());
            }
        } else if (view == nortalio_ll1) {
            // 會員條款蓋在註冊表單上，關掉後回到填到一半的表單
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is hidden rather than removed, so its views and the typed registration
            // data stay in place under the rules page.
            ft.hide(this);
            // The container id nortalio_details must exist in the hosting activity's layout.
            // MEMBER_RULE is the only flag that makes the rules page load its URL.
            ft.add(ResourceUtil.getId(mActivity, "nortalio_details"), NortalioMemberFragment.getInstance(NortalioMemberFragment.MEMBER_RULE));
            // The back-stack entry lets NortalioMemberFragment.close pop this transaction, which
            // removes the rules page and shows this fragment again.
            ft.addToBackStack(null);
            // Unlike commit, this does not throw once the activity state has been saved, but the
            // transaction can be lost if the activity is then recreated.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Facebook 登入：取得 Facebook 的 user id 後用它登入（沒有信箱可取，id 也當作顯示的帳號名）
     */
    private void facebookLogin() {
        // Each tap makes a new manager and overwrites the field, so onActivityResult always
        // forwards to the manager from the most recent tap.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String userId = loginResult.getAccessToken().getUserId();
                Log.d("CH_log", "facebook login userId : " + userId);
                // The id is stored on the SDK singleton before the login request is sent.
                GBSdkAPI.getInstance().facebookID = userId;
                httpHelper.checkNewsRequest();
                // The Facebook user id fills both the id argument and the name argument.
                httpHelper.facebookLoginRequest(mActivity, userId, userId);
            }

            @Override
            public void onCancel() {
                // The cancel message is a constant string, so it goes through the String overload
                // of showToast instead of a resource id.
                CustomerToast.showToast(mActivity, GBConstants.GBString.LOGIN_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("CH_log", "facebook login onError " + error);
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_login_fail"));
            }
        });
        // 由本頁發起，Facebook 登入畫面的結果回到本頁的 onActivityResult
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before the first Facebook tap the field is null, and results go only to super.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 與綁定表單相同的檢查與提示：兩欄都有填、信箱格式、密碼規則、兩次密碼一致
     */
    private boolean checkParams() {
        // Returns true only when every check passes. Each failure shows one toast, for the first
        // check that fails, and returns false.
        boolean valid = false;
        // The emptiness check uses untrimmed text, so a field of spaces passes here and is then
        // rejected by the email or password check. The confirmation field is not checked for
        // emptiness, but an empty confirmation fails the equality check unless the password itself
        // trims to empty.
        if (!nortalio_mail.getText().toString().equals("") && !nortalio_pwd.getText().toString().equals("")) {
            if (!StringUtil.isEmail(nortalio_mail.getText().toString().trim())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_mail_error"));
            } else if (!StringUtil.checkPassword(nortalio_pwd.getText().toString())) {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_error"));
            } else if (nortalio_pwd.getText().toString().trim().equals(nortalio_pwd_confirm.getText().toString().trim())) {
                valid = true;
            } else {
                CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_two_pwd_error"));
            }
        } else {
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_please_input_account_or_password"));
        }
        return valid;
    }
}
