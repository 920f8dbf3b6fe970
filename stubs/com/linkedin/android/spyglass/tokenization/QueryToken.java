// Stand-in for Spyglass' tokenization.QueryToken (the served 3.0.1 is androidx and lacks members
// the app calls): the "@name" being typed.
package com.linkedin.android.spyglass.tokenization;

public class QueryToken {

    private final String mTokenString;

    public QueryToken(String tokenString) {
        mTokenString = tokenString;
    }

    public String getTokenString() {
        return mTokenString;
    }

    // The token without its leading '@'.
    public String getKeywords() {
        return mTokenString.substring(1);
    }
}
