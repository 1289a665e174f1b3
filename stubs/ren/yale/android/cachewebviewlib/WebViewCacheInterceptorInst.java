// Small replacement of the WebView cache library that MainActivity loads pages through; not served
// by any registry. It caches nothing, so every request goes on to the WebView itself.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCacheInterceptorInst {

  private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();

  public static WebViewCacheInterceptorInst getInstance() {
    return instance;
  }

  public void loadUrl(WebView webView, String url) {
    webView.loadUrl(url);
  }

  /**
   * Null lets the WebView fetch the request itself.
   */
  public WebResourceResponse interceptRequest(WebResourceRequest request) {
    return interceptRequest(request.getUrl().toString());
  }

  public WebResourceResponse interceptRequest(String url) {
    return null;
  }
}
