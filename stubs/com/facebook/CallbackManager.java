// Stand-in for the Facebook SDK's CallbackManager (the real SDK cannot sign in here): the result of
// a login (request code 64206) goes to the login callback a LoginButton registered: success with
// the device's account (see login.LoginManager), or cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> mLoginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && LoginManager.deviceAccount != null) {
            mLoginCallback.onSuccess(new LoginResult(new AccessToken(LoginManager.deviceAccount.optString("id"))));
        } else {
            mLoginCallback.onCancel();
        }
        return true;
    }
}
