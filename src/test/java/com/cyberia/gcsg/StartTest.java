/*
 * Robolectric tests of start-up and of the activity's page bridge. The billing service begins with
 * one owned purchase, token-1, so the first test can check that start-up consumes it and that only
 * the finish of the game page hides the loading view. Other tests check that only an error of the
 * main page reloads it, that AppsFlyer events log their JSON as a map, that links away from the
 * game open in the browser, and that turning the screen keeps the same activity.
 */
package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerProperties;
import com.cyberia.three.AFApplication;
import com.cyberia.wqby.R;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.PlayBillingStandIn;

public class StartTest extends AppHost {

  @Override
  protected PlayBillingStandIn billing() {
    return new PlayBillingStandIn(_app) {
      {
        // One unconsumed gem_60 purchase, token-1, for the start-up test to see consumed.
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
    // A finished page other than the game's leaves the loading view shown.
    client.onPageFinished(_webView, "https://game.example.com/other.html");
    idle();
    assertEquals(View.VISIBLE, loading.getVisibility());
    client.onPageFinished(_webView, url);
    idle();
    assertEquals(View.GONE, loading.getVisibility());
    // An empty list means token-1 was removed from the owned purchases, which only consumePurchase
    // does.
    assertTrue(_billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
  }

  @Test
  public void onlyAnErrorOfTheMainPageReloads() {
    WebViewClient client = shadowOf(_webView).getWebViewClient();
    client.onReceivedError(_webView, request("https://game.example.com/a.png"), null);
    // The looper is run 3 seconds ahead after each error, so a reload posted with a delay up to
    // then would be counted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(0, shadowOf(_webView).getReloadInvocations());
    // An error for the page last loaded is the one case that reloads, once.
    client.onReceivedError(_webView, request(shadowOf(_webView).getLastLoadedUrl()), null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(1, shadowOf(_webView).getReloadInvocations());
  }

  @Test
  public void appsflyerEventGetsTheJsonAsAMapAndBadJsonIsDropped() {
    _main.trackAppsflyerEvent("af_purchase", "{\"af_revenue\":30}");
    _main.trackAppsflyerEvent("af_bad", "{not json");
    String logs = ShadowLog.getLogsForTag("Unicorn").toString();
    // The JSON {"af_revenue":30} is expected in the "Unicorn" log as the map {af_revenue=30}; the
    // bad JSON logs no event line.
    assertTrue(logs.contains("appsflyer af_purchase {af_revenue=30}"));
    assertTrue(!logs.contains("appsflyer af_bad"));
  }

  @Test
  public void openUrlAndLinksOffTheGameOpenInTheBrowser() {
    _main.openUrl("https://example.com/news");
    Intent intent = shadowOf(_app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("https://example.com/news"), intent.getData());

    WebViewClient client = shadowOf(_webView).getWebViewClient();
    String game = shadowOf(_webView).getLastLoadedUrl();
    // Returning true keeps the link out of the WebView, whose last URL stays the game's, and a
    // view intent opens it instead.
    assertTrue(client.shouldOverrideUrlLoading(_webView, request("https://other.example.org/page")));
    idle();
    assertEquals(game, shadowOf(_webView).getLastLoadedUrl());
    assertEquals(Uri.parse("https://other.example.org/page"), shadowOf(_app).getNextStartedActivity().getData());
    // A link under the game's address loads in the WebView itself.
    client.shouldOverrideUrlLoading(_webView, request("https://game.example.com/news.html"));
    assertEquals("https://game.example.com/news.html", shadowOf(_webView).getLastLoadedUrl());
  }

  @Test
  public void turningTheScreenKeepsTheGame() {
    Configuration turned = new Configuration(_main.getResources().getConfiguration());
    turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
    turned.screenWidthDp = turned.screenHeightDp;
    // Height is read from the original configuration because the line above has already replaced
    // the width in turned.
    turned.screenHeightDp = _main.getResources().getConfiguration().screenWidthDp;
    _mainScreen.configurationChange(turned);
    // The screen keeps the same activity instead of recreating it.
    assertSame(_main, _mainScreen.get());
    assertFalse(_main.isDestroyed());
  }

  private static WebResourceRequest request(String url) {
    // Every method of the proxy returns the parsed Uri, so only getUrl gives a usable answer.
    return (WebResourceRequest) Proxy.newProxyInstance(StartTest.class.getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
  }
}
