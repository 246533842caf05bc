/*
 * Runs a payment page in a WebView inside its own Activity. onCreate spins the refresh icon,
 * configures the WebView and calls GBHttpHelper.thirdPayRequest. Only a successful result builds a
 * form body from game, server, token and role values and POSTs it to a URL derived from GBSdkAPI's
 * main URL. ProgressChromeClient stops the icon at full progress. The close button finishes this
 * Activity. Orientation changes are only logged.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.ResourceUtil;

import java.net.URLEncoder;

public class NortalioThirdPayActivity extends BaseActivity {
	private Activity mActivity;
	private ImageButton nortalio_close;
	private ImageView nortalio_refresh;
	private WebView webView;
	private String cookieStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the anonymous callbacks and startRotateRefreshView use the Activity through one
		// field.
		mActivity = this;
		// The layout id is resolved by name; the views below must exist in it or findViewById
		// returns null.
		setContentView(ResourceUtil.getLayoutId(mActivity,"nortalio_fragment_thirdpay"));

		nortalio_refresh = (ImageView) findViewById(ResourceUtil.getId(mActivity, "nortalio_refresh"));
		nortalio_close = (ImageButton) findViewById(ResourceUtil.getId(
				mActivity, "nortalio_close"));
		// Started before the request is sent, so the icon turns through both the network call and
		// the page load.
		startRotateRefreshView();
		webView = (WebView) findViewById(ResourceUtil.getId(mActivity, "nortalio_webview"));

		//webView 能够响应javascript
		webView.getSettings().setJavaScriptEnabled(true);
		//webView 支持缩放
		webView.getSettings().setSupportZoom(true);
		//webView 支持放大缩小
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			// Loads each clicked link in this WebView and returns true so the original navigation
			// is not handled a second time.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前 WebView 内打开链接
				view.loadUrl(url);
				return true;
			}
		});
		// The pay page is posted only when the result code is RESPONSE_SUCCESS. Any other code or onError leaves
		// the WebView blank with the spinner still turning.
		GBHttpHelper.getInstance().thirdPayRequest(mActivity,new IGBCallback() {
			@Override
			public void onResponse(Result result) {
				if(result.getCode() == GBConstants.RESPONSE_SUCCESS){
					try {
						// Each value is URL-encoded as UTF-8 and joined as key=value pairs with &.
						// For example, roleName "A B" becomes roleName=A+B. If any value is null,
						// URLEncoder throws, the catch absorbs it, and nothing is posted.
						String postData = "gameCode="+URLEncoder.encode(GBHttpHelper.getInstance().gameCode,"UTF-8")
								+"&serverId="+URLEncoder.encode(GBSdkAPI.getInstance().serverId,"UTF-8")
								+"&access_token="+URLEncoder.encode(GBHttpHelper.getInstance().loginAccessToken,"UTF-8")
								+"&roleID="+URLEncoder.encode(GBSdkAPI.getInstance().roleID,"UTF-8")
								+"&roleName="+URLEncoder.encode(GBSdkAPI.getInstance().roleName,"UTF-8");
						// The host is "pay." followed by getMainUrl(). getBytes uses the default
						// charset, but the values were already percent-encoded, so the body is
						// plain ASCII.
						webView.postUrl("https://pay."+ GBSdkAPI.getInstance().getMainUrl()+ "/channels/gamebosspay/index", postData.getBytes());

					} catch (Exception e) {
					}
				}
			}
			@Override
			public void onError(Exception e) {

			}
		});

		nortalio_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ends this payment Activity, discarding the WebView and any page state.
				mActivity.finish();
			}
		});

	}
	/**
	 * 开始旋转刷新页面的出场动画
	 */
	private void startRotateRefreshView() {
		// 从xml初始化动画
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, ResourceUtil.getAnimId(mActivity, "tip"));
		// Constant-speed rotation; the animation resource is looked up by the name "tip".
		operatingAnim.setInterpolator(new LinearInterpolator());
		if (operatingAnim != null) {
			nortalio_refresh.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The override runs only if the Activity handles configuration changes itself. Otherwise
		// the Activity is recreated, and onCreate sends the pay request again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("CH_log","Configuration.ORIENTATION_LANDSCAPE third");
		} else {
			Log.d("CH_log","NO Configuration.ORIENTATION_LANDSCAPE third");
		}
	}

	/**
	 * At progress 100 the icon is cleared and set GONE, and it never reappears for later pages in
	 * the flow.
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
