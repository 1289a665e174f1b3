/*
 * Registration screen: the user enters an email and a password and must tick an agreement box
 * before the presenter is asked to register. The agreement text is a formatted string with the
 * user agreement and privacy agreement names inserted. Those two ranges are colored, underlined
 * and made clickable, and each asks the presenter for a page URL (ids 0 and 1) that showUrl then
 * opens in a web view screen. The presenter is created at the end of onCreate and is used only
 * from click handlers.
 */
package com.cyberia.three.regist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.three.common.Config;
import com.cyberia.three.common.ThreeBaseActivity;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.utils.ResourceUtil;
import com.cyberia.three.web.ThreeWebviewActivity;

/**
 * 注册界面
 */

public class ThreeRegistActivity extends ThreeBaseActivity implements ThreeRegistContract.View {

    private ThreeRegistContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_regist"));

        //返回按钮
        ImageView back = findViewById(ResourceUtil.getId(this, "sdk_toolbar_back"));
        back.setOnClickListener(v -> finish());

        //标题
        TextView title = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        title.setText(ResourceUtil.getStringId(this, "sdk_login_registnewuser_text"));

        //用户协议文字
        String privacy_agreement = getString(ResourceUtil.getStringId(this, "sdk_common_privacy_agreement"));
        String user_agreement = getString(ResourceUtil.getStringId(this, "sdk_common_user_agreement"));
        // The format resource receives the user agreement name first and the privacy agreement
        // name second.
        String agreement = getString(ResourceUtil.getStringId(this, "sdk_common_agreement1"), user_agreement, privacy_agreement);

        //设置部分文字点击事件
        SpannableString ss = new SpannableString(agreement);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId(this, "sdk_color_bg_accent")));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#00BFFF"));
        // The user agreement span runs from index 0 to the name's length, which lines up only when
        // the formatted text begins with that name; for example, a 4-character name styles indices
        // 0 to 4.
        ss.setSpan(span1, 0, user_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // indexOf finds the first occurrence of the privacy name, so the name must appear in the
        // text; a missing name gives -1, and setSpan rejects a negative start.
        ss.setSpan(span2, agreement.indexOf(privacy_agreement), agreement.indexOf(privacy_agreement) + privacy_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan span3 = new UnderlineSpan();
        UnderlineSpan span4 = new UnderlineSpan();
        ss.setSpan(span3, 0, user_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(span4, agreement.indexOf(privacy_agreement), agreement.indexOf(privacy_agreement) + privacy_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Id 0 requests the user agreement page and id 1 the privacy agreement page, matching the
        // ranges the two spans cover below.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                _presenter.getUrl(0);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                _presenter.getUrl(1);
            }
        };
        // These ranges are the same as those of the color and underline spans, so the styled words
        // are exactly the clickable ones.
        ss.setSpan(clickableSpan1, 0, user_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(clickableSpan2, agreement.indexOf(privacy_agreement), agreement.indexOf(privacy_agreement) + privacy_agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView content = findViewById(ResourceUtil.getId(this, "sdk_regist_rule_content"));
        content.setText(ss);
        content.setMovementMethod(LinkMovementMethod.getInstance());//点击生效


        EditText account = findViewById(ResourceUtil.getId(this, "sdk_regist_username"));
        EditText password = findViewById(ResourceUtil.getId(this, "sdk_regist_password"));
        CheckBox checkBox = findViewById(ResourceUtil.getId(this, "sdk_regist_rule_checkbox"));
        Button regist = findViewById(ResourceUtil.getId(this, "sdk_regist_submit"));
        regist.setOnClickListener(v -> {
            // The agreement box is checked here, before the presenter validates the email and
            // password.
            if (!checkBox.isChecked()) {
                showTip("sdk_regist_check");
                return;
            }
            _presenter.doEmailRegist(account.getText().toString(), password.getText().toString());
        });

        // The click handlers read _presenter only when clicked, after it has been assigned here.
        _presenter = new ThreeRegistPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this))

        );
        _presenter.attachView(this);
        _presenter.start();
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
