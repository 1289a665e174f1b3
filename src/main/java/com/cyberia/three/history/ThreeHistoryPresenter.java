/*
 * Drives the saved-account screen: start hands every locally saved account to the view, and
 * doTokenLogin refreshes a chosen account's token with the server. attachView must be called
 * before any other method, because each of them uses the view.
 */
package com.cyberia.three.history;

import com.cyberia.three.common.Global;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;

public class ThreeHistoryPresenter implements ThreeHistoryContract.Presenter {

    private ThreeHistoryContract.View _view;
    private RemoteDataSource _remoteDataSource;
    private LocalDataSource _localDataSource;

    ThreeHistoryPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        this._localDataSource = localDataSource;
        this._remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(ThreeHistoryContract.View view) {
        this._view = view;
    }

    @Override
    public void start() {
        //离线获取所有已保存的账号
        _view.onLoad(_localDataSource.getAllAccounts());
    }

    @Override
    public void openLogin() {
        _view.showLogin();
    }

    @Override
    public void doTokenLogin(String token) {
        _view.showLoading();
        // On success the returned account is saved locally before all screens close, and the SDK
        // callback is told that the user changed, with its id, channel type and token. On failure
        // only a tip is shown and the screen stays open.
        _remoteDataSource.doRefreshToken(token, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                _localDataSource.saveAccount(account, true);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getChannelType(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }

}
