/*
 * Robolectric tests of the guest sign-in and of the floating button that appears after it. The
 * first test expects a guest login to save an account of channel type 0, call the page's success
 * callback with the account's id and token, show a toast and add one view to the content. It then
 * expects a second login with the server stopped to repeat the same callback without adding a
 * view. The last test drags that view, checks that it stays on screen and snaps to a side, and
 * taps it to open the centre screen.
 */
package com.cyberia.gcsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberia.three.center.ThreeCenterActivity;
import com.cyberia.three.data.Account;
import com.cyberia.wqby.R;

import org.junit.Test;

public class LoginTest extends AppHost {

  @Test
  public void guestLoginSavesTheAccountAndAnswersThePage() throws Exception {
    View content = _main.findViewById(android.R.id.content);
    // The count is taken before login so the test can later check that login adds exactly one
    // view, the floating button.
    int views = ((ViewGroup) content).getChildCount();
    Account account = login();
    assertEquals(0, account.getChannelType());
    // The id and token are quoted and the channel type 0 is not, so the expected string must match
    // that layout exactly.
    String success = "javascript:window.HAIWAI_API.onNativeLoginSuccess(\"" + account.getId() + "\", 0, \""
        + account.getToken() + "\")";
    assertEquals(success, lastJs());
    awaitToast(R.string.sdk_login_result_1);
    assertEquals(views + 1, ((ViewGroup) content).getChildCount());

    // A saved account logs in at once, without the server.
    _server.stop();
    // Evaluating an empty script first means the success call checked below has to come from this
    // second login, not the first.
    _webView.evaluateJavascript("", null);
    _main.doLogin();
    idle();
    // The count is unchanged, so a second login adds no second button.
    assertEquals(views + 1, ((ViewGroup) content).getChildCount());
    assertEquals(success, lastJs());
  }

  @Test
  public void guestLoginFailsWithoutTheServer() throws Exception {
    _server.stop();
    _main.doLogin();
    awaitJs("onNativeLoginFailure()");
    awaitToast(R.string.sdk_login_result_3);
    // A failed login leaves no current account saved.
    assertNull(com.cyberia.three.data.local.LocalDataSource.getInstance(_app).getCurAccount());
  }

  @Test
  public void floatingButtonDragsInsideTheScreenSnapsToASideAndTapOpensTheCentre() throws Exception {
    login();
    ViewGroup content = _main.findViewById(android.R.id.content);
    // The button is taken as the last child of the content view, the one login added.
    View button = content.getChildAt(content.getChildCount() - 1);
    assertEquals(_app.getString(R.string.sdk_center_title), ((TextView) button).getText().toString());
    DisplayMetrics dm = new DisplayMetrics();
    _main.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = button.getWidth();

    // A press at (10,10) and a move to (60,40) is a drag of (50,30), and the assertions expect
    // exactly that as left and top.
    touch(button, MotionEvent.ACTION_DOWN, 10, 10);
    touch(button, MotionEvent.ACTION_MOVE, 60, 40);
    assertEquals(50, button.getLeft());
    assertEquals(30, button.getTop());
    // A move far to the right and up is held inside the screen: the right edge stops at the screen
    // width and the top at 0.
    touch(button, MotionEvent.ACTION_MOVE, 100000, -100000);
    assertEquals(dm.widthPixels, button.getRight());
    assertEquals(0, button.getTop());
    // Compared with the last move at x 100000, this moves left by widthPixels - width - 20; from
    // the held left of widthPixels - width that leaves 20, so each move counts from the previous
    // touch point.
    touch(button, MotionEvent.ACTION_MOVE, 100000 - dm.widthPixels + width + 20, -100000);
    assertEquals(20, button.getLeft());
    // Released at left 20, in the left half of the screen, the button snaps to the left edge.
    touch(button, MotionEvent.ACTION_UP, 0, 0);
    assertEquals(0, button.getLeft());
    assertEquals(width, button.getRight());

    touch(button, MotionEvent.ACTION_DOWN, 0, 0);
    // Two small moves, 6 then 12 pixels, still drag the button, so its left follows to 12.
    touch(button, MotionEvent.ACTION_MOVE, 6, 0);
    touch(button, MotionEvent.ACTION_MOVE, 12, 0);
    assertEquals(12, button.getLeft());
    // Dragged past the middle of the screen, the release snaps the button to the right edge
    // instead.
    touch(button, MotionEvent.ACTION_MOVE, dm.widthPixels / 2 + 20, 0);
    touch(button, MotionEvent.ACTION_UP, 0, 0);
    assertEquals(dm.widthPixels, button.getRight());

    // Clearing earlier activities means the check below sees only what this tap starts.
    shadowOf(_app).clearNextStartedActivities();
    // A press and release at the same point with no move counts as a tap, which opens
    // ThreeCenterActivity.
    touch(button, MotionEvent.ACTION_DOWN, 5, 5);
    touch(button, MotionEvent.ACTION_UP, 5, 5);
    idle();
    assertNotNull(nextScreen(ThreeCenterActivity.class));
  }
}
