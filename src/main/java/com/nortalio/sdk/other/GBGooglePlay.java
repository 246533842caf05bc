/*
 * Shows a single web page: the "url" string extra of the launching Intent is loaded into the
 * layout's WebView.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.nortalio.sdk.R;

public class GBGooglePlay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gbgoogle_play);
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.gb_play_webview);
        webView.loadUrl(url);
    }
}
