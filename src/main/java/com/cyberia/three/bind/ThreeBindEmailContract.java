/*
 * Pairs the email-binding view and presenter; showTip takes a string resource name rather than
 * text, and the loading pair brackets the remote bind call.
 */
package com.cyberia.three.bind;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;

public interface ThreeBindEmailContract {

  interface View extends BaseView {

    void closeView();

    void showLoading();

    void hideLoading();

    void showTip(String resName);
  }

  interface Presenter extends BasePresenter<View> {

    void doBindEmail(String email);
  }
}
