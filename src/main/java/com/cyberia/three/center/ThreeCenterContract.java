/*
 * Pairs the user-center view and presenter: start is answered by showUid, and changeUser by either
 * showHistory or showLogin.
 */
package com.cyberia.three.center;

import com.cyberia.three.common.BasePresenter;
import com.cyberia.three.common.BaseView;

public interface ThreeCenterContract {

  interface View extends BaseView {

    void showUid(String uid);

    void showHistory();

    void showLogin();
  }

  interface Presenter extends BasePresenter<View> {

    void changeUser();
  }
}
