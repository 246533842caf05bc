/*
 * Displays a remote page inside this fragment's WebView. onCreateView inflates the layout by
 * resource name, starts the refresh icon spinning, configures the WebView and loads fansUrl, and
 * ProgressChromeClient later stops and hides the icon. The icon field is therefore bound before
 * any load begins, because the progress callback touches it. Links are kept inside the same
 * WebView. The close button ends the whole host Activity, and the root view is sized from
 * GBSdkAPI's getActX and getActY for that Activity.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.util.ResourceUtil;

/**
 * Shows the fans page at GBHttpHelper's fansUrl in a WebView, with a spinning refresh icon until
 * the page reports full progress.
 */
public class NortalioFansFragment extends Fragment {
    /**
     * Each getInstance call overwrites this with a brand-new fragment, so it refers only to the
     * most recently created instance.
     */
    public static NortalioFansFragment mFragment;
    private Activity mActivity;
    private ImageButton nortalio_close;
    private ImageView nortalio_refresh;
    private WebView webView;


    public static NortalioFansFragment getInstance() {
        mFragment = new NortalioFansFragment();
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the animation loader and the close listener both need the
        // Activity after this method returns.
        mActivity = getActivity();
        // Inflated with a null parent, so the parent supplies no layout params; that is why
        // explicit params are set on the root before returning.
        View view = LayoutInflater
                .from(mActivity)
                .inflate(
                        ResourceUtil.getLayoutId(mActivity,
                                "nortalio_fragment_fans"), null);
        nortalio_refresh = (ImageView) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_refresh"));
        nortalio_close = (ImageButton) view.findViewById(ResourceUtil.getId(
                mActivity, "nortalio_close"));
        // Started before the WebView loads anything, so the icon turns from the first frame until
        // progress reaches 100.
        startRotateRefreshView();
        webView = (WebView) view.findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

        //webView 能够响应javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //webView 支持缩放
        webView.getSettings().setSupportZoom(true);
        //webView 支持放大缩小
        webView.getSettings().setBuiltInZoomControls(true);
        // Together with the next setting, page scripts may ask for new windows; such requests go
        // to the WebChromeClient, and ProgressChromeClient only handles progress.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            // Every link is reloaded through loadUrl, and true is returned so the WebView does not
            // also continue the original navigation.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // 在当前 WebView 内打开链接
               view.loadUrl(url);
               return true;
            }
        });

        // Read from the GBHttpHelper singleton each time the view is created, so a changed value
        // takes effect only on the next onCreateView.
        String url= GBHttpHelper.getInstance().fansUrl;
        GBLog.i(url);
        webView.loadUrl(url);


        nortalio_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes the host Activity rather than popping this fragment, so everything that
                // Activity shows closes with it.
                mActivity.finish();
            }
        });
        //设置fragment 布局参数
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(GBSdkAPI.getInstance().getActX(getActivity()), GBSdkAPI.getInstance().getActY(getActivity()));
        // Width and height come from GBSdkAPI for the current Activity, replacing whatever size
        // the layout root declared.
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 开始旋转刷新页面的出场动画
     */
    private void startRotateRefreshView() {
        // 从xml初始化动画
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity,ResourceUtil.getAnimId(mActivity,"tip"));
        // A linear interpolator keeps the rotation at constant speed instead of easing in and out
        // on each cycle.
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            nortalio_refresh.startAnimation(operatingAnim);
        }
    }
    /**
     * Reacts only to progress 100: the icon's animation is cleared and it is set GONE so it frees
     * its space. Nothing makes it visible again, so later page loads show no spinner.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                //网页加载完成的操作
                nortalio_refresh.clearAnimation();

                nortalio_refresh.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
