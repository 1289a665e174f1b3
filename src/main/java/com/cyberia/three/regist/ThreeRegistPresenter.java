/*
 * Validates registration input and registers through the remote source. On success it saves the
 * account, closes all screens, shows a toast and reports the new user to the SDK callback, in the
 * same order as the login flows. getUrl fetches agreement pages by id and shows them only when the
 * address is non-empty. attachView must be called first.
 */
package com.cyberia.three.regist;

import com.cyberia.three.common.Global;
import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.utils.Utility;

public class ThreeRegistPresenter implements ThreeRegistContract.Presenter {

    private ThreeRegistContract.View _view;
    private RemoteDataSource _remoteDataSource;
    private LocalDataSource _localDataSource;

    ThreeRegistPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        this._localDataSource = localDataSource;
        this._remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(ThreeRegistContract.View view) {
        this._view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void doEmailRegist(String account, String password) {
        // An empty address and a malformed one give the same tip.
        if (account.isEmpty() || !Utility.checkEmailFormat(account)) {
            _view.showTip("sdk_login_hint_username_ok1");
            return;
        }
        //密码只能由字母、数字和下划线组成，最多为32位
        if (password.isEmpty() || !password.matches("[a-zA-Z0-9_]{1,32}")) {
            // Reached, for example, by "pass word" (it contains a space) or by a 33-character
            // password, while "abc_123" passes.
            _view.showTip("sdk_login_hint_password_ok");
            return;
        }
        // Loading starts only once both checks pass, so rejected input never leaves the loading
        // state on.
        _view.showLoading();
        _remoteDataSource.doEmailRegist(account, password, new RemoteDataSourceCallback.ILoginCB() {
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

    //获取网页地址，如用户协议或隐私协议
    @Override
    public void getUrl(int urlId) {
        _view.showLoading();
        // The loading state is cleared before the empty check, so an empty address still leaves
        // the screen usable.
        _remoteDataSource.getUrl(urlId, url -> {
            _view.hideLoading();
            if (url.isEmpty()) {
                return;
            }
            _view.showUrl(url);
        });
    }
}
