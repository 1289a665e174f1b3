package com.cyberia.three.data.remote;

import com.cyberia.three.data.Account;

/**
 * Answers of RemoteDataSource; each runs on the request's background thread.
 */
public interface RemoteDataSourceCallback {

  interface ILoginCB {
    void onSuccess(Account account);
    void onFailure();
  }

  interface IBindCB {
    void onSuccess();
    void onFailure();
  }

  // false on any failure
  interface IOpenThirdCB {
    void onResult(boolean open);
  }

  // "" on any failure
  interface IGetUrlCB {
    void onResult(String url);
  }

  interface IPostToGoogleCB {
    void onSuccess(String sku, String orderId);
    void onFail();
  }

  interface IGetMycardUrlCB {
    void onSuccess(String sku, String orderId, String url);
    void onFail();
  }
}
