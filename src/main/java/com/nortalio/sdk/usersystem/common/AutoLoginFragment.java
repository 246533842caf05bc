/*
 * A Handler on the creating thread holds the delayed login Runnable. onCreateView schedules it,
 * while onDestroyView and the switch-account button cancel it, so login() runs at most once per
 * created view and never after that view is gone.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

/**
 * 自動登入：顯示上次登入的帳號，AUTO_LOGIN_DELAY 後用登入成功時存下的資料再登入一次；
 * 在那之前按「切換帳號」就改顯示登入頁。
 * 存的資料（GBHttpHelper 登入驗證成功時寫入）：facebook_login "1" 是 Facebook（pwd 存 Facebook id，
 * user_name 存信箱）；pwd "is_tourist_login" 或 "0" 是遊客；其他是帳號 user_name 與密碼 pwd。
 */
public class AutoLoginFragment extends BaseFragment {
    /**
     * Delay in milliseconds before the stored login is replayed, two seconds.
     */
    private static final long AUTO_LOGIN_DELAY = 2000;

    public static AutoLoginFragment mFragment;

    public static AutoLoginFragment getInstance() {
        // Each call builds a new fragment and overwrites the static mFragment, which therefore
        // always points to the latest one.
        mFragment = new AutoLoginFragment();
        return mFragment;
    }

    private Activity mActivity;
    private Button nortalio_switch_account;
    private final Handler mHandler = new Handler();
    private final Runnable autoLogin = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_auto_login"), null);
        TextView account = (TextView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_auto_account"));
        account.setText(ShareFileUtil.getSingleString(mActivity, "user_name"));
        nortalio_switch_account = (Button) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_switch_account"));
        nortalio_switch_account.setOnClickListener(this);

        mHandler.postDelayed(autoLogin, AUTO_LOGIN_DELAY);

        // Sizes the root view to GBSdkAPI's getActX/getActY values for this activity.
        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
                GBSdkAPI.getInstance().getActY(getActivity())));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, login() could still fire after the view is destroyed and use a stale
        // mActivity.
        mHandler.removeCallbacks(autoLogin);
        super.onDestroyView();
    }

    @Override
    public void onClickRaw(View v) {
        super.onClickRaw(v);
        if (v == nortalio_switch_account) {
            // Cancelled before the replace so the login page is not followed by an automatic
            // login.
            mHandler.removeCallbacks(autoLogin);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(ResourceUtil.getId(mActivity, "nortalio_details"), CommonLoginFragment.getInstance());
            // Allows the replace even after the activity state has been saved, at the cost of
            // losing it if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    private void login() {
        String userName = ShareFileUtil.getSingleString(mActivity, "user_name");
        String pwd = ShareFileUtil.getSingleString(mActivity, "pwd");
        GBHttpHelper httpHelper = GBHttpHelper.getInstance();
        httpHelper.checkNewsRequest();
        // The Facebook flag is checked first, so a Facebook account is never taken for a tourist,
        // whatever is stored in pwd.
        if ("1".equals(ShareFileUtil.getSingleString(mActivity, "facebook_login"))) {
            Log.d("CH_log", "auto login facebook");
            httpHelper.facebookLoginRequest(mActivity, pwd, userName);
        } else if ("is_tourist_login".equals(pwd) || "0".equals(pwd)) {
            Log.d("CH_log", "auto login tourist");
            httpHelper.touristInRequest(mActivity);
        } else {
            Log.d("CH_log", "auto login " + userName);
            GBSdkAPI.getInstance().commonLogin(mActivity, userName, pwd);
        }
    }
}
