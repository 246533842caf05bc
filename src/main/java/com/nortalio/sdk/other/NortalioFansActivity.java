/*
 * Activity that shows the page at GBHttpHelper's fansUrl in a WebView with JavaScript, zoom and
 * multiple-window support. A rotating refresh icon spins from onCreate until ProgressChromeClient
 * sees the page reach 100 percent, and the close button finishes the Activity. The layout, views
 * and animation are looked up by resource name through ResourceUtil.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.ResourceUtil;

public class NortalioFansActivity extends BaseActivity {

	private Activity mActivity;
	private WebView webView;
	private ImageView nortalio_refresh;
	private ImageButton nortalio_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because every ResourceUtil lookup below and startRotateRefreshView pass it as
		// the context.
		mActivity = this;
		setContentView(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_fans"));

		nortalio_refresh = (ImageView) findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
		nortalio_close = (ImageButton) findViewById(ResourceUtil.getId(mActivity, "nortalio_close"));
		// Started before the WebView loads so the icon spins for the whole load; nortalio_refresh
		// must already be found at this point.
		startRotateRefreshView();
		webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		String fansUrl = GBHttpHelper.getInstance().fansUrl;
		Log.d("CH_log", "fansUrl : " + fansUrl);
		webView.loadUrl(fansUrl);
		nortalio_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	private void startRotateRefreshView() {
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity, "tip"));
		// The linear interpolator makes the rotation run at a constant speed.
		operatingAnim.setInterpolator(new LinearInterpolator());
		if (operatingAnim != null) {
			nortalio_refresh.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs the new orientation; the layout and the WebView are left as they are.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			Log.d("CH_log","Configuration.ORIENTATION_LANDSCAPE fan");
		} else {// 竖屏
			Log.d("CH_log","NO Configuration.ORIENTATION_LANDSCAPE fan");
		}

	}

	// 页面加载完成后停止并隐藏刷新动画
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress == 100){
				nortalio_refresh.clearAnimation();
				nortalio_refresh.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
			
		}
	}

}
