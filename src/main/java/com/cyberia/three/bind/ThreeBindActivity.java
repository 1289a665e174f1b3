/*
 * Shows the account-binding screen: views are found by resource name, the email row is handed to a
 * ThreeBindPresenter built over the local account store, and that presenter answers through
 * onBindEmail or showBindEmail. The presenter is started in onResume, not onCreate, so the bound
 * email is read again each time the screen returns to the front, for example after
 * ThreeBindEmailActivity finishes.
 */
package com.cyberia.three.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.three.common.ThreeBaseActivity;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.utils.ResourceUtil;

public class ThreeBindActivity extends ThreeBaseActivity implements ThreeBindContract.View {

  private TextView _emailStatusTextView;
  private ImageView _emailBindImageView;

  private ThreeBindContract.Presenter _presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind"));

    this.watchBackBtn();

    // 設定標題。
    TextView tvTitle = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
    tvTitle.setText(ResourceUtil.getStringId(this, "sdk_bind_title"));

    // Email 綁定按鈕。
    View vEmailBtn = findViewById(ResourceUtil.getId(this, "sdk_bind_email"));
    // The lambda reads _presenter only when tapped, so assigning the presenter later in onCreate
    // is enough.
    vEmailBtn.setOnClickListener(v -> _presenter.bindEmail());

    TextView tvEmailGoogle = findViewById(ResourceUtil.getId(this, "sdk_bind_email_use"));
    tvEmailGoogle.setVisibility(View.GONE);

    _emailStatusTextView = findViewById(ResourceUtil.getId(this, "sdk_bind_email_status"));

    _emailBindImageView = findViewById(ResourceUtil.getId(this, "sdk_bind_email_bind"));

    // 設定 Presenter。
    _presenter = new ThreeBindPresenter(LocalDataSource.getInstance(getApplicationContext()));
    _presenter.attachView(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    _presenter.start();
  }

  @Override
  public void onBindEmail(String email) {
    // Posted to the UI thread so the presenter may call this from any thread; a bound account
    // hides the bind icon and shows the address in the status text.
    runOnUiThread(() -> {
      _emailBindImageView.setVisibility(View.GONE);
      _emailStatusTextView.setText(email);
    });
  }

  @Override
  public void showBindEmail() {
    Intent bindEmailIntent = new Intent(this, ThreeBindEmailActivity.class);

    startActivity(bindEmailIntent);
  }
}
