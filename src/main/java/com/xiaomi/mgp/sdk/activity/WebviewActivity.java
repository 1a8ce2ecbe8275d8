/*
 * Shows one web page in a closable screen. onCreate wires the layout's WebView and close button by
 * resource name, stores any given cookies for the url, then loads the url. Back steps through the
 * page history before leaving, and onDestroy releases the WebView.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page of the "url" extra; the optional "cookie" extra (HashMap of name to value) is set
 * as cookies for that url first.
 */
public class WebviewActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.migame_activity_webview"));
        mWebView = findViewById(ResourceHelper.getIdentifier(this, "R.id.wv_webview_content"));
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_webview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Scripts are allowed to run, and a plain WebViewClient keeps link navigation inside this
        // WebView instead of handing it to another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        HashMap<String, String> cookies = (HashMap<String, String>) getIntent().getSerializableExtra("cookie");
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                // Each entry is written as one name=value cookie scoped to the page url, e.g.
                // {"sid": "a1"} becomes "sid=a1".
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
            // Flush writes the cookies to persistent storage before the page is requested below.
            cookieManager.flush();
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
