package com.cyberia.gcsg;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyberia.wqby.R;

import org.junit.Test;

/**
 * The start: run with `mvn -B test -Dtest=Launcher`. AppHost starts the stand-ins and MainActivity;
 * this finishes the page load as the WebView would and prints what the app shows.
 */
public class Launcher extends AppHost {

  @Test
  public void start() {
    String url = shadowOf(_webView).getLastLoadedUrl();
    shadowOf(_webView).getWebViewClient().onPageFinished(_webView, url);
    idle();
    boolean loadingGone = _main.findViewById(R.id.loading).getVisibility() == View.GONE;
    System.out.println("MainActivity loaded " + url + "; loading view " + (loadingGone ? "gone" : "shown"));
  }
}
