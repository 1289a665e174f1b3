/*
 * Checks an email address, then asks the remote service to bind it to the current local account,
 * using that account's token. On success the local account is updated and the screen is closed; on
 * failure a tip is shown.
 */
package com.cyberia.three.bind;

import com.cyberia.three.data.Account;
import com.cyberia.three.data.local.LocalDataSource;
import com.cyberia.three.data.remote.RemoteDataSource;
import com.cyberia.three.data.remote.RemoteDataSourceCallback;
import com.cyberia.three.utils.Utility;

public class ThreeBindEmailPresenter implements ThreeBindEmailContract.Presenter {

  private LocalDataSource _localDataSource;
  private RemoteDataSource _remoteDataSource;

  private ThreeBindEmailContract.View _view;

  ThreeBindEmailPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
    _localDataSource = localDataSource;
    _remoteDataSource = remoteDataSource;
  }

  @Override
  public void attachView(ThreeBindEmailContract.View view) {
    this._view = view;
  }

  @Override
  public void start() {

  }

  @Override
  public void doBindEmail(String email) {
    // The format check comes first, so a bad address shows a tip without reading the account or
    // sending a request.
    if (email.isEmpty() || !Utility.checkEmailFormat(email)) {
      _view.showTip("sdk_bind_email_not_email");
      return;
    }

    Account curAccount = _localDataSource.getCurAccount();
    // With no current account nothing is shown and the loading dialog is never opened.
    if (curAccount == null) {
      return;
    }

    _view.showLoading();

    _remoteDataSource.doBind(curAccount.getToken(), email, new RemoteDataSourceCallback.IBindCB() {
      @Override
      public void onSuccess() {
        _view.hideLoading();

        // The account is read again from the local store rather than reusing curAccount, then
        // saved with the new email so ThreeBindActivity shows it when it resumes.
        Account account = _localDataSource.getCurAccount();
        account.setEmail(email);
        _localDataSource.saveAccount(account, true);

        _view.closeView();
      }

      @Override
      public void onFailure() {
        // Loading is hidden before anything else in both outcomes, so the dialog does not stay up
        // after the callback.
        _view.hideLoading();

        _view.showTip("sdk_bind_fail");
      }
    });
  }
}
