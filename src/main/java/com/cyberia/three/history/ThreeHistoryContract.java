/*
 * Declares the two roles of the saved-account screen: the view shows the account list, loading
 * state, tips and the login screen, or closes all screens, while the presenter opens login and
 * logs in with a stored token.
 */
package com.cyberia.three.history;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;
import com.cyberia.three.data.Account;

import java.util.List;

/**
 * 历史账号列表界面
 */

public interface ThreeHistoryContract {

    interface Presenter extends BasePresenter<View> {
        void openLogin();

        void doTokenLogin(String token);
    }

    interface View extends BaseView {
        void onLoad(List<Account> allAccounts);

        void showLogin();

        void hideLoading();

        void showLoading();

        void showTip(String key);

        void finishAllActivity();
    }


}
