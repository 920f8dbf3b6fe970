// Stand-in for Twitter Kit's SessionManager (not served): holds the active session, which stays
// null because nobody can sign in to Twitter here.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T mActiveSession;

    public T getActiveSession() {
        return mActiveSession;
    }
}
