/*
 * Declares the login screen's presenter and view. The presenter runs Facebook and email login and
 * fetches web page URLs by numeric id. The view shows loading, tips, registration and web pages,
 * or closes all screens.
 */
package com.cyberia.three.login;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;

/**
 * 登录界面
 */

public interface ThreeLoginContract {

    interface Presenter extends BasePresenter<View> {
        void doFbLogin(String id, String token, int type, String deviceId);

        void doEmailLogin(String account, String password);

        void getUrl(int urlId);

    }

    interface View extends BaseView {

        void finishAllActivity();

        void showRegist();

        void showLoading();

        void hideLoading();

        void showUrl(String url);

        void showTip(String key);
    }


}
