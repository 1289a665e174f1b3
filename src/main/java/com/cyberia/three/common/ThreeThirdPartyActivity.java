/*
 * Base for screens that sign in with Facebook: it registers itself as the login callback, forwards
 * activity results to the SDK's callback manager, and reduces each outcome to onFbLoginSuccess or
 * onFbLoginFail for subclasses to override. doFbLogin logs out any current session first, so each
 * call starts a fresh read-permission login.
 */
package com.cyberia.three.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class ThreeThirdPartyActivity extends ThreeBaseActivity implements FacebookCallback<LoginResult> {

  private CallbackManager _fbCallbackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    _fbCallbackManager = CallbackManager.Factory.create();

    LoginManager.getInstance().registerCallback(_fbCallbackManager, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Without this forwarding the login result never reaches onSuccess, onCancel or onError.
    _fbCallbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onSuccess(LoginResult result) {
    AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

    if (currentAccessToken != null && !currentAccessToken.isExpired()) {
      // Checks the SDK's current token rather than the one in result; a missing profile gives an
      // empty name.
      this.onFbLoginSuccess(currentAccessToken.getUserId(), Profile.getCurrentProfile() == null ? "" : Profile.getCurrentProfile().getName());
    } else {
      // 沒有有效的 accessToken 時視為登入失敗。
      this.onFbLoginFail();
    }
  }

  @Override
  public void onCancel() {
    this.onFbLoginFail();
  }

  @Override
  public void onError(FacebookException error) {
    Log.d("Unicorn", error.getMessage());

    this.onFbLoginFail();
  }

  public void doFbLogin() {
    if (AccessToken.getCurrentAccessToken() != null) {
      LoginManager.getInstance().logOut();
    }

    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
  }

  /**
   * Empty by default; subclasses override it to use the Facebook user id and display name.
   */
  public void onFbLoginSuccess(String fbId, String fbName) {
  }

  public void onFbLoginFail() {
  }
}
