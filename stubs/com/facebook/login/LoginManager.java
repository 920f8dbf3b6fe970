// Stand-in for the Facebook SDK's login.LoginManager (the real SDK cannot sign in here). The
// Facebook account signed in on this device, as the Graph API's "me" answers it, is deviceAccount
// (set as a user would sign in to the Facebook app): a Facebook login returns it, and without one
// the login is cancelled. The app keeps no Facebook session of its own, so logging out has
// nothing to clear.
package com.facebook.login;

import org.json.JSONObject;

public class LoginManager {

    /** The Facebook account of this device (id, name, email, gender, birthday ...); null: none. */
    public static JSONObject deviceAccount;

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
    }
}
