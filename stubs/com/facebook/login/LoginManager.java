// Stand-in for the Facebook SDK's login.LoginManager (the real SDK cannot sign in here): nobody is
// ever signed in to Facebook here, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
    }
}
