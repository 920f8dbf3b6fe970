// Stand-in for the Facebook SDK's login.widget.LoginButton (the real SDK cannot sign in here): a
// plain Button that keeps its permissions, host fragment and callback. A click runs the button's
// own click listener and then the login, with the device's account (LoginManager.deviceAccount):
// its result goes to the host fragment's onActivityResult under the SDK's login request code, as
// the SDK's login screen would return it, and the CallbackManager hands it to the callback. With
// no host fragment (an activity hosts the button) it goes to the registered CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions;
    private Fragment mFragment;
    private CallbackManager mCallbackManager;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        callbackManager.registerLoginCallback(callback);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        int resultCode = LoginManager.deviceAccount != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (mFragment != null) {
            mFragment.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, resultCode, null);
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, resultCode, null);
        }
        return handled;
    }
}
