// Stand-in for the Facebook SDK's FacebookException (the real SDK cannot sign in here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
