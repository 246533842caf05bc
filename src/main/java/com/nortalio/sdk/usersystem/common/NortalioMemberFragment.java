/*
 * Shows a member-rules web page in a WebView, with a spinning refresh icon until the page reports
 * full progress. getInstance stores a page flag in the fragment arguments. onCreateView loads
 * GBHttpHelper's memRuleUrl only when that flag is MEMBER_RULE and the URL is set; otherwise the
 * WebView stays blank and the icon keeps spinning, because progress never reaches 100. Closing
 * depends on the back stack, which CommonLoginFragment fills when it adds this page over its form.
 */
package com.nortalio.sdk.usersystem.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseFragment;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * 會員條款頁：在 WebView 載入 GBHttpHelper 的 memRuleUrl，載完前顯示旋轉的刷新圖示。
 * 關閉時回到蓋在下面的表單（有返回堆疊時），否則關掉整個 Activity。
 */
public class NortalioMemberFragment extends BaseFragment {
    /**
     * 頁面代號："1" 是註冊/綁定表單上的會員條款
     */
    public static final String MEMBER_RULE = "1";

    /**
     * Holds only the most recently created instance, because getInstance overwrites it on every
     * call.
     */
    public static NortalioMemberFragment mFragment;

    public static NortalioMemberFragment getInstance(String flag) {
        mFragment = new NortalioMemberFragment();
        Bundle args = new Bundle();
        // Arguments are kept when Android recreates the fragment, so the flag is still there after
        // the activity is rebuilt.
        args.putString("flag", flag);
        mFragment.setArguments(args);
        return mFragment;
    }

    private Activity mActivity;
    private ImageView nortalio_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_notice"), null);
        nortalio_refresh = (ImageView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
        ImageButton nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
        nortalio_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        WebView webView = (WebView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity, "tip"));
        // A linear interpolator keeps the rotation speed steady instead of easing at the start and
        // end of each turn.
        operatingAnim.setInterpolator(new LinearInterpolator());
        nortalio_refresh.startAnimation(operatingAnim);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a progress value of exactly 100 stops and hides the icon.
                if (newProgress == 100) {
                    nortalio_refresh.clearAnimation();
                    nortalio_refresh.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // A fragment created without getInstance has no arguments, and then the flag is null and
        // nothing loads.
        String flag = getArguments() == null ? null : getArguments().getString("flag");
        String url = GBHttpHelper.getInstance().memRuleUrl;
        Log.d("CH_log", "NortalioMemberFragment flag " + flag + " memRuleUrl " + url);
        if (MEMBER_RULE.equals(flag) && url != null) {
            webView.loadUrl(url);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()),
                GBSdkAPI.getInstance().getActY(getActivity())));
        return view;
    }

    private void close() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Popping undoes the hide-and-add transaction from the login form, so that form shows
        // again. With an empty back stack the whole activity is finished.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            mActivity.finish();
        }
    }
}
