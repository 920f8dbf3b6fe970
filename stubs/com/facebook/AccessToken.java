// Stand-in for the Facebook SDK's AccessToken (the real SDK cannot sign in here): the token of a
// Facebook login (here, the id of the device's account that signed in).
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
