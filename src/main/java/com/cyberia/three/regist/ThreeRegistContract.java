/*
 * Declares the registration screen's presenter, which registers by email and fetches page URLs by
 * id, and its view, which shows loading, tips and web pages, or closes all screens.
 */
package com.cyberia.three.regist;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;

/**
 * 注册界面
 */

public interface ThreeRegistContract {

    interface Presenter extends BasePresenter<View> {
        void doEmailRegist(String account, String password);

        void getUrl(int urlId);
    }

    interface View extends BaseView
    {
        void finishAllActivity();

        void showLoading();

        void showUrl(String url);

        void hideLoading();

        void showTip(String key);
    }


}
