/*
 * Runs a web game in a WebView and links it to a native SDK. The page address comes from the
 * manifest meta-data "game_url". Page JavaScript calls the methods exposed as "android" to start
 * login or payment, track events or open links. The SDK's results come back through ISdkCB, whose
 * callbacks build calls on window.HAIWAI_API and run them with exeJs. _url is shared state: it is
 * the start page, the host that navigation is compared against, the page whose finish hides the
 * loading view, and the page reloaded after errors.
 */
package com.cyberia.gcsg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyberia.three.ISdkCB;
import com.cyberia.three.ThreeSdk;
import com.cyberia.wqby.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; exeJs and every client callback dereference it, so they rely on
     * onCreate having run.
     */
    private WebView _webview;
    /**
     * Stays "" if the package lookup below throws.
     */
    private String _url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required for metaData to be filled in, and getString falls back to
            // "" when the key is absent.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            _url = appInfo.metaData.getString("game_url", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The SDK callbacks are registered before the WebView exists; any callback that runs exeJs
        // needs _webview to be set.
        initSdk();

        View loadingView = findViewById(R.id.loading);
        _webview = findViewById(R.id.webview);
        // Page JavaScript sees this activity as window.android, but can call only the
        // @JavascriptInterface methods. Those run off the UI thread, which is why they post their
        // work with runOnUiThread.
        _webview.addJavascriptInterface(this, "android");
        _webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alert text is logged under the tag "Unicorn" before the default handling.
                Log.d("Unicorn", message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        _webview.setWebViewClient(new WebViewClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //网页之间的跳转。
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //网页之间的跳转。游戏以外的网页交给浏览器，不能调用android接口。
                // A link whose host differs from the game's host goes to openUrl and returns true,
                // so it opens outside and never loads in the WebView. A link on the same host
                // falls through.
                if (!Uri.parse(_url).getHost().equals(Uri.parse(url).getHost())) {
                    openUrl(url);
                    return true;
                }
                // Same-host pages are loaded through the cache library instead of the default
                // loading; returning true stops the WebView from loading the URL a second time.
                WebViewCacheInterceptorInst.getInstance().loadUrl(_webview, url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request is offered to the cache interceptor; a null result tells
                // the WebView to fetch the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only an exact match with _url hides the loading view, so finishing any other
                // page leaves it visible.
                if (url.equals(_url)) {
                    MainActivity.this.runOnUiThread(() -> { loadingView.setVisibility(View.GONE); });
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // From API 23 the request-based overload below handles errors, so only older
                // devices reload here.
                if (Build.VERSION.SDK_INT >= 23) return;
                if (failingUrl.equals(_url)) {
                    // Each failure of the start page schedules another reload 3000 ms later, so
                    // retries continue for as long as the error repeats.
                    _webview.postDelayed(_webview::reload, 3000);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the start page itself triggers a retry; failed sub-resources
                // and other pages are ignored.
                if (request.getUrl().toString().equals(_url)) {
                    _webview.postDelayed(_webview::reload, 3000);
                }
            }
        });


        _webview.setLongClickable(false);
        _webview.setVerticalScrollBarEnabled(false);
        _webview.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = _webview.getSettings();
        // JavaScript is needed both for the game and for the "android" bridge; DOM storage and the
        // database let the page keep data locally.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); //启用数据库
        webSettings.setLoadsImagesAutomatically(true); //加载图片
        // LOAD_DEFAULT uses cached content while it is still valid and goes to the network
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 加载缓存否则网络

        webSettings.setAppCacheEnabled(true); //启用缓存
        String appCachePath = this.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // This applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(true);
        _webview.loadUrl(_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK, then ends the whole process.
        ThreeSdk.getInstance().destroy();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the SDK can complete flows it started through this
        // activity.
        ThreeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void initSdk() {
        ThreeSdk.getInstance().init(this, new ISdkCB() {
            @Override
            public void onLoginFailure() {
                exeJs("javascript:window.HAIWAI_API.onNativeLoginFailure()");
            }

            @Override
            public void onLoginSuccess(String thirdId, int platformId, String token) {
                // JSONObject.quote turns each string into a quoted JavaScript literal with
                // escapes, so a token containing a quote stays one argument. platformId is an int
                // and is inserted as is, giving for example onNativeLoginSuccess("id", 2, "tok").
                String cmd = "javascript:window.HAIWAI_API.onNativeLoginSuccess(" + JSONObject.quote(thirdId) + ", " + platformId + ", " + JSONObject.quote(token) + ")";
                exeJs(cmd);
            }

            @Override
            public void onPayFailure(String msg) {
                String cmd = "javascript:window.HAIWAI_API.onNativePayFailure(" + JSONObject.quote(msg) + ")";
                exeJs(cmd);
            }

            @Override
            public void onPaySuccess(String msg, String purchaseData) {
                String cmd = "javascript:window.HAIWAI_API.onNativePaySuccess(" + JSONObject.quote(msg) + ", " + JSONObject.quote(purchaseData) + ")";
                exeJs(cmd);
            }

            @Override
            public void onChangeUser(String thirdId, int platformId, String token) {
                String cmd = "javascript:window.HAIWAI_API.onNativeChangeUser(" + JSONObject.quote(thirdId) + ", " + platformId + ", " + JSONObject.quote(token) + ")";
                exeJs(cmd);
            }
        });
    }

    @JavascriptInterface
    public void doLogin() {
        // The SDK login is started on the UI thread.
        this.runOnUiThread(() -> { ThreeSdk.getInstance().login(); });
    }

    @JavascriptInterface
    public void doPay(String orderId, String productId, int payType, String price, String extra) {
        Log.d("Unicorn", orderId + " " + productId + " " + payType + " " + price + " " + extra);
        // The lambda captures the five arguments unchanged; nothing here checks the price string
        // or payType.
        this.runOnUiThread(() -> ThreeSdk.getInstance().pay(orderId, productId, payType, price, extra));
    }

    @JavascriptInterface
    public void trackAppsflyerEvent(String eventName, String params) {
        Log.d("Unicorn", eventName + " " + params);
        try {
            // params must be JSON object text. For example, {"level":3} becomes a map from "level"
            // to the Integer 3. Malformed text throws JSONException, which is printed, and no
            // event is sent.
            JSONObject jsonParams = new JSONObject(params);
            Map<String, Object> params_map = new HashMap<>();
            for (Iterator<String> iter = jsonParams.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // Values keep their JSON types, so nested objects and arrays go in as JSONObject
                // or JSONArray, and null as JSONObject.NULL.
                params_map.put(key, jsonParams.get(key));
            }
            ThreeSdk.getInstance().trackAppsflyerEvent(eventName, params_map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Log.d("Unicorn", url);
        this.runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        });
    }

    public void exeJs(String cmd) {
        Log.d("Unicorn", "Exe: " + cmd);
        // evaluateJavascript must run on the UI thread. The JavaScript result arrives as JSON text
        // and is only logged.
        this.runOnUiThread(() -> {
            _webview.evaluateJavascript(
                    cmd,
                    (String response) -> {
                        Log.d("Unicorn", response);
                    }
            );
        });
    }
}
