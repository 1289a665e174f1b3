/*
 * Login screen offering email login, registration, password recovery and Facebook login. onCreate
 * wires each control to the presenter or to another screen, then creates, attaches and starts the
 * presenter. A Facebook result arrives through onFbLoginSuccess or onFbLoginFail and is passed on
 * from there. Web pages fetched by the presenter open in a web view screen through showUrl.
 */
package com.cyberia.three.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyberia.three.common.Config;
import com.cyberia.three.common.Constant;
import com.cyberia.three.common.ThreeThirdPartyActivity;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.regist.ThreeRegistActivity;
import com.cyberia.three.utils.ResourceUtil;
import com.cyberia.three.utils.Utility;
import com.cyberia.three.web.ThreeWebviewActivity;

/**
 * 登录界面
 */

public class ThreeLoginActivity extends ThreeThirdPartyActivity implements ThreeLoginContract.View {

    private ThreeLoginContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_login"));

        watchBackBtn();

        TextView title = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        title.setText(ResourceUtil.getStringId(this, "sdk_login_title"));

        TextView registNewUser = findViewById(ResourceUtil.getId(this, "sdk_login_regist"));
        // setFlags replaces every paint flag with the underline flag rather than adding it to the
        // existing flags.
        registNewUser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView forgotPw = findViewById(ResourceUtil.getId(this, "sdk_login_forgotpw"));
        forgotPw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        //注册新用户
        registNewUser.setOnClickListener(v -> showRegist());

        //忘记密码
        forgotPw.setOnClickListener(v -> _presenter.getUrl(2));

        //facebook登录
        Button facebookLogin = findViewById(ResourceUtil.getId(this, "sdk_login_facebook"));
        // The Facebook flow itself lives in the parent class, which reports back through
        // onFbLoginSuccess or onFbLoginFail.
        facebookLogin.setOnClickListener(v -> doFbLogin());

        EditText account = findViewById(ResourceUtil.getId(this, "sdk_login_username"));
        EditText password = findViewById(ResourceUtil.getId(this, "sdk_login_password"));
        Button emailLogin = findViewById(ResourceUtil.getId(this, "sdk_login_submit"));
        //登录
        emailLogin.setOnClickListener(v ->
        {
            // The raw field text goes to the presenter as typed; the presenter does the empty and
            // email-format checks.
            _presenter.doEmailLogin(account.getText().toString(), password.getText().toString());
        });

        // The presenter is created after the listeners are set; they read _presenter only when
        // clicked.
        _presenter = new ThreeLoginPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this))
        );
        _presenter.attachView(this);
        _presenter.start();
    }

    /**
     * fbName fills the presenter's token parameter, and it is passed on unchanged to
     * doThirdPartyLogin.
     */
    @Override
    public void onFbLoginSuccess(String fbId, String fbName) {
        // The type is fixed at Constant.FB on this path, and the device id is sent with it.
        _presenter.doFbLogin(fbId,
                fbName,
                Constant.FB,
                Utility.getDeviceId(this)
        );
    }

    @Override
    public void onFbLoginFail() {
        // A failed Facebook login shows the same tip key as a failed server login.
        showTip("sdk_login_result_3");
    }

    @Override
    public void showRegist() {
        startActivity(new Intent(this, ThreeRegistActivity.class));
    }

    /**
     * The address reaches the web view screen as the "url" extra.
     */
    @Override
    public void showUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(this, ThreeWebviewActivity.class);
        startActivity(intent);
    }
}
