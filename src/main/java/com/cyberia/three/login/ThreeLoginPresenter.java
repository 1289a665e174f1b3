/*
 * Handles the login screen's logic: it validates input, calls the remote source, and on success
 * saves the account and notifies the SDK. Facebook and email login share one success path: hide
 * loading, save the account locally, close all screens, show a toast, then report the changed
 * user. Failure hides loading and shows a tip. getUrl looks up a page address and opens it only
 * when it is non-empty. attachView must run before any call that touches the view.
 */
package com.cyberia.three.login;

import com.cyberia.three.common.Global;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.utils.Utility;

/**
 * 登录界面逻辑
 */
public class ThreeLoginPresenter implements ThreeLoginContract.Presenter {

    private ThreeLoginContract.View _view;
    private RemoteDataSource _remoteDataSource;
    private LocalDataSource _localDataSource;

    ThreeLoginPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        this._localDataSource = localDataSource;
        this._remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(ThreeLoginContract.View view) {
        this._view = view;
    }

    /**
     * Nothing to load here; the activity still calls start right after attachView.
     */
    @Override
    public void start() {

    }

    @Override
    public void doFbLogin(String id, String token, int type, String deviceId) {
        _view.showLoading();

        // The type argument picks the third-party channel; the login activity always passes
        // Constant.FB.
        _remoteDataSource.doThirdPartyLogin(id, token, type, deviceId, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account entity) {
                _view.hideLoading();
                //离线保存账号
                _localDataSource.saveAccount(entity, true);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                Global.getInstance().getSdkCB().onChangeUser(entity.getId(), entity.getChannelType(), entity.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }

    @Override
    public void doEmailLogin(String account, String password) {
        // The checks run in order and stop at the first failure; for example, an empty account
        // with an empty password yields only the username tip.
        if (account.isEmpty()) {
            _view.showTip("sdk_login_hint_username_ok");
            return;
        }
        if (!Utility.checkEmailFormat(account)) {
            _view.showTip("sdk_bind_email_not_email");
            return;
        }
        // Here the password is only checked for being empty, with no character rules, unlike
        // registration.
        if (password.isEmpty()) {
            _view.showTip("sdk_login_hint_password_ok");
            return;
        }

        // Loading is shown only after validation passes, so rejected input never leaves the
        // loading state on.
        _view.showLoading();
        _remoteDataSource.doEmailLogin(account, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account entity) {
                _view.hideLoading();
                //离线保存账号
                _localDataSource.saveAccount(entity, true);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                Global.getInstance().getSdkCB().onChangeUser(entity.getId(), entity.getChannelType(), entity.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }

    @Override
    public void getUrl(int urlId) {
        _view.showLoading();
        _remoteDataSource.getUrl(urlId, url -> {
            _view.hideLoading();
            // An empty address only clears the loading state and opens nothing.
            if (url.isEmpty())
                return;

            _view.showUrl(url);
        });
    }


}
