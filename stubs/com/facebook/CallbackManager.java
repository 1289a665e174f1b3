// Stand-in for the Facebook SDK: passes the sign-in result (extras "id", "name") on.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private FacebookCallback<LoginResult> _callback;

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) { _callback = callback; }

    /**
     * Reads the user from the "id" and "name" extras, unlike the Facebook SDK, which takes them
     * from its own login result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            _callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            _callback.onError(new FacebookException("no user id"));
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("id")));
            Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
            _callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        }
        return true;
    }
}
