package com.cyberia.three.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyberia.three.common.ThreeBaseActivity;

/**
 * SDK web screen: shows the page of the extra "url" (forgotten password, agreements). Back closes it.
 */
public class ThreeWebviewActivity extends ThreeBaseActivity {

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        // Links keep loading in this screen instead of leaving for a browser.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);

        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            _webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        _webView.destroy();
        super.onDestroy();
    }
}
