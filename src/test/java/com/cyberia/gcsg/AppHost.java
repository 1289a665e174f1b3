package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;

import com.cyberia.wqby.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PlayBillingStandIn;
import standin.SdkServerStandIn;

/**
 * The host's part, shared by the start and the tests: the SDK server stand-in on the manifest's
 * address, the Google Play billing stand-in bound as Play would serve it, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

  protected Application _app;
  protected SdkServerStandIn _server = new SdkServerStandIn();
  protected ActivityController<MainActivity> _mainScreen;
  protected MainActivity _main;
  protected WebView _webView;
  protected PlayBillingStandIn _billing;

  @Before
  public void startApp() throws Exception {
    _app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(_app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    String serverUrl = _app.getPackageManager().getApplicationInfo(_app.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString("sdk_server_url");
    _server.start(Uri.parse(serverUrl).getPort());
    _billing = billing();
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(_app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName("com.android.vending", "InAppBillingService"), _billing);
    _mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
    _main = _mainScreen.get();
    _webView = _main.findViewById(R.id.webview);
    idle();
  }

  @After
  public void stopServer() {
    _server.stop();
  }

  /** The one product on sale: sku, price, currency, title. */
  protected static final String[] GEM = {"gem_60", "30.00", "TWD", "60 gems"};

  /** The billing service that Play serves. */
  protected PlayBillingStandIn billing() {
    return new PlayBillingStandIn(_app, GEM);
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper until the condition holds, while the SDK's network threads work. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Waits for the page to be called back with this call, and returns it whole. */
  protected String awaitJs(String call) throws InterruptedException {
    await(() -> lastJs().startsWith("javascript:window.HAIWAI_API." + call));
    return lastJs();
  }

  protected String lastJs() {
    String js = shadowOf(_webView).getLastEvaluatedJavascript();
    return js == null ? "" : js;
  }

  /** Opens the screen that the app started last, which must be of this class. */
  protected <T extends Activity> T nextScreen(Class<T> type) {
    Intent intent = shadowOf(_app).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  protected Account login() throws InterruptedException {
    _main.doLogin();
    awaitJs("onNativeLoginSuccess");
    return LocalDataSource.getInstance(_app).getCurAccount();
  }

  protected void awaitToast(int stringId) throws InterruptedException {
    await(() -> _app.getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    ShadowToast.reset();
  }

  protected static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  protected static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
  }

  /** Taps the middle of the word that sits on this image button, as a finger would; returns the word. */
  protected static String tapWord(Activity screen, int id) {
    TextView word = (TextView) ((ViewGroup) screen.findViewById(id).getParent()).getChildAt(1);
    int[] at = new int[2];
    word.getLocationInWindow(at);
    float x = at[0] + word.getWidth() / 2f;
    float y = at[1] + word.getHeight() / 2f;
    View window = screen.getWindow().getDecorView();
    touch(window, MotionEvent.ACTION_DOWN, x, y);
    touch(window, MotionEvent.ACTION_UP, x, y);
    idle();
    return word.getText().toString();
  }

  protected static void touch(View view, int action, float x, float y) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }
}
