/*
 * Drives the login, registration and forgotten-password screens against the test server that
 * AppHost starts. Form tests feed a table of {account, password, expected tip} rows through
 * submitEach, which waits for each tip before typing the next row. The row order therefore follows
 * the order in which the screens check their inputs. A final valid entry must then report
 * onNativeChangeUser to the page and close the screen. register creates a server account directly
 * through RemoteDataSource before a screen tries to use it.
 */
package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyberia.three.center.ThreeCenterActivity;
import com.cyberia.three.common.Config;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.login.ThreeLoginActivity;
import com.cyberia.three.regist.ThreeRegistActivity;
import com.cyberia.three.web.ThreeWebviewActivity;
import com.cyberia.wqby.R;
import com.facebook.FacebookActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LoginScreensTest extends AppHost {

  @Test
  public void emailLoginChecksInOrderThenLogsIn() throws Exception {
    login();
    // Logging in first and opening the centre lets the test check that a successful email login
    // also finishes the centre.
    ThreeCenterActivity centre = Robolectric.buildActivity(ThreeCenterActivity.class).setup().get();
    ThreeLoginActivity screen = Robolectric.buildActivity(ThreeLoginActivity.class).setup().get();
    // Rows in check order: an empty account, then a non-email account, then a valid email with an
    // empty password, then a wrong password that the server refuses.
    String[][] tries = {{"", "", "sdk_login_hint_username_ok"}, {"me", "", "sdk_bind_email_not_email"},
        {"me@example.com", "", "sdk_login_hint_password_ok"}, {"me@example.com", "wrong", "sdk_login_result_3"}};
    register("me@example.com", "secret");
    submitEach(screen, tries, R.id.sdk_login_username, R.id.sdk_login_password, R.id.sdk_login_submit);
    type(screen, R.id.sdk_login_password, "secret");
    click(screen, R.id.sdk_login_submit);
    String js = awaitJs("onNativeChangeUser(");
    // The page call must carry 5 as its channel argument.
    assertTrue(js.contains(", 5, "));
    // The account saved and made current is the one that just logged in by email.
    assertEquals("me@example.com", com.cyberia.three.data.local.LocalDataSource.getInstance(_app).getCurAccount().getEmail());
    assertTrue(screen.isFinishing() && centre.isFinishing());
  }

  @Test
  public void facebookSignInLogsInOnTheServerAndCancelTips() throws Exception {
    ThreeLoginActivity screen = Robolectric.buildActivity(ThreeLoginActivity.class).setup().get();
    ShadowActivity shadow = shadowOf(screen);
    click(screen, R.id.sdk_login_facebook);
    Intent signIn = shadow.peekNextStartedActivityForResult().intent;
    assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());
    // A cancelled Facebook sign-in shows the same tip as a refused login.
    shadow.receiveResult(signIn, Activity.RESULT_CANCELED, null);
    awaitToast(R.string.sdk_login_result_3);

    click(screen, R.id.sdk_login_facebook);
    // The second click starts the same sign-in intent; this time a successful result with an id
    // and a name comes back.
    shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "fb-1").putExtra("name", "Fb One"));
    String js = awaitJs("onNativeChangeUser(");
    // This path must report channel 1 to the page.
    assertTrue(js.contains(", 1, "));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void forgotPasswordOpensTheServersPageAndAnEmptyUrlNothing() throws Exception {
    ThreeLoginActivity screen = Robolectric.buildActivity(ThreeLoginActivity.class).setup().get();
    click(screen, R.id.sdk_login_forgotpw);
    // No URL is set for id 2 yet, so getUrl answers "" and the screen only dismisses its waiting
    // dialog.
    await(() -> !ShadowDialog.getLatestDialog().isShowing());
    _server.setUrl(2, "https://example.com/forgot");
    click(screen, R.id.sdk_login_forgotpw);
    // The URL arrives on a background thread, so the test polls until the web screen has been
    // started.
    await(() -> shadowOf(_app).peekNextStartedActivity() != null);
    assertEquals("https://example.com/forgot", nextScreen(ThreeWebviewActivity.class).getIntent().getStringExtra("url"));
    // The first click started no screen, so nothing is left after the web screen is taken.
    assertEquals(null, shadowOf(_app).getNextStartedActivity());
  }

  @Test
  public void registerChecksTheAgreementAndTheRulesThenLogsIn() throws Exception {
    ThreeRegistActivity screen = Robolectric.buildActivity(ThreeRegistActivity.class).setup().get();
    // The first row fails only because the agreement box is unticked; submitEach ticks it after
    // that row. Then come a non-email account, an empty password, a password with a space and '!',
    // and an email that is already registered.
    String[][] tries = {{"new@example.com", "secret", "sdk_regist_check"}, {"new", "secret", "sdk_login_hint_username_ok1"},
        {"new@example.com", "", "sdk_login_hint_password_ok"}, {"new@example.com", "bad pw!", "sdk_login_hint_password_ok"},
        {"old@example.com", "secret", "sdk_login_result_3"}};
    register("old@example.com", "secret");
    submitEach(screen, tries, R.id.sdk_regist_username, R.id.sdk_regist_password, R.id.sdk_regist_submit);
    type(screen, R.id.sdk_regist_username, "new@example.com");
    // A password of letters, a digit and an underscore passes the screen's rules.
    type(screen, R.id.sdk_regist_password, "new_Secret1");
    click(screen, R.id.sdk_regist_submit);
    assertTrue(awaitJs("onNativeChangeUser(").contains(", 5, "));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void agreementLinksOpenPagesZeroAndOne() throws Exception {
    _server.setUrl(0, "https://example.com/terms");
    // Ids 0 and 1 are the two agreement pages; each link must fetch its own id.
    _server.setUrl(1, "https://example.com/privacy");
    ThreeRegistActivity screen = Robolectric.buildActivity(ThreeRegistActivity.class).setup().get();
    TextView rules = screen.findViewById(R.id.sdk_regist_rule_content);
    Spanned text = (Spanned) rules.getText();
    ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
    // The first link must start at the very beginning of the text.
    assertEquals(0, text.getSpanStart(links[0]));
    for (int i = 0; i < 2; i++) {
      links[i].onClick(rules);
      // Each link fetches its URL on a background thread, so the test waits for the start before
      // checking it.
      await(() -> shadowOf(_app).peekNextStartedActivity() != null);
      assertEquals(i == 0 ? "https://example.com/terms" : "https://example.com/privacy",
          nextScreen(ThreeWebviewActivity.class).getIntent().getStringExtra("url"));
    }
  }

  /** Submits each {account, password, tip} and waits for its tip; ticks the agreement box after the first. */
  private void submitEach(Activity screen, String[][] tries, int account, int password, int submit) throws Exception {
    for (String[] t : tries) {
      type(screen, account, t[0]);
      type(screen, password, t[1]);
      click(screen, submit);
      // The tip is named in the table, so it is resolved to a string id at run time; an unknown
      // name gives 0, which no tip text matches.
      awaitToast(_app.getResources().getIdentifier(t[2], "string", _app.getPackageName()));
      CheckBox agreement = screen.findViewById(R.id.sdk_regist_rule_checkbox);
      // The login screen has no agreement box, so findViewById returns null there and nothing is
      // ticked.
      if (agreement != null) {
        agreement.setChecked(true);
      }
    }
  }

  private void register(String email, String password) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // The callback runs on the request thread, so the latch lets the test thread wait for it.
    RemoteDataSource.getInstance(new Config(_app)).doEmailRegist(email, password, new RemoteDataSourceCallback.ILoginCB() {
      @Override
      public void onSuccess(Account account) {
        done.countDown();
      }

      @Override
      public void onFailure() {
      }
    });
    // Allows 5 seconds, which is longer than the server call needs in these tests.
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }
}
