/*
 * Shows the current account's id in the user-center screen, with buttons for binding and for
 * switching users. Binding is opened directly by the activity, while switching goes through
 * ThreeCenterPresenter, which picks showHistory or showLogin from the number of saved accounts.
 * The presenter is created and started once in onCreate, so the id is not refreshed when the
 * screen resumes.
 */
package com.cyberia.three.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyberia.three.bind.ThreeBindActivity;
import com.cyberia.three.common.ThreeBaseActivity;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.history.ThreeHistoryActivity;
import com.cyberia.three.login.ThreeLoginActivity;
import com.cyberia.three.utils.ResourceUtil;

public class ThreeCenterActivity extends ThreeBaseActivity implements ThreeCenterContract.View {

  private TextView _uidTextView;

  private ThreeCenterContract.Presenter _presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_center"));

    this.watchBackBtn();

    // 設定標題。
    TextView tvTitle = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
    tvTitle.setText(ResourceUtil.getStringId(this, "sdk_center_title"));

    _uidTextView = findViewById(ResourceUtil.getId(this, "sdk_center_uid_txt"));

    // 綁定按鈕。
    View vBindBtn = findViewById(ResourceUtil.getId(this, "sdk_center_bind"));
    // Bind opens ThreeBindActivity directly, with no round trip through the presenter.
    vBindBtn.setOnClickListener(v -> showBind());

    // 功能選單 - 登入切換。
    View vChangeUserBtn = findViewById(ResourceUtil.getId(this, "sdk_center_changeuser"));
    vChangeUserBtn.setOnClickListener(v -> _presenter.changeUser());

    // 設定 Presenter。
    _presenter = new ThreeCenterPresenter(LocalDataSource.getInstance(getApplicationContext()));
    _presenter.attachView(this);
    _presenter.start();
  }

  @Override
  public void showUid(String uid) {
    // The uid fills the format argument of the sdk_center_uid string; when no account exists the
    // presenter passes a single space.
    _uidTextView.setText(getString(ResourceUtil.getStringId(this, "sdk_center_uid"), uid));
  }

  private void showBind() {
    Intent bindIntent = new Intent(this, ThreeBindActivity.class);
    startActivity(bindIntent);
  }

  @Override
  public void showHistory() {
    Intent historyIntent = new Intent(this, ThreeHistoryActivity.class);
    startActivity(historyIntent);
  }

  @Override
  public void showLogin() {
    Intent loginIntent = new Intent(this, ThreeLoginActivity.class);
    startActivity(loginIntent);
  }
}
