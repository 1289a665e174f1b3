/*
 * Gives the user center the current account id, and routes a change of user by how many accounts
 * are stored locally.
 */
package com.cyberia.three.center;

import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;

import java.util.List;

public class ThreeCenterPresenter implements ThreeCenterContract.Presenter {

  private LocalDataSource _dataSource;

  private ThreeCenterContract.View _view;

  ThreeCenterPresenter(LocalDataSource dataSource) {
    this._dataSource = dataSource;
  }

  @Override
  public void attachView(ThreeCenterContract.View view) {
    this._view = view;
  }

  @Override
  public void start() {
    Account curAccount = _dataSource.getCurAccount();
    if (curAccount != null) {
      _view.showUid(curAccount.getId());
    } else {
      // Without a current account, a single space stands in for the id.
      _view.showUid(" ");
    }
  }

  @Override
  public void changeUser() {
    List<Account> accountList = _dataSource.getAllAccounts();

    // Two or more saved accounts open the history list; with zero or one, for example only the
    // current account, the login screen opens.
    if (accountList.size() > 1) {
      _view.showHistory();
    } else {
      _view.showLogin();
    }
  }
}
