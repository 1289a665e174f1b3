// Stand-in for the Facebook SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.*;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager _instance = new LoginManager();

    public static LoginManager getInstance() { return _instance; }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        manager.setLoginCallback(callback);
    }

    /**
     * Permissions are ignored here; the Facebook SDK asks for them while signing in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
