// Stand-in for the Facebook SDK's AccessToken (the real SDK cannot sign in here): the token of a
// Facebook login.
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }
}
