/*
 * Robolectric tests of the payment flow started by doPay. They cover failure without an account or
 * a bound billing service, the choice dialog shown when the server reports third-party payment
 * open, a Google Play purchase whose receipt is sent and then consumed, a receipt that the server
 * refuses, and the MyCard pay screen. The billing service is PaidBilling, which buy() fills with
 * the purchase it pretends Play completed. The server's switches setThirdPayOpen and
 * setGoogleRefusals pick the branch that each test takes.
 */
package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;

import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.web.ThreeWebPayActivity;
import com.cyberia.wqby.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlayBillingStandIn;

public class PayTest extends AppHost {

  /**
   * The failure callback the page gets for the gem_60 sku that most tests buy.
   */
  private static final String FAILURE = "onNativePayFailure(\"gem_60\")";

  /** Made paid by the test alone: it owns what the test buys. */
  static class PaidBilling extends PlayBillingStandIn {
    /**
     * The only products it knows come from GEM; getBuyIntent answers response 4 for any other sku.
     */
    PaidBilling(android.content.Context context) {
      super(context, GEM);
    }

    /**
     * Stores the purchase under its purchaseToken, so getPurchases lists it and a single
     * consumePurchase of that token returns 0.
     */
    void own(String purchase) throws Exception {
      _owned.put(new org.json.JSONObject(purchase).getString("purchaseToken"), purchase);
    }
  }

  /**
   * Overridden so that buy() can cast _billing to PaidBilling and own purchases.
   */
  @Override
  protected PlayBillingStandIn billing() {
    return new PaidBilling(_app);
  }

  @Test
  public void payFailsWithoutAnAccountOrABillingService() throws Exception {
    // Before any login, the pay call must fail.
    _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
    awaitJs(FAILURE);
    login();
    // Each bound connection is told that its service is gone, so the second pay, now made with an
    // account, must fail for lack of billing.
    for (ServiceConnection connection : shadowOf(_app).getBoundServiceConnections()) {
      connection.onServiceDisconnected(null);
    }
    _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
    awaitJs(FAILURE);
  }

  @Test
  public void closedThirdPartyPaymentGoesToGooglePlayAndOpenOneOffersAChoice() throws Exception {
    login();
    _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
    await(() -> shadowOf(_main).getLastIntentSenderRequest() != null);
    // The buy intent is started with request code 1001, the same code that buy() answers with.
    assertEquals(1001, shadowOf(_main).getLastIntentSenderRequest().requestCode);
    // With third-party payment closed, no choice dialog is shown.
    assertNull(chooser());

    _server.setThirdPayOpen(true);
    _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
    await(() -> chooser() != null);
    AlertDialog chooser = chooser();
    // The dialog lists Google first and Mycard second; a later test picks item 1 for Mycard.
    assertEquals("請選擇支付方式", shadowOf(chooser).getTitle().toString());
    assertEquals("Google", shadowOf(chooser).getItems()[0].toString());
    assertEquals("Mycard", shadowOf(chooser).getItems()[1].toString());
    // Cancelling the choice answers the page with a failure.
    chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    awaitJs(FAILURE);
  }

  @Test
  public void googlePurchaseIsConsumedAndItsReceiptSentToTheServer() throws Exception {
    buy("GPA.1", Activity.RESULT_OK);
    awaitJs("onNativePaySuccess(\"gem_60\", \"GPA.1\")");
    // consumePurchase answers 8 because the token is no longer owned, which shows that the
    // purchase was already consumed.
    assertEquals(8, _billing.consumePurchase(3, "", "token-GPA.1"));
  }

  @Test
  public void googlePurchaseFailsForAnUnknownSkuOrACancel() throws Exception {
    login();
    _main.doPay("gem_999", "customer-1", 30, "server-1", "extra");
    awaitJs("onNativePayFailure(\"gem_999\")");
    // The empty script is evaluated so that the failure awaited next comes from the cancelled buy.
    _webView.evaluateJavascript("", null);
    buy("GPA.2", Activity.RESULT_CANCELED);
    awaitJs(FAILURE);
  }

  @Test
  public void refusedReceiptIsSentOnceMore() throws Exception {
    // With one refusal the first receipt is refused and the second send succeeds; with two, both
    // sends are refused and the pay fails, so the receipt is sent at most twice.
    _server.setGoogleRefusals(1);
    buy("GPA.3", Activity.RESULT_OK);
    awaitJs("onNativePaySuccess(\"gem_60\", \"GPA.3\")");
    _server.setGoogleRefusals(2);
    buy("GPA.4", Activity.RESULT_OK);
    awaitJs(FAILURE);
  }

  @Test
  public void mycardPayScreenAnswersThePageByItsResult() throws Exception {
    login();
    _server.setThirdPayOpen(true);
    // Code 1 is tested by leaving the pay screen with back, and code 0 by a successful payResult.
    for (int code : new int[] {1, 0}) {
      // Resetting the dialogs makes chooser() return this round's dialog, not the one from the
      // previous round.
      ShadowAlertDialog.reset();
      _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
      await(() -> chooser() != null);
      shadowOf(chooser()).clickOnItem(1);
      await(() -> shadowOf(_main).peekNextStartedActivityForResult() != null);
      ShadowActivity.IntentForResult started = shadowOf(_main).getNextStartedActivityForResult();
      // The MyCard pay screen is started with request code 5678.
      assertEquals(5678, started.requestCode);
      // The pay screen is built by hand from the started intent, and its result is passed back to
      // _main below with receiveResult.
      ThreeWebPayActivity pay = Robolectric.buildActivity(ThreeWebPayActivity.class, started.intent).setup().get();
      String order = started.intent.getStringExtra("order");
      if (code == 0) {
        pay.payResult(0);
      } else {
        pay.onBackPressed();
      }
      idle();
      // payResult(0) gives result code 0 and back gives 1, the same as the loop's code.
      assertEquals(code, shadowOf(pay).getResultCode());
      shadowOf(_main).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
      // On success the page gets the order id that came in the intent's "order" extra.
      awaitJs(code == 0 ? "onNativePaySuccess(\"gem_60\", \"" + order + "\")" : FAILURE);
    }
  }

  private static AlertDialog chooser() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A ProgressDialog is also an AlertDialog, so it is skipped to avoid taking a progress spinner
    // for the choice dialog.
    return dialog instanceof ProgressDialog ? null : dialog;
  }

  /** Logs in, pays with Google Play, and answers the buy intent as Play would. */
  private void buy(String orderId, int result) throws Exception {
    // Login happens only when no account is saved, so several buys in one test share the same
    // account.
    if (LocalDataSource.getInstance(_app).getCurAccount() == null) {
      login();
    }
    Object before = shadowOf(_main).getLastIntentSenderRequest();
    _main.doPay("gem_60", "customer-1", 30, "server-1", "extra");
    // The wait compares by identity with the request seen before, so it ends only when this pay
    // starts a new buy intent.
    await(() -> shadowOf(_main).getLastIntentSenderRequest() != before);
    // The token is "token-" plus the order id, which is the token that the consume check in the
    // first Google test uses.
    String purchase = "{\"productId\":\"gem_60\",\"orderId\":\"" + orderId + "\",\"packageName\":\"com.cyberia.wqby\","
        + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\"}";
    // Only a paid result makes the billing service own the purchase; a cancel leaves it unowned.
    if (result == Activity.RESULT_OK) {
      ((PaidBilling) _billing).own(purchase);
    }
    // Play's answer is sent with request code 1001 and the purchase JSON and signature as extras.
    shadowOf(_main).callOnActivityResult(1001, result, new Intent()
        .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "signature"));
  }
}
