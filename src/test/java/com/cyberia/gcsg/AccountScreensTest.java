/*
 * Drives the account screens (centre, bind, email binding, history) in Robolectric on top of the
 * app that AppHost starts with its test server. Each test first logs in through MainActivity, so
 * the device holds one current account. It then builds screens directly and checks what they show,
 * which screen they start next, and what LocalDataSource holds afterwards. saveOther adds a second
 * saved account with uid 99999 without making it current, and that second account changes where
 * some buttons lead.
 */
package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.three.bind.ThreeBindActivity;
import com.cyberia.three.bind.ThreeBindEmailActivity;
import com.cyberia.three.center.ThreeCenterActivity;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.history.ThreeHistoryActivity;
import com.cyberia.three.login.ThreeLoginActivity;
import com.cyberia.wqby.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountScreensTest extends AppHost {

  @Test
  public void centreShowsTheUidAndLeadsToBindAndChangeUser() throws Exception {
    Account account = login();
    ThreeCenterActivity centre = Robolectric.buildActivity(ThreeCenterActivity.class).setup().get();
    TextView uid = centre.findViewById(R.id.sdk_center_uid_txt);
    assertEquals(_app.getString(R.string.sdk_center_uid, account.getId()), uid.getText().toString());
    click(centre, R.id.sdk_center_bind);
    nextScreen(ThreeBindActivity.class);
    // With only the logged-in account saved, change user leads to the login form.
    click(centre, R.id.sdk_center_changeuser);
    nextScreen(ThreeLoginActivity.class);
    saveOther("bogus-token");
    click(centre, R.id.sdk_center_changeuser);
    // Once a second account is saved, the same button leads to the history list instead.
    nextScreen(ThreeHistoryActivity.class);
    assertEquals(_app.getString(R.string.sdk_back_text), tapWord(centre, R.id.sdk_toolbar_back));
    // Tapping the word beside the back image must close the centre, just like tapping the image
    // itself.
    assertTrue(centre.isFinishing());
  }

  @Test
  public void bindScreenOpensTheFormOnlyWithoutEmailAndRefreshesOnReturn() throws Exception {
    Account account = login();
    ActivityController<ThreeBindActivity> controller = Robolectric.buildActivity(ThreeBindActivity.class).setup();
    ThreeBindActivity bind = controller.get();
    click(bind, R.id.sdk_bind_email);
    nextScreen(ThreeBindEmailActivity.class);

    account.setEmail("me@example.com");
    LocalDataSource.getInstance(_app).saveAccount(account, true);
    // The email is saved after the screen is built, so pausing and resuming checks that the screen
    // reads the current account again on return.
    controller.pause().resume();
    idle();
    assertEquals("me@example.com", ((TextView) bind.findViewById(R.id.sdk_bind_email_status)).getText().toString());
    assertEquals(View.GONE, bind.findViewById(R.id.sdk_bind_email_bind).getVisibility());
    click(bind, R.id.sdk_bind_email);
    // With an email bound, the bind row is hidden and a click on the email row starts nothing.
    assertNull(shadowOf(_app).getNextStartedActivity());
  }

  @Test
  public void bindEmailChecksTheAddressThenBindsOnTheServer() throws Exception {
    Account account = login();
    ThreeBindEmailActivity form = Robolectric.buildActivity(ThreeBindEmailActivity.class).setup().get();
    // An empty address and a malformed address both fail the local format check and show the same
    // tip, and the form stays open.
    for (String address : new String[] {"", "not-an-email"}) {
      type(form, R.id.sdk_bind_email_address, address);
      click(form, R.id.sdk_bind_email_submit);
      awaitToast(R.string.sdk_bind_email_not_email);
      assertTrue(!form.isFinishing());
    }
    type(form, R.id.sdk_bind_email_address, "me@example.com");
    click(form, R.id.sdk_bind_email_submit);
    // Finishing waits for the bind post on its background thread, so the test polls instead of
    // idling once.
    await(form::isFinishing);
    assertEquals("me@example.com", LocalDataSource.getInstance(_app).getCurAccount().getEmail());
    // Binding updates the stored account in place: it gets the new email and keeps the same id.
    assertEquals(account.getId(), LocalDataSource.getInstance(_app).getCurAccount().getId());

    form = Robolectric.buildActivity(ThreeBindEmailActivity.class).setup().get();
    // With the server stopped, the bind post gets no reply, so the failure tip shows and the form
    // stays open.
    _server.stop();
    type(form, R.id.sdk_bind_email_address, "other@example.com");
    click(form, R.id.sdk_bind_email_submit);
    awaitToast(R.string.sdk_bind_fail);
    assertTrue(!form.isFinishing());
  }

  @Test
  public void historyListsSavedAccountsAndLogsInAgainWithTheChosenOne() throws Exception {
    Account account = login();
    saveOther("bogus-token");
    // This bind screen stays open so the test can check that a successful switch in history also
    // finishes it.
    ThreeBindActivity other = Robolectric.buildActivity(ThreeBindActivity.class).setup().get();
    ThreeHistoryActivity history = Robolectric.buildActivity(ThreeHistoryActivity.class).setup().get();
    ListView list = history.findViewById(R.id.sdk_history_list);
    // Row 0 is the logged-in account because new ids are appended, so the account saved later by
    // saveOther is row 1.
    assertEquals(2, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals(_app.getString(R.string.sdk_center_uid, account.getId()),
        ((TextView) row.findViewById(R.id.sdk_history_item_uid)).getText().toString());
    assertEquals(account.getRegTime(), ((TextView) row.findViewById(R.id.sdk_history_item_time)).getText().toString());

    // A token that the server refuses leaves the user on the list.
    shadowOf(list).performItemClick(1);
    // Row 1 holds the token the server refuses, so the login tip for result 3 shows and the
    // current account stays the same.
    awaitToast(R.string.sdk_login_result_3);
    assertEquals(account.getId(), LocalDataSource.getInstance(_app).getCurAccount().getId());
    assertTrue(!history.isFinishing());

    shadowOf(list).performItemClick(0);
    // Choosing row 0 must tell the page about the change, passing that account's id and token.
    awaitJs("onNativeChangeUser(\"" + account.getId() + "\", 0, \"" + account.getToken() + "\")");
    awaitToast(R.string.sdk_login_result_1);
    assertTrue(history.isFinishing() && other.isFinishing());

    // On a history screen that has finished, the change word still leads to the login form.
    assertEquals(_app.getString(R.string.sdk_login_text), tapWord(history, R.id.sdk_history_change));
    nextScreen(ThreeLoginActivity.class);
    history = Robolectric.buildActivity(ThreeHistoryActivity.class).setup().get();
    assertEquals(_app.getString(R.string.sdk_back_text), tapWord(history, R.id.sdk_history_back));
    assertTrue(history.isFinishing());
  }

  @Test
  public void savedAccountsAreReplacedByIdAndKeptOnTheDevice() throws Exception {
    Account account = login();
    saveOther("bogus-token");
    account.setEmail("me@example.com");
    // Saving under an existing id with makeCurrent false must keep two entries, keep the
    // replacement at position 0 and leave the current id alone.
    LocalDataSource.getInstance(_app).saveAccount(account, false);
    List<Account> saved = LocalDataSource.getInstance(_app).getAllAccounts();
    assertEquals(2, saved.size());
    assertEquals("me@example.com", saved.get(0).getEmail());
    assertEquals(account.getId(), LocalDataSource.getInstance(_app).getCurAccount().getId());
    // Checks that the accounts reach the preferences file on disk, not just memory.
    assertTrue(new File(_app.getDataDir(), "shared_prefs/sdk_accounts.xml").length() > 0);
  }

  private void saveOther(String token) throws Exception {
    // No channelType is given, so Account.fromJson reads it as 0.
    LocalDataSource.getInstance(_app).saveAccount(Account.fromJson(new JSONObject()
        .put("uid", "99999").put("token", token).put("email", "").put("regTime", "2020-01-01 00:00:00")), false);
  }
}
