/*
 * Pairs the bind screen's view and presenter: start may lead to onBindEmail, and bindEmail may
 * lead to showBindEmail.
 */
package com.cyberia.three.bind;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;

public interface ThreeBindContract {

  interface View extends BaseView {

    void onBindEmail(String email);

    void showBindEmail();
  }

  interface Presenter extends BasePresenter<View> {

    void bindEmail();
  }
}
