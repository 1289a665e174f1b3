/*
 * Reads the current local account to set the bind screen's state: start reports an existing email
 * to the view, and bindEmail opens the email-binding screen only while the account has none.
 */
package com.cyberia.three.bind;

import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;

public class ThreeBindPresenter implements ThreeBindContract.Presenter {

  private LocalDataSource _dataSource;

  private ThreeBindContract.View _view;

  ThreeBindPresenter(LocalDataSource dataSource) {
    this._dataSource = dataSource;
  }

  @Override
  public void attachView(ThreeBindContract.View view) {
    this._view = view;
  }

  @Override
  public void start() {
    Account curAccount = _dataSource.getCurAccount();
    if (curAccount == null) {
      return;
    }

    // getEmail must not be null here; an empty string means no email is bound.
    if (!curAccount.getEmail().isEmpty()) {
      _view.onBindEmail(curAccount.getEmail());
    }
  }

  @Override
  public void bindEmail() {
    Account curAccount = _dataSource.getCurAccount();
    if (curAccount == null) {
      return;
    }

    // Tapping when an email is already bound does nothing.
    if (curAccount.getEmail().isEmpty()) {
      _view.showBindEmail();
    }
  }
}
