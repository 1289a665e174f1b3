package com.cyberia.three.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyberia.three.common.ThreeBaseActivity;

/**
 * MyCard pay screen: opens the pay page given in "url" and gives the caller back "order" and "sku",
 * with result 0 when the page reports the order paid, else 1.
 */
public class ThreeWebPayActivity extends ThreeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unpaid until the page says otherwise, so leaving with back reports a failure.
        setPayResult(1);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Only the @JavascriptInterface methods are visible to the page.
        webView.addJavascriptInterface(this, "android");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Called by the pay page as window.android.payResult(code); code 0 means paid.
     */
    @JavascriptInterface
    public void payResult(int code) {
        runOnUiThread(() -> {
            setPayResult(code == 0 ? 0 : 1);
            finish();
        });
    }

    // The caller ignores a result without data, so the data always carries order and sku.
    private void setPayResult(int code) {
        Intent data = new Intent();
        data.putExtra("order", getIntent().getStringExtra("order"));
        data.putExtra("sku", getIntent().getStringExtra("sku"));
        setResult(code, data);
    }
}
