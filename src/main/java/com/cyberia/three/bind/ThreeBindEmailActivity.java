/*
 * Collects an email address and passes it to a ThreeBindEmailPresenter wired to both the local
 * account store and the remote service. The presenter reports back through this activity, using
 * showLoading, hideLoading and showTip inherited from ThreeBaseActivity, and calls closeView to
 * finish the screen once binding succeeds.
 */
package com.cyberia.three.bind;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberia.three.common.Config;
import com.cyberia.three.common.ThreeBaseActivity;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.utils.ResourceUtil;

public class ThreeBindEmailActivity extends ThreeBaseActivity implements ThreeBindEmailContract.View {

  private ThreeBindEmailContract.Presenter _presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind_email"));

    this.watchBackBtn();

    // 設定標題。
    TextView tvTitle = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
    tvTitle.setText(ResourceUtil.getStringId(this, "sdk_bind_email_title"));

    EditText etAddress = findViewById(ResourceUtil.getId(this, "sdk_bind_email_address"));

    Button btnGetVerifyCode = findViewById(ResourceUtil.getId(this, "sdk_bind_email_verify_code_getbtn"));
    btnGetVerifyCode.setOnClickListener(v -> {
      // 目前沒有動作。
    });

    Button btnSubmit = findViewById(ResourceUtil.getId(this, "sdk_bind_email_submit"));
    // The field is read at tap time, so the presenter gets whatever is typed when Submit is
    // pressed; empty text is rejected there.
    btnSubmit.setOnClickListener(v -> _presenter.doBindEmail(etAddress.getText().toString()));

    // 設定 Presenter。
    _presenter = new ThreeBindEmailPresenter(LocalDataSource.getInstance(getApplicationContext()), RemoteDataSource.getInstance(new Config(this)));
    _presenter.attachView(this);
    // Unlike the bind screen, start runs only once, here in onCreate.
    _presenter.start();
  }

  @Override
  public void closeView() {
    finish();
  }
}
