package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerProperties;
import com.cyberia.three.AFApplication;
import com.cyberia.wqby.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.PlayBillingStandIn;

public class StartTest extends AppHost {

  @Override
  protected PlayBillingStandIn billing() {
    return new PlayBillingStandIn(_app) {
      {
        _owned.put("token-1", "{\"productId\":\"gem_60\",\"purchaseToken\":\"token-1\"}");
      }
    };
  }

  @Test
  public void startLoadsTheGameAndConsumesOwnedPurchases() throws Exception {
    assertTrue(_app instanceof AFApplication);
    assertEquals("af-dev-key", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    String url = shadowOf(_webView).getLastLoadedUrl();
    assertEquals("https://game.example.com/index.html", url);
    WebViewClient client = shadowOf(_webView).getWebViewClient();
    View loading = _main.findViewById(R.id.loading);
    client.onPageFinished(_webView, "https://game.example.com/other.html");
    idle();
    assertEquals(View.VISIBLE, loading.getVisibility());
    client.onPageFinished(_webView, url);
    idle();
    assertEquals(View.GONE, loading.getVisibility());
    assertTrue(_billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
  }

  @Test
  public void onlyAnErrorOfTheMainPageReloads() {
    WebViewClient client = shadowOf(_webView).getWebViewClient();
    client.onReceivedError(_webView, request("https://game.example.com/a.png"), null);
    assertEquals(0, shadowOf(_webView).getReloadInvocations());
    client.onReceivedError(_webView, request(shadowOf(_webView).getLastLoadedUrl()), null);
    assertEquals(1, shadowOf(_webView).getReloadInvocations());
  }

  @Test
  public void appsflyerEventGetsTheJsonAsAMapAndBadJsonIsDropped() {
    _main.trackAppsflyerEvent("af_purchase", "{\"af_revenue\":30}");
    _main.trackAppsflyerEvent("af_bad", "{not json");
    String logs = ShadowLog.getLogsForTag("Unicorn").toString();
    assertTrue(logs.contains("appsflyer af_purchase {af_revenue=30}"));
    assertTrue(!logs.contains("appsflyer af_bad"));
  }

  @Test
  public void openUrlViewsIt() {
    _main.openUrl("https://example.com/news");
    Intent intent = shadowOf(_app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("https://example.com/news"), intent.getData());
  }

  private static WebResourceRequest request(String url) {
    return (WebResourceRequest) Proxy.newProxyInstance(StartTest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
  }
}
