/*
 * Shows the accounts saved on this device as a list and lets the user log back in with one of
 * them, or go to the login screen. onCreate wires the controls and builds a presenter over the
 * local and remote data sources. Each onResume asks the presenter to reload, and the presenter
 * answers through onLoad, which keeps the account list and binds each account's uid and
 * registration time to a row. Tapping a row sends that account's token to the presenter, so the
 * row order must match _allAccounts.
 */
package com.cyberia.three.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyberia.three.common.Config;
import com.cyberia.three.common.ThreeBaseActivity;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.login.ThreeLoginActivity;
import com.cyberia.three.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户切换账号界面
 */

public class ThreeHistoryActivity extends ThreeBaseActivity implements ThreeHistoryContract.View {

    private ListView _listView;
    /**
     * Kept in the same order as the adapter rows so that a clicked position maps straight to its
     * account; onLoad replaces it on every reload.
     */
    private List<Account> _allAccounts = new ArrayList<>();

    private ThreeHistoryContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_history"));

        ImageView back = findViewById(ResourceUtil.getId(this, "sdk_history_back"));
        back.setOnClickListener(v -> finish());

        ImageView change = findViewById(ResourceUtil.getId(this, "sdk_history_change"));
        change.setOnClickListener(v -> _presenter.openLogin());

        //账号列表
        _listView = findViewById(ResourceUtil.getId(this, "sdk_history_list"));
        _listView.setOnItemClickListener((parent, view, position, id) -> {
            // A position with no matching account is ignored instead of throwing.
            if (position >= _allAccounts.size()) {
                return;
            }

            Account account = _allAccounts.get(position);
            _presenter.doTokenLogin(account.getToken());
        });


        // The listeners above read _presenter only when clicked, which happens after onCreate has
        // assigned it here.
        _presenter = new ThreeHistoryPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this))

        );
        _presenter.attachView(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list each time the screen comes
        // back to the front, for example after returning from the login screen.
        _presenter.start();
    }

    @Override
    public void onLoad(List<Account> allAccounts) {
        _allAccounts = allAccounts;

        List<Map<String, String>> data = new ArrayList<>();
        for (Account account : allAccounts) {
            Map<String, String> item = new HashMap<>();

            // The uid label is a formatted string resource with the account id filled in.
            item.put("uid", getString(ResourceUtil.getStringId(this, "sdk_center_uid"), account.getId()));
            item.put("time", account.getRegTime());
            data.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this,
                data,
                ResourceUtil.getLayoutId(this, "sdk_user_history_item"),
                new String[]{"uid", "time"},
                new int[]{
                        ResourceUtil.getId(this, "sdk_history_item_uid"),
                        ResourceUtil.getId(this, "sdk_history_item_time"),
                });

        // The adapter is built on the calling thread but set on the UI thread, so onLoad may be
        // called from any thread.
        runOnUiThread(() -> _listView.setAdapter(adapter));
    }

    @Override
    public void showLogin() {
        startActivity(new Intent(this, ThreeLoginActivity.class));
    }

}
