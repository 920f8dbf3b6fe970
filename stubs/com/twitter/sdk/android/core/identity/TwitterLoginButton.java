// Stand-in for Twitter Kit's identity.TwitterLoginButton (not served). Twitter sign-in happens with
// the Twitter account signed in on this device (TwitterCore.deviceSession): a click runs the
// button's own click listener, then makes that account's session the active one and hands it to
// the callback; without a device account the callback gets failure().
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> mCallback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        TwitterSession session = TwitterCore.deviceSession;
        if (mCallback != null) {
            if (session != null) {
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                mCallback.success(new Result<TwitterSession>(session));
            } else {
                mCallback.failure(new TwitterException("No Twitter account is signed in on this device"));
            }
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
